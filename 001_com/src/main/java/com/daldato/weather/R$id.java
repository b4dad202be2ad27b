package com.daldato.weather;

public final class R$id {
    public static final int exchange_ScrollView = 2131492909;
    public static final int exchange_actionBar = 2131492887;
    public static final int exchange_ad_action_btn = 2131492916;
    public static final int exchange_app = 2131492926;
    public static final int exchange_appIcon = 2131492927;
    public static final int exchange_appIcon0 = 2131492883;
    public static final int exchange_appname = 2131492907;
    public static final int exchange_back = 2131492897;
    public static final int exchange_banner = 2131492904;
    public static final int exchange_banner_bg = 2131492882;
    public static final int exchange_banner_more_txt = 2131492918;
    public static final int exchange_bottom = 2131492896;
    public static final int exchange_cancel = 2131492891;
    public static final int exchange_content = 2131492917;
    public static final int exchange_content0 = 2131492903;
    public static final int exchange_des = 2131492915;
    public static final int exchange_des0 = 2131492910;
    public static final int exchange_description = 2131492931;
    public static final int exchange_detail0 = 2131492905;
    public static final int exchange_dev = 2131492908;
    public static final int exchange_display_first = 2131492881;
    public static final int exchange_display_second = 2131492885;
    public static final int exchange_display_switch = 2131492880;
    public static final int exchange_dlCon = 2131492921;
    public static final int exchange_download = 2131492906;
    public static final int exchange_download_popup_title = 2131492925;
    public static final int exchange_flipper = 2131492884;
    public static final int exchange_icon = 2131492913;
    public static final int exchange_list = 2131492934;
    public static final int exchange_loading = 2131492894;
    public static final int exchange_loading_progress = 2131492895;
    public static final int exchange_loading_view = 2131492893;
    public static final int exchange_message = 2131492920;
    public static final int exchange_more = 2131492898;
    public static final int exchange_name = 2131492914;
    public static final int exchange_name0 = 2131492901;
    public static final int exchange_next = 2131492889;
    public static final int exchange_notification = 2131492929;
    public static final int exchange_ok = 2131492924;
    public static final int exchange_open_type = 2131492935;
    public static final int exchange_panelHeight = 2131492919;
    public static final int exchange_pb = 2131492912;
    public static final int exchange_photo = 2131492922;
    public static final int exchange_pre = 2131492888;
    public static final int exchange_progress_bar = 2131492932;
    public static final int exchange_progress_text = 2131492928;
    public static final int exchange_recom = 2131492937;
    public static final int exchange_reflesh = 2131492890;
    public static final int exchange_rootId = 2131492933;
    public static final int exchange_scroll_view_item_id = 2131492936;
    public static final int exchange_size = 2131492923;
    public static final int exchange_size0 = 2131492902;
    public static final int exchange_title = 2131492930;
    public static final int exchange_titleContainer = 2131492900;
    public static final int exchange_web_main = 2131492886;
    public static final int exchange_webview = 2131492940;

    public R$id() {
    }
}
