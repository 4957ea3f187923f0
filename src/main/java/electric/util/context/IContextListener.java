package electric.util.context;

import electric.util.Context;

/**
 * told of each value added to or removed from a Context.
 */
public interface IContextListener
{
  void addProperty( String name, Object value, Context context );

  void removeProperty( String name, Object value, Context context );
}
