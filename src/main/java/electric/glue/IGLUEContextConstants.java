package electric.glue;

/**
 * the names of context properties shared by the soap layers.
 */
public interface IGLUEContextConstants
  {
  }
