/*
 * Runs HTTP GET requests on a background thread, one at a time, in the order they were queued. The
 * constructor starts the worker thread. enqueue appends a query string and wakes the thread. run
 * takes the oldest query and passes it to fetch, which adds it to the base URL after a question
 * mark, reads the whole body and hands it to the listener's setResponse on the worker thread. Any
 * exception during the request sends the string "false" instead of a body.
 */
package veldato;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpWorker implements Runnable {
    private String baseUrl;
    private volatile boolean stopped = false;

    private Vector queue = new Vector();

    GameMidlet listener;

    public HttpWorker(String url, GameMidlet listener) {
        this.baseUrl = url;
        this.listener = listener;
        new Thread(this).start();
    }

    /**
     * Synchronized on the same monitor as the wait in run, so notify can only wake the worker
     * after the query is already in the queue.
     */
    public synchronized void enqueue(String query) throws IOException {
        queue.addElement(query);
        notify();
    }
    public void run() {
        String q;

        while (!stopped) {
            synchronized(this) {
                // Waiting in a loop means a wake-up that finds the queue still empty, such as an
                // interrupt, just goes back to waiting.
                while(queue.size() == 0) {
                    try {wait();}
                    catch (InterruptedException ignored){}
                    if (stopped) {
                        return;
                    }
                }
                q =(String) queue.elementAt(0);
                queue.removeElementAt(0);
            }

            // Runs outside the lock, so enqueue can add queries while a request is in progress.
            fetch(q);
        }
    }
    private void fetch(String q) {

        String result = null;
        HttpConnection http = null;
        InputStream iStrm = null;
             //connect with the server
        try {
            http = (HttpConnection)
                    Connector.open(baseUrl + "?" + q);
                    
            iStrm = http.openInputStream();
            long len  = http.getLength();
            StringBuffer buf;
            // getLength returns -1 when the server sends no length, so the buffer is presized only
            // for a positive length.
            if (len > 0) {
                buf = new StringBuffer((int)len);
            } else {
                buf = new StringBuffer();
            }
            int ch;
            // Each byte becomes one char with no charset decoding, so a multi-byte character
            // arrives as several chars.
            while ((ch = iStrm.read()) != -1) {
                buf.append((char)ch);
            }
            result = buf.toString();
        } catch (Exception ex) {
          result="false";
        } finally {//kapat=close
            if (iStrm != null) {
                try {
                    iStrm.close();
                } catch (Exception ignored) {
                  // A failure while closing also replaces the result with "false", even after the
                  // body was read.
                  result="false";
                }
            }
            if (http != null) {
                try {
                    http.close();
                } catch (Exception ignored) {
                  result="false";
                }
            }
        }
      listener.setResponse(result);
      }//fetch

}//class
