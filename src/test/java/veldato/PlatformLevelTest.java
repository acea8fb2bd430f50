package veldato;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.*;

// jobs 5 and 11 on level 1: walk-in, walking and scrolling, the herb and the potion for Dicle, the last life
public class PlatformLevelTest {

    @Test
    public void levelOnePlayedThroughThenTheLastLifeLost() throws Exception {
        Phone.start("veldato.GameMidlet");
        final StoryCanvas c = Phone.newGame(Phone.menu());
        GameRenderer r = c.level;
        assertEquals(0, c.dialogueIndex);
        assertEquals(65, r.player.screenX); // walked in
        Phone.devam(c);

        // right: the player moves on the screen, then the world scrolls
        Phone.walkTo(c, 30);
        assertEquals(0, r.scrollX);
        int x = r.player.screenX;
        Phone.key(c, Canvas.RIGHT);
        Phone.frames(c, 3);
        assertEquals(x + 12, r.player.screenX);
        assertEquals(0, r.scrollX);
        Phone.frames(c, 20);
        assertTrue(r.scrollX > 0);
        assertTrue(r.player.screenX < r.centerX + 4);
        Phone.release(c, Canvas.RIGHT);

        Phone.fetchItem(c, false);
        assertEquals(1, c.dialogueIndex);
        assertEquals(1, r.player.coinCount); // the herb
        Phone.devam(c);
        Phone.fetchItem(c, false);
        assertEquals(1, r.player.keyCount); // the potion
        assertEquals(5, c.dialogueIndex);
        Phone.devam(c);
        assertTrue(c.showingEnd);
        assertTrue(c.levelScore > 0);
        assertEquals(c.levelScore, c.totalScore);
        Phone.frames(c, 1);

        // a new game from the pause menu; the last life lost on a block
        c.keyPressed(Phone.RIGHT_SOFT);
        Phone.select((List) Phone.waitFor(MainMenu.class), "Yeni Oyun");
        final StoryCanvas d = Phone.game();
        Phone.frame(d, new Phone.Condition() { public boolean holds() { return d.inDialogue; } }, 40);
        Phone.devam(d);
        Phone.hide(d.level, 5, 8);
        d.multiplier = 1;
        Phone.walkTo(d, d.level.itemLayout[8][1] - 8); // the block on the ground
        Phone.key(d, Canvas.RIGHT);
        Phone.frame(d, new Phone.Condition() { public boolean holds() { return d.inDialogue; } }, 10);
        assertEquals(0, d.multiplier);
        assertTrue(d.dialogueIndex >= 15 && d.dialogueIndex <= 22);
        Phone.devam(d);
        MenuCanvas title = (MenuCanvas) Phone.waitFor(MenuCanvas.class);
        assertEquals(3, title.screen);
        Phone.paint(title);
        title.keyPressed(Phone.LEFT_SOFT);
        assertEquals("Skor Gonder", ((List) Phone.waitFor(MainMenu.class)).getString(2));
    }
}
