package electric.util.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * content that can be written to a stream, perhaps more than once.
 */
public interface ISource
{
  void write( OutputStream output ) throws IOException;

  boolean canResend();

  int getLength();
}
