package electric.util.product;

import org.w3c.dom.Element;

/**
 * a part of the product that configures itself from the config document at start-up.
 */
public interface IConfig
  {
  /**
   * @param config the root element of the config document
   */
  void config( Element config )
    throws Throwable;
  }
