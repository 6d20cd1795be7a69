package protocol;

/**
 * A protocol version with the name "HTTP", with constants for 0.9, 1.0 and 1.1.
 */
public final class HttpVersion extends ProtocolVersion {

    public static final HttpVersion HTTP_0_9 = new HttpVersion(0, 9);
    public static final HttpVersion HTTP_1_0 = new HttpVersion(1, 0);
    public static final HttpVersion HTTP_1_1 = new HttpVersion(1, 1);

    public HttpVersion(int major, int minor) {
        super("HTTP", major, minor);
    }
}
