/*
 * copies the echo.wsdl resource into a temporary folder with its SOAP HTTP transport URI replaced,
 * then runs WSDL2Java -b on it in a child JVM with this class path. It checks that the run exits
 * with 0 and writes out/IEcho.java; the tests then look for PROFILE violation lines in its output.
 */
package com.talrero.module.bp.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import electric.wsdl.tools.WSDL2Java;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * WSDL2Java -b checks a WSDL against the Basic Profile before it writes the java code; run in a
 * forked JVM, as its main exits the JVM. violations are logged under -Delectric.log=PROFILE.
 */
public class WSDL2JavaBasicProfileTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private String run( String transport ) throws Exception
  {
    String wsdl;

    try( InputStream input = getClass().getResourceAsStream( "echo.wsdl" ) )
    {
      // replacing the HTTP transport URI with itself gives an unchanged copy; with .../soap/smtp
      // every occurrence is changed.
      wsdl = new String( input.readAllBytes(), "UTF-8" ).replace( "http://schemas.xmlsoap.org/soap/http", transport );
    }

    Files.write( new File( folder.getRoot(), "echo.wsdl" ).toPath(), wsdl.getBytes( "UTF-8" ) );
    // the folder is the working directory, so the relative echo.wsdl and out resolve inside it.
    Process process = new ProcessBuilder( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(), "-Delectric.log=PROFILE", "-cp", System.getProperty( "java.class.path" ),
      WSDL2Java.class.getName(), "-b", "echo.wsdl", "-d", "out" ).directory( folder.getRoot() ).redirectErrorStream( true ).start();
    // the merged output is read to its end before waitFor, so the child never stalls on a full
    // pipe; the output also serves as the assertion message if the exit code is not 0.
    String output = new String( process.getInputStream().readAllBytes() );
    assertEquals( output, 0, process.waitFor() );
    assertTrue( new File( folder.getRoot(), "out/IEcho.java" ).exists() );
    return output;
  }

  @Test
  public void aConformantWsdlPasses() throws Exception
  {
    assertFalse( run( "http://schemas.xmlsoap.org/soap/http" ).contains( "LOG.PROFILE: R" ) );
  }

  @Test
  public void aBindingWithAnotherTransportPrintsTheViolation() throws Exception
  {
    assertTrue( run( "http://schemas.xmlsoap.org/soap/smtp" ).contains( "LOG.PROFILE: R2702: A wsdl:binding element in a DESCRIPTION MUST specify the HTTP transport" ) );
  }
}
