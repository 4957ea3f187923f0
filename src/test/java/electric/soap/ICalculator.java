/*
 * Declares the contract that proxies are bound to. Only divide declares RemoteException, and split
 * and reverse return their results through holder arguments.
 */
package electric.soap;

import electric.util.holder.java.lang.ArrayOfStringInOut;
import electric.util.holder.java.lang.ArrayOfStringOut;

import java.rmi.RemoteException;

public interface ICalculator
{
  int add( int a, int b );

  String greet( String name );

  Point move( Point point, int dx );

  int[] twice( int[] values );

  int divide( int a, int b ) throws RemoteException;

  void split( String text, ArrayOfStringOut words );

  void reverse( ArrayOfStringInOut words );
}
