/*
 * Checks URIParser by capturing what its main method prints for its built-in base and relative
 * pairs, then calls abs once directly.
 */
package com.talrero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class URIParserTest
  {
  @Test
  public void mainResolvesEachRelativeURIAgainstItsBase()
    {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush is on, so every line main prints is in the buffer before it is read.
    System.setOut( new PrintStream( bytes, true ) );

    try
      {
      URIParser.main( new String[ 0 ] );
      }
    finally
      {
      // Restored in finally, so a throwing main does not leave System.out redirected for later
      // tests.
      System.setOut( out );
      }

    String printed = bytes.toString();
    assertTrue( printed.contains( "base=http://www.w3.org/schema/2002/05/\trelativeURI=../a\thttp://www.w3.org/schema/2002/a\n" ) );
    assertTrue( printed.contains( "base=http://www.w3.org/schema/2002/05\trelativeURI=../../a\thttp://www.w3.org/a\n" ) );
    // Only the relative part and the result are matched here, so the base printed on this line is
    // not pinned.
    assertTrue( printed.contains( "relativeURI=..\\..\\a\tD:\\www.w3.org\\schema\\a\n" ) );
    assertTrue( printed.contains( "base=D:\\www.w3.org\\schema\\2002\\05\trelativeURI=..\\a\tD:\\www.w3.org\\schema\\a\n" ) );
    // ".." against a base ending in "/" drops the last segment, "05/", which leaves ".../2002/".
    assertEquals( "http://www.w3.org/schema/2002/", URIParser.abs( "http://www.w3.org/schema/2002/05/", ".." ) );
    }
  }
