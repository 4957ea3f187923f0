/*
 * Stand-in for com.sun.java.util.collections.HashMap (JDK 1.1 collections back-port, served by
 * no registry): a java.util.HashMap whose entry set hands out the back-port's Iterator and
 * Map.Entry.
 */
package com.sun.java.util.collections;

import java.util.AbstractSet;

public class HashMap extends java.util.HashMap
{
	public Set entrySet()
	{
		final java.util.Set entries = super.entrySet();
		class Entries extends AbstractSet implements Set
		{
			public Iterator iterator()
			{
				final java.util.Iterator iterator = entries.iterator();
				return new Iterator()
				{
					public boolean hasNext()
					{
						return iterator.hasNext();
					}

					public Object next()
					{
						final java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
						return new Map.Entry()
						{
							public Object getKey()
							{
								return entry.getKey();
							}

							public Object getValue()
							{
								return entry.getValue();
							}

							public Object setValue( Object value )
							{
								return entry.setValue( value );
							}

							public int hashCode()
							{
								return entry.hashCode();
							}

							public boolean equals( Object object )
							{
								return entry.equals( object );
							}
						};
					}

					public void remove()
					{
						iterator.remove();
					}
				};
			}

			public int size()
			{
				return entries.size();
			}
		}
		return new Entries();
	}
}
