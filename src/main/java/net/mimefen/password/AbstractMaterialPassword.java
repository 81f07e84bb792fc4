/*
 * Base for passwords held as key material of type T, whose subclasses report whether the material
 * is set and whether it is valid. Jackson reads and writes only the fields, so none of the
 * getters, isSet included, appears as a JSON property.
 */
package net.mimefen.password;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

import net.mimefen.result.Result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A password made of key material rather than text. JSON holds the fields only.
 *
 * @param <T> type of the material
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
public abstract class AbstractMaterialPassword<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    @Nullable
    public abstract T getPassword();

    public abstract boolean isSet();

    @NotNull
    public abstract Result validate();
}
