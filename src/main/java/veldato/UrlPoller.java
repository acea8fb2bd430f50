/*
 * Fetches the base URL with the lock code appended, on a thread of its own, and passes the
 * response body, or the text "error" if anything fails, to the listener's onServerResponse.
 */
package veldato;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// asks the store whether the game behind lock_gprs is paid for
public class UrlPoller implements Runnable {
    private String url = "http://www.ornekmagaza.example/kilit?kod=";

    lock_gprs listener;

    public UrlPoller(lock_gprs listener, String lockCode) {
        // The field initializer runs before this body, so the code is appended to the base URL
        // exactly once.
        this.url = url + lockCode;
        this.listener = listener;
        // Started last, after both fields are set, so run sees them.
        new Thread(this).start();
    }

    public void run() {
        String result = null;
        HttpConnection http = null;
        InputStream iStrm = null;
        try {
            http = (HttpConnection) Connector.open(url);
            iStrm = http.openInputStream();
            StringBuffer buf = new StringBuffer();
            int ch;
            while ((ch = iStrm.read()) != -1) {
                // Each byte becomes one char with no charset decoding.
                buf.append((char)ch);
            }
            result = buf.toString();
        } catch (Exception ex) {
            result = "error";
        } finally {
            try {
                if (iStrm != null) iStrm.close();
                if (http != null) http.close();
            } catch (Exception ignored) {
            }
        }
        // Runs once, on the polling thread, after the streams are closed.
        listener.onServerResponse(result);
    }
}
