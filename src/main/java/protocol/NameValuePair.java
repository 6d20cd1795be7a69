/*
 * A named value read through two getters.
 */
package protocol;

public interface NameValuePair {

    String getName();

    String getValue();
}
