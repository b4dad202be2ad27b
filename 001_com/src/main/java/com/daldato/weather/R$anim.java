package com.daldato.weather;

public final class R$anim {
    public static final int exchange_progressbar=2130968576;
    public static final int exchange_push_up_in=2130968577;
    public static final int exchange_push_up_out=2130968578;
    public static final int exchange_zoom_in=2130968579;
    public static final int exchange_zoom_out=2130968580;
}
