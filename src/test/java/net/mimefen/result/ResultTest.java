/*
 * Checks how a Result builds its message: parameters fill the '{}' slots of the default text in
 * order, added messages follow, and a ResultException built from a Result exposes that message and
 * the cause.
 */
package net.mimefen.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ResultTest {

  @Test
  void fillsSlotsInOrderThenAddsMessages() {
    // Two parameters fill the two slots, the empty message adds nothing, and the true flag puts
    // 'second' on a new line, so the expected text is 'LOCAL: down first\nsecond'.
    final Result result = Result.build(Error.WEBSERVICE_SESSION_PROVIDER_ERROR)
        .addParameter("LOCAL").addParameter("down")
        .addMessage("first").addMessage("").addMessage("second", true);
    assertTrue(result.isError());
    assertEquals("LOCAL: down first\nsecond", result.getMessage());
    // With no parameter added, the slot stays in the text as a literal '{}'.
    assertEquals("Unable to load data from URI '{}'", Result.build(Error.UNABLE_TO_LOAD_CONTENT_FROM_URI).getMessage());
  }

  @Test
  void replacesTheDefaultMessageAndCarriesTheCause() {
    final IOException cause = new IOException("disk");
    final ResultException ex = new ResultException(
        Result.build(Error.INTERNAL_ERROR, cause).replaceDefaultMessage("Folder '{}' is gone").addParameter("/x"));
    assertEquals("Folder '/x' is gone", ex.getMessage());
    assertSame(cause, ex.getCause());
    assertTrue(Result.SUCCESS.isSuccess());
    assertFalse(Result.SUCCESS.isError());
  }
}
