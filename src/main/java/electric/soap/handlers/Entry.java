package electric.soap.handlers;

/**
 * a named handler factory with its priority.
 */
final class Entry
{
  final String name;
  final float priority;
  final ISOAPHandlerFactory factory;

  Entry( String name, float priority, ISOAPHandlerFactory factory )
  {
    this.name = name;
    this.priority = priority;
    this.factory = factory;
  }
}
