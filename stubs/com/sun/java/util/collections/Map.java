/*
 * Stand-in for com.sun.java.util.collections.Map (JDK 1.1 collections back-port, served by no
 * registry); only its Entry is used, a java.util.Map.Entry.
 */
package com.sun.java.util.collections;

public interface Map
{
	interface Entry extends java.util.Map.Entry
	{
	}
}
