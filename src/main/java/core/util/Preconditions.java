package core.util;

/**
 * Simple static methods to verify arguments and state.
 */
public abstract class Preconditions {

  /**
   * Ensures the truth of an expression involving the state of the calling instance.
   *
   * @param expression a boolean expression
   * @param errorMessage the exception message to use if the check fails
   * @throws IllegalStateException if {@code expression} is false
   */
  public static void checkState(boolean expression, Object errorMessage) {
    if (!expression) {
      // String.valueOf turns a null message into "null" instead of failing while building the
      // exception.
      throw new IllegalStateException(String.valueOf(errorMessage));
    }
  }


  /**
   * Ensures the truth of an expression involving one or more parameters to the calling method.
   *
   * @param expression a boolean expression
   * @param errorMessage the exception message to use if the check fails
   * @throws IllegalArgumentException if {@code expression} is false
   */
  public static void checkArgument(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
  }


  /**
   * Returns {@code reference}, or throws a NullPointerException with {@code errorMessage} if it is
   * null.
   */
  public static Object checkNotNull(Object reference, Object errorMessage) {
    // Returning the same reference lets callers check and assign in one expression.
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }

  /**
   * Null-safe equality check.
   */
  public static boolean equal(Object a, Object b) {
    // A null a equals only a null b. Otherwise a's equals decides, so the result can differ when
    // the arguments are swapped.
    return (a == null) ? (b == null) : a.equals(b);
  }
}
