package text;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import ranges.IntRange;
import ranges.IntRanges;

public abstract class RegexKt {

/**
 * Tries to match the whole input with the matcher's pattern.
 *
 * @return a match for the input, or null if it doesn't match.
 */
public static final RegexMatchRange matchEntire(Matcher matcher, CharSequence input) {
  return matchOrNull(matcher, input);
}

/**
 * Returns the range of the given group of the match.
 */
  public static final IntRange groupRange(MatchResult matcher, int group) {
    return rangeOfGroup(matcher, group);

}

private static final RegexMatchRange matchOrNull(Matcher matcher, CharSequence input) {
  // matches() requires the whole input to match, unlike find(). A failed match yields null rather
  // than an exception.
  if (matcher.matches()) {
    return new RegexMatchImpl(matcher, input);
  }
  else {
    return null;
  }
}

  private static final IntRange rangeOfGroup(MatchResult matcher, int group) {
      // MatchResult offsets: start is inclusive and end exclusive. Both are -1 for a group that
      // did not take part in the match.
      return IntRanges.of(matcher.start(group), matcher.end(group));

  }
}
