/*
 * Holds one registry under a name together with its priority; all three fields are fixed once
 * constructed.
 */
package electric.registry.compound;

import electric.registry.IRegistry;

/**
 * a named registry with its priority.
 */
final class Entry
{
  final String name;
  final float priority;
  final IRegistry registry;

  Entry( String name, float priority, IRegistry registry )
  {
    this.name = name;
    this.priority = priority;
    this.registry = registry;
  }
}
