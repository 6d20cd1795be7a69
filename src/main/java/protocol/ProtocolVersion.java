/*
 * Holds a protocol name with major and minor version numbers. Equality and hash use all three
 * fields, and text is built as name/major.minor.
 */
package protocol;

import java.io.Serializable;

import util.Validate;

public abstract class ProtocolVersion implements Serializable, Cloneable {

    protected final String name;
    protected final int major;
    protected final int minor;

    public ProtocolVersion(String name, int major, int minor) {
        // The name and both numbers pass through Validate checks before they are stored.
        this.name = (String) Validate.notNull(name, "Protocol name");
        this.major = Validate.notNegative(major, "Protocol minor version");
        this.minor = Validate.notNegative(minor, "Protocol minor version");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public final boolean equals(Object o) {
        boolean result = true;

        if (this == o)
            return true;
        if (!(o instanceof ProtocolVersion))
            return false;
        ProtocolVersion that = (ProtocolVersion) o;

        // instanceof is used, so any two subclasses with equal name and numbers are equal; equals
        // and hashCode are final to keep that rule.
        if (!name.equals(that.name) || major != that.major || minor != that.minor)
            result = false;

        return result;
    }

    @Override
    public final int hashCode() {
        // The multiply binds before the XOR, so HTTP/1.1 hashes as the name hash ^ 100000 ^ 1.
        return name.hashCode() ^ major * 100000 ^ minor;
    }

    @Override
    public String toString() {
        // Example: HTTP_1_1 gives "HTTP/1.1".
        return name + "/" + Integer.toString(major) + "." + Integer.toString(minor);
    }
}
