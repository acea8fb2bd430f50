package veldato;

import javax.microedition.lcdui.List;

import org.junit.Test;

import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.*;

// the car levels 2, 4 and 6, and the end of a level
public class CarLevelsTest {

    /**
     * Directions are given as game actions, in the order the junctions come.
     */
    static final int[] START_TO_HOSPITAL = {RIGHT, UP, LEFT, UP, RIGHT}; // after the first UP
    static final int[] HOSPITAL_TO_HOTEL = {DOWN, RIGHT, DOWN, LEFT, DOWN, DOWN, LEFT, UP, RIGHT, UP};

    /**
     * Opens the Info menu with the right softkey, saves as if level had just been finished, and
     * loads that save. The next level starts on a new canvas.
     */
    static StoryCanvas loadFromPause(StoryCanvas c, int level, int lives, int total) throws Exception {
        c.keyPressed(Phone.RIGHT_SOFT);
        Phone.save(level, lives, 0, total);
        return Phone.load((List) Phone.waitFor(MainMenu.class));
    }

    @Test
    public void hospitalHotelAndMansion() throws Exception {
        Phone.start("veldato.GameMidlet");
        // A save after level 1 with 4 lives, so loading starts level 2.
        Phone.save(1, 4, 100, 900);
        final StoryCanvas c = Phone.load(Phone.menu());
        assertEquals(2, c.levelNumber);

        // down from the start, no key at the first junction: a life; on to the hotel before the hospital
        Phone.key(c, DOWN);
        Phone.frame(c, new Phone.Condition() { public boolean holds() { return c.lives == 3; } }, 300);
        Phone.frames(c, 12);
        Phone.key(c, LEFT);
        Phone.drive(c, new int[] {UP, RIGHT, UP});
        Phone.untilDialogue(c, 300);
        // Reaching the hotel first shows dialogue 9 but does not end the level.
        assertEquals(9, c.dialogueIndex);
        assertFalse(c.levelDone);
        Phone.devam(c);

        // from the hotel to the hospital: a life back
        Phone.key(c, DOWN);
        Phone.drive(c, new int[] {LEFT, DOWN, RIGHT, UP, UP});
        Phone.drive(c, START_TO_HOSPITAL);
        Phone.untilDialogue(c, 300);
        assertEquals(8, c.dialogueIndex);
        // Arriving at the hospital brings the lives back from 3 to 4.
        assertEquals(4, c.lives);
        Phone.devam(c);

        // back to the hotel: the level ends, its score shows and is saved; DEVAM starts level 3
        Phone.key(c, LEFT);
        Phone.drive(c, HOSPITAL_TO_HOTEL);
        Phone.untilDialogue(c, 300);
        assertEquals(10, c.dialogueIndex);
        Phone.devam(c);
        assertTrue(c.showingEnd);
        // The time bonus is never negative, so the score is at least 4 lives × 200.
        assertTrue(c.levelScore >= 4 * 200);
        Phone.frames(c, 1);
        RecordStoreHelper saved = new RecordStoreHelper("VELDATO");
        saved.open();
        // The records hold, in order, the level, the lives, the level score and the running total.
        assertEquals("2", saved.readRecord(1));
        assertEquals("4", saved.readRecord(2));
        assertEquals("" + c.levelScore, saved.readRecord(3));
        assertEquals("" + (900 + c.levelScore), saved.readRecord(4));
        saved.close();
        c.keyPressed(Phone.LEFT_SOFT);
        assertEquals(3, c.levelNumber);
        assertNotNull(c.level);

        // level 4: from the hotel to the mansion
        final StoryCanvas d = loadFromPause(c, 3, 4, 2000);
        assertEquals(4, d.levelNumber);
        Phone.key(d, DOWN);
        Phone.drive(d, new int[] {LEFT, DOWN, RIGHT, UP, RIGHT});
        Phone.untilDialogue(d, 300);
        assertEquals(14, d.dialogueIndex);
        // The save had 4 lives. Reaching the mansion gives one back.
        assertEquals(5, d.lives);
        Phone.devam(d);
        assertTrue(d.showingEnd);

        // level 6: to the hospital, then the final score screen
        final StoryCanvas e = loadFromPause(d, 5, 3, 3000);
        assertEquals(6, e.levelNumber);
        Phone.key(e, UP);
        Phone.turn(e, LEFT); // a wrong turn: a life
        Phone.frame(e, new Phone.Condition() { public boolean holds() { return e.lives == 2; } }, 5);
        Phone.frames(e, 12);
        Phone.drive(e, START_TO_HOSPITAL);
        Phone.untilDialogue(e, 300);
        assertEquals(11, e.dialogueIndex);
        Phone.devam(e);
        MenuCanvas end = (MenuCanvas) Phone.waitFor(MenuCanvas.class);
        // Ending level 6 shows screen 3 of MenuCanvas instead of a level-end screen.
        assertEquals(3, end.screen);
        assertEquals(3000 + e.levelScore, e.totalScore);
        Phone.paint(end);
    }
}
