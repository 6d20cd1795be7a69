package math;

import base.Guards;

/**
 * Static utility methods pertaining to {@code long} primitives that interpret values as unsigned
 * (that is, any negative value {@code x} is treated as the positive value {@code 2^64 + x}).
 */
public abstract class UnsignedLongs {


  /**
   * Compares the two specified {@code long} values, treating them as unsigned values between {@code
   * 0} and {@code 2^64 - 1} inclusive.
   *
   * @param a the first unsigned {@code long} to compare
   * @param b the second unsigned {@code long} to compare
   * @return a negative value if {@code a} is less than {@code b}; a positive value if {@code a} is
   *     greater than {@code b}; or zero if they are equal
   */
  public static int compare(long a, long b) {
    // Flipping both sign bits maps unsigned order onto signed order: 0 becomes Long.MIN_VALUE and
    // -1 (2^64 - 1) becomes Long.MAX_VALUE.
    return UnsignedCompare.compare(flipSignBit(a), flipSignBit(b));
  }

  /**
   * Returns dividend / divisor, where the dividend and divisor are treated as unsigned 64-bit
   * quantities.
   *
   * @param dividend the dividend (numerator)
   * @param divisor the divisor (denominator)
   * @throws ArithmeticException if divisor is 0
   */
  public static long unsignedDivide(long dividend, long divisor) {
    // A divisor of 2^63 or more goes into any 64-bit dividend at most once, so the quotient is 0
    // or 1. A zero divisor falls through to a signed division, which throws ArithmeticException.
    if (divisor < 0) { // i.e., divisor >= 2^63:
      if (compare(dividend, divisor) < 0) {
        return 0; // dividend < divisor
      } else {
        return 1; // dividend >= divisor
      }
    }

    // Optimization - use signed division if dividend < 2^63
    if (dividend >= 0) {
      // The divisor is known to be non-negative here, so the signed result equals the unsigned
      // one.
      return dividend / divisor;
    }

    /*
     * Otherwise, approximate the quotient, check, and correct if necessary. The approximation is
     * either exact or one less than the correct value.
     */
    long quotient = ((dividend >>> 1) / divisor) << 1;
    // Halving keeps the dividend positive for signed division, and doubling back can lose one. For
    // example, 2^64 - 1 divided by 10 approximates 1844674407370955160, leaving remainder 15, so 1
    // is added.
    long rem = dividend - quotient * divisor;
    // The remainder can reach 2^63 or more and look negative, so it is compared unsigned.
    return quotient + (compare(rem, divisor) < 0 ? 0 : 1);
  }

  /**
   * A (self-inverse) bijection which converts the ordering on unsigned longs to the ordering on
   * longs, that is, {@code a <= b} as unsigned longs if and only if {@code flip(a) <= flip(b)} as
   * signed longs.
   */
  private static long flipSignBit(long a) {
    // Self-inverse: applying the XOR twice restores the original value.
    return a ^ Long.MIN_VALUE;
  }

  /**
   * Returns a string representation of x, where x is treated as unsigned.
   */
  public static String toUnsignedString(long x) {
    return toUnsignedStringRadix(x, 10);
  }

  /**
   * Returns a string representation of {@code x} for the given radix, where {@code x} is treated as
   * unsigned.
   *
   * @param x the value to convert to a string.
   * @param radix the radix to use while working with {@code x}
   */
  public static String toUnsignedStringRadix(long x, int radix) {
    Guards.checkArgument(
        radix >= Character.MIN_RADIX && radix <= Character.MAX_RADIX,
        "radix (%s) must be between Character.MIN_RADIX and Character.MAX_RADIX",
        radix);
    if (x == 0) {
      // Simply return "0"
      return "0";
    } else if (x > 0) {
      // A non-negative value prints the same whether read as signed or unsigned.
      return Long.toString(x, radix);
    } else {
      // 64 characters covers radix 2, the longest possible output.
      int buflen = 64; // Max number of binary digits in a long is 64
      char[] buf = new char[buflen];
      int i = buflen;
      // radix is a power of 2
      if ((radix & (radix - 1)) == 0) {
        // Each digit is the low bits of x. For example, radix 16 gives shift 4 and mask 15.
        int shift = Integer.numberOfTrailingZeros(radix);
        int mask = radix - 1;
        do {
          buf[--i] = Character.forDigit((int) x & mask, radix);
          // The unsigned shift pulls in zeros, so x reaches 0 after at most 64 / shift digits.
          x >>>= shift;
        } while (x != 0);
      } else {
        long quotient;
        if ((radix & 1) == 0) {
          // even radix: divide by 2 first so that signed division can be used
          quotient = ((x >>> 1) / (radix >>> 1));
        } else {
          quotient = unsignedDivide(x, radix);
        }
        // The quotient is exact in both branches, so rem is the lowest digit, in the range 0 to
        // radix - 1.
        long rem = x - quotient * radix;
        buf[--i] = Character.forDigit((int) rem, radix);
        x = quotient;
        // Radix is at least 3 here, so after the first division x is below 2^63 and signed % and /
        // are exact.
        while (x > 0) {
          buf[--i] = Character.forDigit((int) (x % radix), radix);
          x /= radix;
        }
      }

      // Generate string
      return new String(buf, i, buflen - i);
    }
  }
}
