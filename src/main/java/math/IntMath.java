package math;

import base.Guards;

/**
 * Arithmetic helpers for values of type {@code int}.
 */
public abstract class IntMath extends IntMathBase {

  /**
   * Returns {@code value} limited to the range from {@code min} to {@code max}.
   *
   * @param value any {@code int} value
   * @param min the minimum returned value
   * @param max the maximum returned value
   * @return the {@code int} nearest to {@code value} with the condition {@code min <= return value
   *     <= max}
   */
  public static int clamp(int value, int min, int max) {
    // Checked first because with min above max the expression below would always return max,
    // whatever the value.
    Guards.checkArgument(
        min <= max, "min (%s) must be less than or equal to max (%s)", min, max);
    // For example, clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
    return Math.min(Math.max(value, min), max);
  }
}
