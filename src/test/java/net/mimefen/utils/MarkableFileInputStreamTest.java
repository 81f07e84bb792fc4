/*
 * Checks that a file-backed stream can mark a position, rejects a reset before any mark, and
 * rereads from the mark afterwards.
 */
package net.mimefen.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.mimefen.utils.stream.MarkableFileInputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MarkableFileInputStreamTest {

  @TempDir
  Path folder;

  @Test
  void rereadsFromTheMark() throws IOException {
    final File file = folder.resolve("data.txt").toFile();
    FileUtils.writeStringToFile(file, "abcdef", StandardCharsets.UTF_8);
    try (MarkableFileInputStream in = new MarkableFileInputStream(file)) {
      // Reset with no mark set throws an IOException.
      assertThrows(IOException.class, in::reset);
      assertEquals('a', in.read());
      // A read limit of 0 still lets three bytes be read and then reset, so the limit is not
      // enforced here.
      in.mark(0);
      assertArrayEquals("bcd".getBytes(StandardCharsets.UTF_8), in.readNBytes(3));
      in.reset();
      // Position after reset is 1, the offset of the mark after reading a.
      assertEquals(1, in.getPosition());
      assertEquals("bcdef", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }
}
