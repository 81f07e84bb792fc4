/*
 * Unchecked exception that carries a Result. The Result's message becomes the exception message so
 * logs show it, and callers read the full Result through getResult.
 */
package net.mimefen.ws.rest.exception;

import net.mimefen.result.Result;

import org.jetbrains.annotations.NotNull;

/**
 * Unchecked exception of the web service layer that carries a {@link Result}.
 */
public class WebserviceException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final Result result;

  public WebserviceException(@NotNull Result result) {
    super(result.getMessage());
    this.result = result;
  }

  public @NotNull Result getResult() {
    return result;
  }
}
