package electric.glue.std.config;

/**
 * the constants shared by the configurators of the config document; the logging events
 * come from IGLUELoggingConstants, so none is declared here.
 */
public interface IConfigConstants
  {
  }
