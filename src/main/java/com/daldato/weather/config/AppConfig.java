package com.daldato.weather.config;

/**
 * Global switches and paths of the weather app.
 */
public class AppConfig {

    public static boolean debugMode = false;

    // false: production servers
    public static boolean testMode = false;

    public static String packageName = "com.daldato.weather";

    // Folder that extra.db is copied into (the app's own databases folder), ending in "/"
    public static String databaseDir = "/data/data/" + packageName + "/databases/";

    public static boolean defaultCitySet = false;

    /**
     * Any value other than "prod", including null, selects test mode. WeatherContentManager reads
     * testMode only once, when that class loads.
     */
    public static void setEnvironment(String env) {
        testMode = !"prod".equals(env);
    }
}
