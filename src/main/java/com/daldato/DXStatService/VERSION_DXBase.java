/*
 * Exposes a version tag and its number without the prefix.
 */
package com.daldato.DXStatService;

public class VERSION_DXBase {
    final static public String VERSION = "VERSION-DXBase-1.4.0";
    static public String getVersion() {
        // Cuts the fixed prefix by length, yielding "1.4.0".
        return VERSION.substring("VERSION-DXBase-".length());
    }
}
