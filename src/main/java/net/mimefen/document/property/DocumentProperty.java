/*
 * Pairs a property kind with a value to apply to a stored document; the kind tells the reader
 * which class to ask for when taking the value out.
 */
package net.mimefen.document.property;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One property of a document to update in the document storage.
 *
 * @param <T> type of the value
 */
public class DocumentProperty<T> {

    public enum Type {
        FILENAME,
        PARENT_ID,
        OPERATION,
        EXTENSION,
        PASSWORD,
        HISTORY,
        MIME_TYPE
    }

    private final Type type;
    private final T value;

    public DocumentProperty(@NotNull Type type, @Nullable T value) {
        this.type = type;
        this.value = value;
    }

    @NotNull
    public Type getType() {
        return type;
    }

    /**
     * @throws ClassCastException if the value is not of the requested class
     */
    @Nullable
    public <V> V getValue(@NotNull Class<V> valueClass) {
        // A null value passes the cast and comes back as null; any other class mismatch throws.
        return valueClass.cast(value);
    }
}
