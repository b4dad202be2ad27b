package com.daldato.standin;

import java.io.IOException;

class WeatherEndpoint implements StandInServer.Endpoint {

    @Override
    public void handle(StandInServer.Request request, StandInServer server) throws IOException {
        request.respond(404, "text/plain", new byte[0]);
    }
}
