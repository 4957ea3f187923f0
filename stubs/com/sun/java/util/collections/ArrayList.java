/*
 * Stand-in for com.sun.java.util.collections.ArrayList (JDK 1.1 collections back-port, served
 * by no registry); it is java.util.ArrayList.
 */
package com.sun.java.util.collections;

public class ArrayList extends java.util.ArrayList
{
}
