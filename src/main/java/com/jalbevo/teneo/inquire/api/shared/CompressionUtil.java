/*
 * Converts between raw bytes or UTF-8 text and gzip-compressed bytes, in memory. The String and
 * ByteBuffer overloads wrap the byte-array forms. decompress turns IOException into
 * RuntimeException, while compress declares it.
 */
package com.jalbevo.teneo.inquire.api.shared;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public class CompressionUtil {

  public static byte[] decompress(byte[] contentBytes) {
    try {
      // Input that is not valid gzip data raises an IOException, rethrown unchecked below.
      try (ByteArrayOutputStream out = new ByteArrayOutputStream(); GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(contentBytes))) {
        IOUtils.copy(gz, out);
        return out.toByteArray();
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static String decompress(ByteBuffer compressed) {
    // The buffer must be array-backed, and all of its backing array is read, because array()
    // ignores position and limit.
    byte[] decompressed = decompress(compressed.array());
    return new String(decompressed, Charset.forName("UTF-8"));
  }

  public static byte[] compress(byte[] payload) throws IOException {
    try (ByteArrayOutputStream out = new ByteArrayOutputStream(); GZIPOutputStream gzip = new GZIPOutputStream(out)) {
      gzip.write(payload);
      // Closing first writes the gzip trailer; without it the returned bytes would be truncated.
      // The extra close from try-with-resources has no further effect.
      gzip.close();
      return out.toByteArray();
    }
  }

  public static ByteBuffer compress(String toCompress) throws IOException {
    // UTF-8 here matches the charset used by decompress(ByteBuffer), so text round-trips
    // unchanged.
    byte[] compressed = compress(toCompress.getBytes(Charset.forName("UTF-8")));
    return ByteBuffer.wrap(compressed);
  }
}
