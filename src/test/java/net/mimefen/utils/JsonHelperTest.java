/*
 * Checks that JsonHelper writes a DocumentHistoryEntry with or without a wrapping root name, reads
 * it back in both forms, and turns malformed JSON into a ResultException carrying the
 * invalid-parameter message.
 */
package net.mimefen.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mimefen.document.DocumentHistoryEntry;
import net.mimefen.result.ResultException;
import net.mimefen.utils.json.JsonHelper;

import org.junit.jupiter.api.Test;

class JsonHelperTest {

  @Test
  void convertsWithAndWithoutRoot() throws ResultException {
    final DocumentHistoryEntry entry = new DocumentHistoryEntry();
    entry.setId(2);
    entry.setFileName("a.pdf");

    // With the root flag on, the object is wrapped under historyEntry and pretty-printed with a
    // two-space indent.
    final String wrapped = JsonHelper.toJson(entry, true);
    assertTrue(wrapped.startsWith("{\n  \"historyEntry\": {"), wrapped);
    assertEquals("a.pdf", JsonHelper.fromJson(wrapped, DocumentHistoryEntry.class, true).getFileName());
    assertEquals(2, JsonHelper.fromJson(JsonHelper.toJson(entry), DocumentHistoryEntry.class, false).getId());
    // With these flags the unset boolean isActive is written out with its default false.
    assertTrue(JsonHelper.toJson(entry, false, true).contains("\"isActive\": false"));
  }

  @Test
  void reportsInvalidJsonAsParameterValueError() {
    final ResultException ex = assertThrows(ResultException.class,
        () -> JsonHelper.fromJson("{\"id\": [", DocumentHistoryEntry.class, false));
    assertTrue(ex.getResult().getMessage().startsWith("Invalid value for parameter "), ex.getResult().getMessage());
  }
}
