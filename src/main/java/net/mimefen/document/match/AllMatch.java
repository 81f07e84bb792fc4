/*
 * Predicate over document storage entries that accepts every one, for operations that apply to the
 * whole storage regardless of session or document.
 */
package net.mimefen.document.match;

import java.util.Map;
import java.util.function.Predicate;

import net.mimefen.document.DocumentInfo;
import net.mimefen.document.DocumentKey;

/**
 * Matches every entry of the document storage.
 */
public class AllMatch implements Predicate<Map.Entry<DocumentKey, DocumentInfo>> {

    @Override
    public boolean test(Map.Entry<DocumentKey, DocumentInfo> entry) {
        return true;
    }
}
