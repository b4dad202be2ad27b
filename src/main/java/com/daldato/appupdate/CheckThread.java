/*
 * Runs one update check on its own thread by handing itself to UpdateManager.runCheck, which reads
 * this thread's listener and cancel flag.
 */
package com.daldato.appupdate;

/**
 * 一次检查更新，listener为空时是启动时的后台检查
 */
class CheckThread extends Thread {
    final UpdateManager owner;
    final UpdateCheckListener listener;
    /**
     * Volatile because cancelCheck sets it from another thread while runCheck reads it on this
     * one.
     */
    volatile boolean cancelled = false;

    CheckThread(UpdateManager owner, UpdateCheckListener listener) {
        super("UpdateCheck");
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        owner.runCheck(this);
    }
}
