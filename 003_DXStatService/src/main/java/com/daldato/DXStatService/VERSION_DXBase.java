/*
 * Keeps the DXBase version string and returns it without its prefix.
 */
package com.daldato.DXStatService;

public class VERSION_DXBase {
    public static final String VERSION = "VERSION-DXBase-1.3.1";

    public static String getVersion() {
        // Dropping the prefix here gives "1.3.1".
        return VERSION.substring("VERSION-DXBase-".length());
    }
}
