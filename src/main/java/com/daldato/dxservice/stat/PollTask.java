package com.daldato.dxservice.stat;

final class PollTask implements Runnable {

    final NetInfoService service;

    PollTask(NetInfoService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // 记下当前的流量, 作为统计的起点
        service.updateTraffic(true, true, 1);
    }
}
