/*
 * Wraps a Result in a checked exception so a failure can travel up the stack, with the message and
 * cause taken from that result.
 */
package net.mimefen.result;

import org.jetbrains.annotations.NotNull;

/**
 * Checked exception that carries a {@link Result}.
 */
public class ResultException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Kept so a catcher can read the whole result, not only the message passed to Exception.
   */
  private final Result result;

  public ResultException(@NotNull Result result) {
    super(result.getMessage(), result.getThrowable());
    this.result = result;
  }

  public @NotNull Result getResult() {
    return result;
  }
}
