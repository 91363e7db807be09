package ua.raldaria.isadandroid.utils;

/**
 * A version as <em>major.minor.qualifier</em>; missing parts are 0. Versions order by major, then
 * minor, then qualifier.
 */
public class Version implements Comparable<Version> {
    private final int _major;
    private final int _minor;
    private final int _qualifier;

    public Version(int major, int minor) {
        this(major, minor, 0);
    }

    public Version(int major, int minor, int qualifier) {
        _major = major;
        _minor = minor;
        _qualifier = qualifier;
    }

    /**
     * Parses "2", "1.7" or "32.5.6"; null gives null.
     *
     * @throws IllegalArgumentException when a part is not a number or there are more than three
     */
    public static Version fromString(String version) {
        if (version == null) {
            return null;
        }
        // "1.7" gives 1.7.0. split drops trailing empty parts, so "1.2." gives 1.2.0. An empty
        // part elsewhere, as in "" or "1..2", makes parseInt throw NumberFormatException, an
        // IllegalArgumentException.
        String[] parts = version.trim().split("\\.");
        if (parts.length > 3) {
            throw new IllegalArgumentException("Not a version: " + version);
        }
        int[] numbers = new int[3];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i].trim());
        }
        return new Version(numbers[0], numbers[1], numbers[2]);
    }

    @Override
    public int compareTo(Version other) {
        // Compares rather than subtracts, so extreme values cannot overflow.
        if (_major != other._major) {
            return _major < other._major ? -1 : 1;
        }
        if (_minor != other._minor) {
            return _minor < other._minor ? -1 : 1;
        }
        return _qualifier == other._qualifier ? 0 : (_qualifier < other._qualifier ? -1 : 1);
    }

    @Override
    public String toString() {
        // Always three parts: "1.7" prints as "1.7.0".
        return _major + "." + _minor + "." + _qualifier;
    }
}
