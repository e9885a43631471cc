package com.renbera.helpers;

/**
 * A dotted version number. Built from the dotted form ("18.2.0") or from the packed number the
 * code and the backend use (140402 or "180200": two digits a part, counted from the right, so
 * 180200 is 18.2.0). A null or empty version has no parts and is older than any other.
 */
public class DotVersion implements Comparable<DotVersion> {

    private final int[] parts;

    public DotVersion(int packed) {
        // A negative number keeps its minus sign in the text, and parsing it fails.
        this(Integer.toString(packed));
    }

    public DotVersion(String version) {
        String text = version == null ? "" : version.trim();
        if (text.isEmpty()) {
            parts = new int[0];
        } else if (text.contains(".")) {
            String[] split = text.split("\\.");
            parts = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                // A part that is not a number, such as the x in "18.x", throws
                // NumberFormatException.
                parts[i] = Integer.parseInt(split[i]);
            }
        } else {
            // "180200" has 6 digits, which gives 3 parts. Taken two at a time from the right they
            // read 00, 02 and 18, so the version is 18.2.0.
            parts = new int[(text.length() + 1) / 2];
            for (int i = parts.length - 1, end = text.length(); i >= 0; i--, end -= 2) {
                // With an odd number of digits the leftmost part has only one digit: 140402 is
                // 14.4.2, and "70402" is 7.4.2.
                parts[i] = Integer.parseInt(text.substring(Math.max(0, end - 2), end));
            }
        }
    }

    /**
     * @return the dotted form, e.g. "18.2.0"; "" for an empty version
     */
    public String getVersion() {
        StringBuilder sb = new StringBuilder();
        for (int part : parts) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * @return 1 when this version is newer than the other, 0 when equal, -1 when older; missing
     *         parts count as 0, so 18.2 equals 18.2.0
     */
    @Override
    public int compareTo(DotVersion other) {
        if (parts.length == 0 || other.parts.length == 0) {
            // An empty version is older than any non-empty one, and two empty versions are equal.
            return Integer.compare(parts.length == 0 ? 0 : 1, other.parts.length == 0 ? 0 : 1);
        }
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine > theirs ? 1 : -1;
            }
        }
        return 0;
    }
}
