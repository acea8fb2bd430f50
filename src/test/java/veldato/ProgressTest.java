package veldato;

import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.*;

// level 5, Oyunu Yukle with nothing saved and with a saved game, pause and resume
public class ProgressTest {

    @Test
    public void loadPauseResumeAndLevelFive() throws Exception {
        GameMidlet game = Phone.start("veldato.GameMidlet");
        Phone.select(Phone.menu(), "Oyunu Y\u00fckle"); // nothing saved: a new game
        final StoryCanvas c = Phone.game();
        assertEquals(1, c.levelNumber);
        Phone.untilDialogue(c, 40);
        Phone.devam(c);
        Phone.frames(c, 1);
        // Seconds counted before the pause.
        long left = c.elapsedSeconds;

        // paused for three seconds: not counted
        c.keyPressed(Phone.RIGHT_SOFT);
        List menu = (List) Phone.waitFor(MainMenu.class);
        assertEquals("Oyuna Devam", menu.getString(2));
        Phone.sleep(3000);
        Phone.select(menu, "Oyuna Devam");
        // Resuming gives back the same canvas, not a new game.
        assertSame(c, Phone.waitFor(StoryCanvas.class));
        Phone.frames(c, 1);
        // A delta of one second allows for a tick; the three paused seconds must not be counted.
        assertEquals(left, c.elapsedSeconds, 1);
        assertEquals(1, c.levelNumber);

        // a game saved after level 4: its chapter and scores, then level 5 with the saved lives and total
        Phone.save(4, 3, 250, 4000);
        c.keyPressed(Phone.RIGHT_SOFT);
        final StoryCanvas d = Phone.load((List) Phone.waitFor(MainMenu.class));
        assertEquals(4, game.savedLevel);
        assertEquals(250, game.savedLevelScore);
        assertEquals(4000, game.savedTotalScore);
        // Play goes on at the level after the saved one.
        assertEquals(5, d.levelNumber);
        assertEquals(3, d.lives);
        assertEquals(4000, d.totalScore);

        // level 5: three items, two herbs and a potion
        assertTrue(d.inDialogue);
        // Level 5 opens at dialogue 2, where level 1 opens at 0.
        assertEquals(2, d.dialogueIndex);
        Phone.devam(d);
        Phone.fetchItem(d, false);
        assertEquals(3, d.dialogueIndex);
        Phone.devam(d);
        Phone.fetchItem(d, false);
        assertEquals(4, d.dialogueIndex);
        Phone.devam(d);
        Phone.fetchItem(d, false);
        assertEquals(5, d.dialogueIndex);
        assertEquals(2, d.level.player.herbCount);
        assertEquals(1, d.level.player.potionCount);
        Phone.devam(d);
        assertTrue(d.showingEnd);
        // The saved 4000 plus what level 5 earned.
        assertEquals(4000 + d.levelScore, d.totalScore);
    }
}
