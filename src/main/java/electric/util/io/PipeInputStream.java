/*
 * Copies characters from an input stream to an output stream, System.out by default, in
 * 1024-character blocks until end of input, when run as a Runnable. Both sides use the platform
 * default charset.
 */
package electric.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * This purpose of this class is for console stream redirection.
 */
public class PipeInputStream implements Runnable {
    Reader reader;
    Writer writer;
    
    public PipeInputStream( InputStream in ){
        this( in , System.out );
    }
    
    public PipeInputStream( InputStream in , OutputStream out ){
        reader = new InputStreamReader( in );
        writer = new OutputStreamWriter( out );
    }
    
    public void run(){
        char[] buffer = new char[ 1024 ];
        
        try {
            int c;
            while ( ( c = reader.read( buffer )) != -1 ){
                writer.write( buffer , 0 , c );
                // Each block is flushed at once so output shows up without waiting for a full
                // buffer.
                writer.flush();
            }
        
        } catch ( IOException e ){
            try {
                // The writer is closed only after an I/O failure; at normal end of input it is
                // left open, already flushed.
                writer.close();
            } catch ( IOException e2 ){}
        }
    }
}
