package app.util;

public final class PLLog {

  /**
   * Starts a log message with the given text; callers append to it.
   */
  public static StringBuilder messageBuilder(String message) {
    return new StringBuilder(message);
  }
}
