/*
 * Static string helpers that each forward their arguments unchanged to StringFunctions,
 * JvmStrings, Numbers, Capitalization, Appendables or StringFunctionsBase, with no logic of their
 * own. Several methods are overloaded: one form takes only the core arguments, and another also
 * takes an int mask and an Object marker. Those two extra values are passed through as given, so
 * their meaning is set by the delegates, not here. Callers can therefore reach every delegate
 * through this single class.
 */
package text;

import java.io.IOException;
import java.util.List;

import functions.ElementTransform;

/**
 * Extends StringFunctionsBase yet still names that class explicitly in first, last and repeat.
 * This keeps each call tied to a specific delegate.
 */
public abstract class StringsKt extends StringFunctionsBase {
  public static boolean isBlank(CharSequence sequence) {
    return JvmStrings.isBlank(sequence);
  }
  
  public static String padStart(String string, int length, char padChar) {
    return StringFunctions.padStart(string, length, padChar);
  }
  
  public static int indexOf(CharSequence charSequence, String string, int startIndex, boolean ignoreCase, int mask, Object marker) {
    return StringFunctions.indexOf(charSequence, string, startIndex, ignoreCase, mask, marker);
  }
  
  public static byte[] toByteArray(String string) {
    return JvmStrings.toByteArray(string);
  }
  
  /**
   * Declares IOException because the delegate writes to an Appendable, whose append methods may
   * throw it.
   */
  public static void appendElement(Appendable appendable, Object element, ElementTransform transform) throws IOException {
    Appendables.appendElement(appendable, element, transform);
  }
  
  /**
   * The boxed Long return type can carry null, which a primitive long could not.
   */
  public static Long toLongOrNull(String string) {
    return Numbers.toLongOrNull(string);
  }
  
  public static String capitalize(String string) {
    return Capitalization.capitalize(string);
  }
  
  /**
   * This overload replaces a char with a String. The six-argument replace overloads below go to
   * JvmStrings, while this one goes to StringFunctions.
   */
  public static String replace(String string, char oldChar, String newValue) {
    return StringFunctions.replace(string, oldChar, newValue);
  }
  
  public static boolean contains(CharSequence charSequence, char char_, boolean ignoreCase, int mask, Object marker) {
    return StringFunctions.contains(charSequence, char_, ignoreCase, mask, marker);
  }
  
  public static boolean startsWith(String string, String prefix, boolean ignoreCase) {
    return JvmStrings.startsWith(string, prefix, ignoreCase);
  }
  
  /**
   * Same delegate as the three-argument startsWith, with the mask and marker added.
   */
  public static boolean startsWith(String string, String prefix, boolean ignoreCase, int mask, Object marker) {
    return JvmStrings.startsWith(string, prefix, ignoreCase, mask, marker);
  }
  
  public static String replaceBefore(String string, char delimiter, String replacement, int mask, Object marker) {
    return StringFunctions.replaceBefore(string, delimiter, replacement, mask, marker);
  }
  
  /**
   * The three-argument contains takes only the core arguments. The five-argument forms for both
   * char and CharSequence add mask and marker.
   */
  public static boolean contains(CharSequence charSequence, CharSequence other, boolean ignoreCase) {
    return StringFunctions.contains(charSequence, other, ignoreCase);
  }
  
  public static CharSequence trim(CharSequence string) {
    return StringFunctions.trim(string);
  }
  
  public static String replaceAfterLast(String string, char delimiter, String replacement, int mask, Object marker) {
    return StringFunctions.replaceAfterLast(string, delimiter, replacement, mask, marker);
  }
  
  public static char first(CharSequence charSequence) {
    return StringFunctionsBase.first(charSequence);
  }
  
  public static String replaceBefore(String string, String delimiter, String replacement, int mask, Object marker) {
    return StringFunctions.replaceBefore(string, delimiter, replacement, mask, marker);
  }
  
  public static char last(CharSequence charSequence) {
    return StringFunctionsBase.last(charSequence);
  }
  
  public static String replace(String string, char oldChar, char newChar, boolean ignoreCase, int mask, Object marker) {
    return JvmStrings.replace(string, oldChar, newChar, ignoreCase, mask, marker);
  }
  
  public static String replaceAfter(String string, char delimiter, String replacement, int mask, Object marker) {
    return StringFunctions.replaceAfter(string, delimiter, replacement, mask, marker);
  }
  
  public static String replace(String string, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
    return JvmStrings.replace(string, oldValue, newValue, ignoreCase, mask, marker);
  }
  
  public static String replaceAfter(String string, String delimiter, String replacement, int mask, Object marker) {
    return StringFunctions.replaceAfter(string, delimiter, replacement, mask, marker);
  }
  
  public static String repeat(String string, int count) {
    return StringFunctionsBase.repeat(string, count);
  }
  
  public static boolean endsWith(String string, String suffix, boolean ignoreCase, int mask, Object marker) {
    return JvmStrings.endsWith(string, suffix, ignoreCase, mask, marker);
  }
  
  public static boolean contains(CharSequence charSequence, CharSequence other, boolean ignoreCase, int mask, Object marker) {
    return StringFunctions.contains(charSequence, other, ignoreCase, mask, marker);
  }
  
  /**
   * Returns a boxed Integer for the same reason as toLongOrNull: the result may be null.
   */
  public static Integer toIntOrNull(String string) {
    return Numbers.toIntOrNull(string);
  }
  
  /**
   * Returns a raw List from the delegate. Its element type is not fixed by this signature.
   */
  public static List indexOfAny(CharSequence charSequence, String[] strings, boolean ignoreCase, int limit, int mask, Object marker) {
    return StringFunctions.indexOfAny(charSequence, strings, ignoreCase, limit, mask, marker);
    
  }
}
