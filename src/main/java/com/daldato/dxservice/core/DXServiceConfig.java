package com.daldato.dxservice.core;

/**
 * 统计服务的后台环境: "prod" 为正式环境, 其它为测试环境。
 */
public class DXServiceConfig {

    private static String environment = "prod";

    public static void setEnvironment(String env) {
        environment = env;
    }

    public static boolean isProd() {
        // Every value other than exactly "prod", including null, counts as the test environment.
        return "prod".equals(environment);
    }
}
