/*
 * Copies one stream into another in fixed chunks of 4096 bytes.
 */
package uk.co.quaveno.elements.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

  /**
   * Helper method which copies the contents of an InputStream to an OutputStream
   * using a fixed buffer
   *
   * @param source InputStream to read from
   * @param destination OutputStream to write to
   * @throws IOException If an exception occurs reading from or writing to the streams
   */
  public static void bufferedCopy(InputStream source, OutputStream destination) throws IOException {

    // Both wrappers are flushed but never closed, so the caller keeps ownership of the underlying
    // streams and must close them.
    BufferedInputStream input = new BufferedInputStream(source);
    BufferedOutputStream output = new BufferedOutputStream(destination);

    final int BUFFER_SIZE = 4096;
    byte[] buffer = new byte[BUFFER_SIZE];

    for (; ; ) {
      int count = input.read(buffer, 0, BUFFER_SIZE);
      // read returns -1 only at end of stream; a count of zero writes nothing and the loop
      // continues.
      if (-1 == count) break;
      output.write(buffer, 0, count);
    }

    output.flush();
  }

}
