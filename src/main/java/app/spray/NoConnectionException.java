/*
 * IOException with a fixed message, thrown when no network is connected.
 */
package app.spray;

import java.io.IOException;

public class NoConnectionException extends IOException {
    @Override
    public String getMessage() {
        return "Internet connection not available";
    }
}
