/*
 * Stand-in for com.sun.java.util.collections.Iterator, the iterator of the JDK 1.1 back-port of
 * the Java 2 collections, which no registry serves; it is java.util.Iterator.
 */
package com.sun.java.util.collections;

public interface Iterator extends java.util.Iterator
{
}
