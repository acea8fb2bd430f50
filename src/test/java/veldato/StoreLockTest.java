/*
 * Runs the store lock MIDlet with a local HTTP server behind the proxy settings. A wrong password
 * is refused, and a request for a new password fails once the server is stopped. A direct
 * onServerResponse("true") then opens the game's title screen. Help works under the lock, and
 * Cikis ends it.
 */
package veldato;

import com.sun.net.httpserver.HttpServer;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

import standin.StandInServer;

import static org.junit.Assert.*;

// the shipped start: the store lock, then the game behind it, and help under the lock
public class StoreLockTest {

    @Test
    public void lockAsksTheStoreAndOpensTheGameOnlyWhenUnlocked() throws Exception {
        HttpServer store = StandInServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + store.getAddress().getPort());

        // The lock is itself the GameMidlet instance that Phone.start returns.
        lock_gprs lock = (lock_gprs) Phone.start("veldato.lock_gprs");
        Phone.waitForText("Hosgeldiniz.");
        Phone.command(Phone.current(), "DEVAM");
        Phone.waitForText("Sifreniz, oyunun ucretlendirilecegi SMS");

        Form prompt = (Form) Phone.current();
        ((TextField) prompt.get(1)).setString("12345");
        Phone.command(prompt, "Devam");
        Phone.waitForText("Hatali Sifre!");

        // The server is stopped first, so the next request cannot connect.
        store.stop(0);
        Phone.command(prompt, "Yeni sifre al");
        Phone.waitForText("Baglanti Hatasi!");
        assertFalse(Phone.current() instanceof MenuCanvas);

        lock.onServerResponse("true"); // the store's word that the game is paid for
        MenuCanvas title = (MenuCanvas) Phone.waitFor(MenuCanvas.class);
        assertEquals(1, title.screen);
        title.keyPressed(Phone.LEFT_SOFT);
        Phone.select((List) Phone.waitFor(MainMenu.class), "Yardim");
        Phone.waitForText("Copyright 2003");
        Phone.command(Phone.current(), "Geri");
        Phone.waitFor(MainMenu.class);

        assertSame(lock, MIDletBridge.getCurrentMIDlet());
        Phone.command(Phone.current(), "Cikis");
        // Cikis clears the instance, and the emulator moves away from the lock.
        assertNull(GameMidlet.instance);
        assertNotSame(lock, MIDletBridge.getCurrentMIDlet());
    }
}
