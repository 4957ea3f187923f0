package electric.util.named;

/**
 * an object with a name in a namespace.
 */
public interface IQNamed extends INamed
{
  String getNamespace();
}
