package veldato;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.*;

// level 1: walk-in, walking and scrolling, the herb and the potion for Dicle,
// a Syrian, wine, the last life
public class PlatformLevelTest {

    /**
     * Sets the row's x and y and puts 1 in column 3; the tests read a 0 there as the item gone,
     * once a Syrian is beaten or wine is drunk.
     */
    static void place(GameRenderer r, int row, int x, int y) {
        r.itemLayout[row][1] = x;
        r.itemLayout[row][2] = y;
        r.itemLayout[row][3] = 1;
    }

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
        // Up to x 30 the world does not scroll yet.
        assertEquals(0, r.scrollX);
        int x = r.player.screenX;
        Phone.key(c, Canvas.RIGHT);
        Phone.frames(c, 3);
        // Twelve pixels in three frames, four a frame, with the world still still.
        assertEquals(x + 12, r.player.screenX);
        assertEquals(0, r.scrollX);
        Phone.frames(c, 20);
        // After twenty more frames the world scrolls instead, and the player stays within four
        // pixels right of centerX.
        assertTrue(r.scrollX > 0);
        assertTrue(r.player.screenX < r.centerX + 4);
        Phone.release(c, Canvas.RIGHT);

        Phone.fetchItem(c, false);
        assertEquals(1, c.dialogueIndex);
        assertEquals(1, r.player.herbCount); // the herb
        Phone.devam(c);
        Phone.fetchItem(c, false);
        assertEquals(1, r.player.potionCount); // the potion
        assertEquals(5, c.dialogueIndex);
        Phone.devam(c);
        assertTrue(c.showingEnd);
        assertTrue(c.levelScore > 0);
        // The first level's total starts at zero, so it equals the level score.
        assertEquals(c.levelScore, c.totalScore);
        Phone.frames(c, 1);

        // a new game from the pause menu; the last life lost on a block
        c.keyPressed(Phone.RIGHT_SOFT);
        Phone.select((List) Phone.waitFor(MainMenu.class), "Yeni Oyun");
        final StoryCanvas d = Phone.game();
        Phone.untilDialogue(d, 40);
        Phone.devam(d);
        final GameRenderer r2 = d.level;
        Phone.hide(r2, 5, 10);

        // a Syrian's volley: crouched under it, nothing; standing, the second hit costs a life; then he is beaten
        Phone.walkTo(d, 100);
        place(r2, 5, 130, 92);
        Phone.key(d, Canvas.DOWN);
        Phone.frames(d, 40);
        Phone.release(d, Canvas.DOWN);
        // Crouched for forty frames, the volley costs no life.
        assertEquals(5, d.lives);
        assertTrue(r2.flashing);
        Phone.frame(d, new Phone.Condition() { public boolean holds() { return d.lives == 4; } }, 40);
        // Waits for the sinking to end before walking on.
        Phone.frame(d, new Phone.Condition() { public boolean holds() { return !r2.player.sinking; } }, 20);
        Phone.walkTo(d, 122);
        assertEquals(0, r2.itemLayout[5][3]);
        assertEquals(1, r2.syriansBeaten);

        // wine: a life back
        Phone.frame(d, new Phone.Condition() { public boolean holds() { return !r2.player.collected; } }, 20);
        // Read here, not taken as four, since the Syrian may hit again before he is beaten.
        int lives = d.lives; // below five, and maybe fewer: he shot on while Seymen came
        place(r2, 9, 160, 88);
        Phone.walkTo(d, 162);
        assertEquals(lives + 1, d.lives);
        assertEquals(0, r2.itemLayout[9][3]);

        // One life left, so a single block ends the game.
        d.lives = 1;
        place(r2, 8, 200, 107); // a block on the ground
        Phone.walkTo(d, 190);
        Phone.key(d, Canvas.RIGHT);
        Phone.untilDialogue(d, 10);
        assertEquals(0, d.lives);
        assertTrue(d.dialogueIndex >= 15 && d.dialogueIndex <= 22);
        Phone.devam(d);
        MenuCanvas title = (MenuCanvas) Phone.waitFor(MenuCanvas.class);
        // Screen 3 after a lost game; a plain start shows screen 1.
        assertEquals(3, title.screen);
        Phone.paint(title);
        title.keyPressed(Phone.LEFT_SOFT);
        // Item 2 reads Skor Gonder after a game, where a pause shows Oyuna Devam.
        assertEquals("Skor Gonder", ((List) Phone.waitFor(MainMenu.class)).getString(2));
    }
}
