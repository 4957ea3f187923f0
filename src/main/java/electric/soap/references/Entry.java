package electric.soap.references;

/**
 * a named reference factory with its priority.
 */
final class Entry
{
  final String name;
  final float priority;
  final ISOAPReferenceFactory factory;

  Entry( String name, float priority, ISOAPReferenceFactory factory )
  {
    this.name = name;
    this.priority = priority;
    this.factory = factory;
  }
}
