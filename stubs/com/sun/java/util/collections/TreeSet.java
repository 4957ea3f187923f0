/*
 * Stand-in for com.sun.java.util.collections.TreeSet (JDK 1.1 collections back-port, served by
 * no registry); it is java.util.TreeSet.
 */
package com.sun.java.util.collections;

public class TreeSet extends java.util.TreeSet
{
}
