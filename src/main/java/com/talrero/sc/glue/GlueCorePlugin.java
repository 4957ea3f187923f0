package com.talrero.sc.glue;

import electric.util.product.Product;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class GlueCorePlugin implements BundleActivator {
  
  private static GlueCorePlugin plugin;
  
  public static final String PLUGIN_ID = "com.talrero.glue";

  /**
   * The constructor
   */
  public GlueCorePlugin() {
    // The last constructed instance wins the static field. getDefault() returns null until the
    // framework has created this activator.
    plugin = this;
  }
  
  /*
   * (non-Javadoc)
   * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
   */
  public void start( BundleContext context ) throws Exception {
    // Run Glue startup with the bundle's class loader as the context class loader,
    // then restore the previous context class loader.
    Thread currentThread = Thread.currentThread();
    ClassLoader contextCL = currentThread.getContextClassLoader();
    
    // Product.startup() runs with Glue's own class loader as the thread context loader, so lookups
    // through the context loader during startup see Glue's classes. The finally block restores the
    // caller's loader even if startup throws.
    try {
      ClassLoader currentCL = Product.class.getClassLoader();
      currentThread.setContextClassLoader( currentCL );
      Product.startup();
    }
    finally {
      currentThread.setContextClassLoader( contextCL );
    }
  }

  /*
   * (non-Javadoc)
   * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
   */
  public void stop( BundleContext context ) throws Exception {
  }

  /**
   * Returns the shared instance
   *
   * @return the shared instance
   */
  public static GlueCorePlugin getDefault() {
    return plugin;
  }

}
