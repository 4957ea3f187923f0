package electric.wsdl.tools;

/**
 * Told of each file a tool writes.
 */
public interface IFileListener
{
  void written( String fileName, String dir );
}
