/*
 * Lets a header be read as an array of elements.
 */
package protocol;

public interface Header {

    HeaderElement[] getElements();
}
