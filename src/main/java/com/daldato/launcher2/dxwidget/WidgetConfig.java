/*
 * Holds one mutable process-wide debug flag, false unless set elsewhere.
 */
package com.daldato.launcher2.dxwidget;

public class WidgetConfig {

    public static boolean debug = false;

}
