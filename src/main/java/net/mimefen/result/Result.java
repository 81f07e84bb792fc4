/*
 * Describes the outcome of an operation as an Error plus an optional cause, parameters and extra
 * messages. It is built fluently: build, then addParameter, addMessage or replaceDefaultMessage,
 * each of which changes and returns the same object. getMessage assembles the text each time it is
 * called, so later additions still show up.
 */
package net.mimefen.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.helpers.MessageFormatter;

/**
 * Outcome of an operation: an {@link Error} with the parameters that fill its "{}" slots, optional
 * messages added after the text and the exception that caused it.
 */
public class Result implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The shared success result. Callers never add to it.
   */
  public static final Result SUCCESS = new Result(Error.NONE, null);

  private final Error error;
  private final @Nullable Throwable throwable;
  private final List<String> parameters = new ArrayList<>();
  private final StringBuilder messages = new StringBuilder();
  private @Nullable String defaultMessage;

  private Result(@NotNull Error error, @Nullable Throwable throwable) {
    this.error = error;
    this.throwable = throwable;
  }

  public static @NotNull Result build(@NotNull Error error) {
    return new Result(error, null);
  }

  public static @NotNull Result build(@NotNull Error error, @Nullable Throwable throwable) {
    return new Result(error, throwable);
  }

  public boolean isError() {
    // Only Error.NONE counts as success, whatever parameters or messages were added.
    return error != Error.NONE;
  }

  public boolean isSuccess() {
    return !isError();
  }

  @Nullable Throwable getThrowable() {
    return throwable;
  }

  /**
   * The Error's text (or the replacing default message) with its "{}" slots filled from the
   * parameters in order, followed by the added messages.
   */
  public @NotNull String getMessage() {
    final String template = defaultMessage != null ? defaultMessage : error.getMessage();
    // arrayFormat fills each "{}" in turn; e.g. a template "Cannot open '{}'" with parameter
    // "/tmp/a" and the added message "busy" gives "Cannot open '/tmp/a' busy". Surplus parameters
    // are dropped, and slots without a parameter stay "{}".
    return MessageFormatter.arrayFormat(template, parameters.toArray()).getMessage() + messages;
  }

  public @NotNull Result addMessage(@Nullable String message) {
    return addMessage(message, false);
  }

  /**
   * Appends a message after the text, on a new line or after a space. Empty messages are
   * skipped.
   */
  public @NotNull Result addMessage(@Nullable String message, boolean newLine) {
    if (StringUtils.isNotEmpty(message)) {
      messages.append(newLine ? "\n" : " ").append(message);
    }
    return this;
  }

  public @NotNull Result addParameter(@Nullable String parameter) {
    // A null parameter is kept and printed by the formatter as "null".
    parameters.add(parameter);
    return this;
  }

  public @NotNull Result replaceDefaultMessage(@NotNull String message) {
    // The new text replaces the Error's text as template, and the parameters still fill its "{}"
    // slots.
    this.defaultMessage = message;
    return this;
  }

}
