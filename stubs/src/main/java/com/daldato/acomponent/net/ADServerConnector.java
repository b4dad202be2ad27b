/*
 * Stand-in for the ad component's server connector (com.daldato.acomponent.net.ADServerConnector),
 * whose ad component is not in this tree: it only keeps the server environment ("prod" or "test")
 * that DXBackendConfig sets.
 */
package com.daldato.acomponent.net;

import android.content.Context;

public class ADServerConnector {
    private static ADServerConnector instance;
    private String environment = "prod";

    private ADServerConnector() {
    }

    public static synchronized ADServerConnector getInstance(Context context) {
        if (instance == null) {
            instance = new ADServerConnector();
        }
        return instance;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}
