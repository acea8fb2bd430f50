package veldato;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

// CIKIS on the store lock's welcome form leaves the suite, the game unopened
public class StoreLockExitTest {

    @Test
    public void cikisExitsBeforeTheGameOpens() {
        GameMidlet lock = Phone.start("veldato.lock_gprs");
        Phone.waitForText("Hosgeldiniz.");
        assertSame(lock, MIDletBridge.getCurrentMIDlet());
        Phone.command(Phone.current(), "CIKIS");
        // CIKIS leaves the suite, and the menu canvas is never shown.
        assertNotSame(lock, MIDletBridge.getCurrentMIDlet());
        assertFalse(lock.display.getCurrent() instanceof MenuCanvas);
    }
}
