/*
 * packs the directory that holds Product's classes and resources into glue.jar, with a bundle
 * manifest naming GlueCorePlugin as activator. The test starts a Felix framework with its storage
 * in a fresh folder, then installs and starts the bundle. It loads classes through the bundle,
 * checks that they are the bundle's own copies and that the plugin and the modules handler factory
 * are reachable, stops the bundle, and stops the framework in finally.
 */
package com.talrero.sc.glue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import electric.soap.handlers.SOAPHandlerFactories;
import electric.util.product.Product;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * the project's classes as a bundle whose activator is GlueCorePlugin, started in Felix.
 */
public class GlueCorePluginTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * @return a bundle of the classes and resources of the project, with the activator
   */
  private File bundle() throws Exception
  {
    Manifest manifest = new Manifest();
    Attributes attributes = manifest.getMainAttributes();
    attributes.put( Attributes.Name.MANIFEST_VERSION, "1.0" );
    attributes.putValue( Constants.BUNDLE_MANIFESTVERSION, "2" );
    attributes.putValue( Constants.BUNDLE_SYMBOLICNAME, GlueCorePlugin.PLUGIN_ID );
    attributes.putValue( Constants.BUNDLE_ACTIVATOR, GlueCorePlugin.class.getName() );
    // lets the bundle load any package the framework exports, including the javax packages added
    // to the system packages below.
    attributes.putValue( Constants.DYNAMICIMPORT_PACKAGE, "*" );
    File file = folder.newFile( "glue.jar" );
    Path classes = Paths.get( Product.class.getProtectionDomain().getCodeSource().getLocation().toURI() );

    try( JarOutputStream jar = new JarOutputStream( new FileOutputStream( file ), manifest ) )
    {
      // entry names are relative to the classes root and use / separators, e.g.
      // electric/util/product/Product.class for that file under the root.
      for( Iterator paths = Files.walk( classes ).filter( Files::isRegularFile ).iterator(); paths.hasNext(); )
      {
        Path path = (Path) paths.next();
        jar.putNextEntry( new JarEntry( classes.relativize( path ).toString().replace( File.separatorChar, '/' ) ) );
        Files.copy( path, jar );
      }
    }

    return file;
  }

  @Test
  public void theBundleStartsTheProductInsideTheFramework() throws Exception
  {
    // the fresh storage folder holds no bundles installed by other runs; the extra system packages
    // expose these javax APIs from the class path to bundles.
    Framework framework = new FrameworkFactory().newFramework( Map.of( Constants.FRAMEWORK_STORAGE, folder.newFolder().getPath(),
      Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "javax.servlet,javax.servlet.http,javax.activation,javax.xml.soap,javax.xml.rpc,javax.xml.rpc.handler,javax.xml.rpc.handler.soap,javax.xml.rpc.soap,javax.jms" ) );
    framework.start();

    try
    {
      Bundle bundle = framework.getBundleContext().installBundle( bundle().toURI().toString() );
      bundle.start();
      Class plugin = bundle.loadClass( GlueCorePlugin.class.getName() );
      // a different Class object shows that the bundle defined its own copy rather than delegating
      // to the test's class loader.
      assertNotSame( GlueCorePlugin.class, plugin );
      assertNotNull( plugin.getMethod( "getDefault" ).invoke( null ) );
      assertNotNull( bundle.loadClass( SOAPHandlerFactories.class.getName() ).getMethod( "getFactory", String.class ).invoke( null, "modules" ) );
      bundle.stop();
      // a stopped bundle falls back to RESOLVED.
      assertEquals( Bundle.RESOLVED, bundle.getState() );
    }
    finally
    {
      framework.stop();
      // waits at most 10000 ms for the framework to stop.
      framework.waitForStop( 10000 );
    }
  }
}
