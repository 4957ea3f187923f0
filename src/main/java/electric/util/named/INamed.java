package electric.util.named;

/**
 * an object with a name.
 */
public interface INamed
{
  String getName();
}
