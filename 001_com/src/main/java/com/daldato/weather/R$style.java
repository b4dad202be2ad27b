package com.daldato.weather;

public final class R$style {
    public static final int exchange_dialog_but = 2131427332;
    public static final int exchange_dialog_cancel = 2131427334;
    public static final int exchange_dialog_download = 2131427333;
    public static final int exchange_dialog_download_window = 2131427335;
    public static final int exchange_download_but = 2131427330;
    public static final int exchange_grad_but = 2131427329;
    public static final int exchange_more_but = 2131427331;

    public R$style() {
    }
}
