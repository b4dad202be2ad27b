package com.daldato.weather;

public final class R$string {
    public static final int exchange_action_browse = 2131361970;
    public static final int exchange_action_download = 2131361971;
    public static final int exchange_action_open = 2131361969;
    public static final int exchange_back_to_top = 2131361974;
    public static final int exchange_best_music = 2131361844;
    public static final int exchange_best_music_banner = 2131361845;
    public static final int exchange_close = 2131361841;
    public static final int exchange_dowloadOrNot = 2131361975;
    public static final int exchange_kaixin_newyear = 2131361842;
    public static final int exchange_kaixin_size = 2131361846;
    public static final int exchange_kaixin_title = 2131361843;
    public static final int exchange_more = 2131361973;
    public static final int exchange_network_break_alert = 2131361972;
    public static final int exchange_size = 2131361968;

    public R$string() {
    }
}
