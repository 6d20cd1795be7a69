package math;

/**
 * Despite the class name, this compares signed values; UnsignedLongs flips the sign bits before
 * calling it.
 */
public abstract class UnsignedCompare {

  /**
   * Compares the two specified {@code long} values as signed values.
   *
   * @param a the first {@code long} to compare
   * @param b the second {@code long} to compare
   * @return -1 if {@code a} is less than {@code b}; 1 if {@code a} is greater than {@code b}; or
   *     0 if they are equal
   */
  public static int compare(long a, long b) {
    return (a < b) ? -1 : ((a > b) ? 1 : 0);
  }
}
