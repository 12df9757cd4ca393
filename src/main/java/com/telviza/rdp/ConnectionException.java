/*
 * A checked exception that carries only a text message.
 */
package com.telviza.rdp;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

}
