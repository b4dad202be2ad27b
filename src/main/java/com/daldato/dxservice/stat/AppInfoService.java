package com.daldato.dxservice.stat;

/**
 * 应用信息统计服务; DXService 只持有它的类型, 目前没有任务使用它。
 */
public class AppInfoService {
}
