package electric.util.context;

import electric.util.Context;

/**
 * an object that holds a Context.
 */
public interface IContextHolder
{
  Context getContext();

  void setContext( Context context );
}
