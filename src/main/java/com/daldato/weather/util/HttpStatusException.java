/*
 * An IOException that carries an HTTP status code in its message, for example "Http status
 * exception-404".
 */
package com.daldato.weather.util;

import java.io.IOException;

public class HttpStatusException extends IOException {
    private int statusCode;

    public HttpStatusException(int statusCode) {
        super("Http status exception-" + statusCode);
        this.statusCode = statusCode;
    }
    
}
