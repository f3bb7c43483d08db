/*
 * An IOException that always reports the same fixed offline message.
 */
package eu.cylemex.net;

import java.io.IOException;

public class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return "Device is Offline! Check WiFi or GPRS.";
    }
}
