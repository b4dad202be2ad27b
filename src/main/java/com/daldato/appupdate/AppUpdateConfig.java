/*
 * Holds the update module's global switches: a public debug flag for logging, and a server
 * environment code that getEnv reads.
 */
package com.daldato.appupdate;

/**
 * 升级模块的配置：调试开关和服务器环境（1 正式，2 测试）
 */
public class AppUpdateConfig {
    public static boolean debug = false;
    private static int env = 1;

    public static void setEnvironment(String environment) {
        // Only the exact, case-sensitive string "prod" selects 1; null or any other value selects
        // 2.
        env = "prod".equals(environment) ? 1 : 2;
    }

    static int getEnv() {
        return env;
    }
}
