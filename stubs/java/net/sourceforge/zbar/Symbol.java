package net.sourceforge.zbar;

/**
 * Stand-in for ZBar's Symbol (not app code): one code found in an image, with its decoded text.
 */
public class Symbol {

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
