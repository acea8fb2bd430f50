/*
 * Walks through the start of the game: the title screen, the four-entry main menu, the help text
 * and back, then a new game through the loading screen to level 1's first dialogue, with its sound
 * set up.
 */
package veldato;

import java.lang.reflect.Field;

import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.*;

// title screen, main menu, help, new game
public class TitleAndMenuTest {

    @Test
    public void titleMenuHelpAndNewGame() throws Exception {
        GameMidlet game = Phone.start("veldato.GameMidlet");
        MenuCanvas title = (MenuCanvas) Phone.waitFor(MenuCanvas.class);
        // Screen 1 is the title and screen 5 is loading.
        assertEquals(1, title.screen);
        Phone.paint(title);

        title.keyPressed(Phone.LEFT_SOFT); // SECENEKLER
        List menu = (List) Phone.waitFor(MainMenu.class);
        assertEquals(4, menu.size());
        assertEquals("Yeni Oyun", menu.getString(0));
        assertEquals("Yardim", menu.getString(3));

        Phone.select(menu, "Yardim");
        assertTrue(Phone.waitForText("Seymen'e,Bahar'i kurtaracak").startsWith("Copyright 2003"));
        Phone.command(Phone.current(), "Geri");
        assertSame(MainMenu.class, Phone.waitFor(MainMenu.class).getClass());

        Phone.select((List) Phone.current(), "Yeni Oyun");
        MenuCanvas loading = (MenuCanvas) Phone.waitFor(MenuCanvas.class);
        assertEquals(5, loading.screen);
        assertEquals(1, loading.loading);
        Phone.paint(loading);

        final StoryCanvas c = Phone.game();
        assertEquals(1, c.levelNumber);
        // The width follows the 128 by 128 device set in Phone.start.
        assertEquals(128, c.width);
        Phone.untilDialogue(c, 40);
        assertEquals(0, c.dialogueIndex);
        Phone.frames(c, 1); // the dialogue draws
        // Private fields, read by reflection after the dialogue has been drawn once.
        Field tone = StoryCanvas.class.getDeclaredField("toneData"), player = StoryCanvas.class.getDeclaredField("soundPlayer");
        tone.setAccessible(true);
        player.setAccessible(true);
        assertEquals(128, ((byte[]) tone.get(c)).length); // the Nokia tone, decoded from its hex
        assertNotNull(player.get(c));
    }
}
