/*
 * Stand-in for com.sun.java.util.collections.Set (JDK 1.1 collections back-port, served by no
 * registry): a java.util.Set whose iterator is the back-port's Iterator.
 */
package com.sun.java.util.collections;

public interface Set extends java.util.Set
{
	Iterator iterator();
}
