package net.sourceforge.zbar;

/**
 * Stand-in for ZBar's configuration constants (not app code): the scan densities the app sets on
 * its ImageScanner.
 */
public final class Config {

    /** Scan every n-th column; 1 scans them all. */
    public static final int X_DENSITY = 0x100;
    /** Scan every n-th row; 1 scans them all. */
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
