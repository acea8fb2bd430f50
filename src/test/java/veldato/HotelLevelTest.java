/*
 * Plays level 3 from a game saved after level 2: it walks into one block, jumps a second, climbs
 * the stairs three floors to the scarf, comes back down and leaves at the left edge, then checks
 * the level's score. Hazards are placed or removed by writing itemLayout rows directly, so each
 * one is met alone.
 */
package veldato;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

// level 3, the hotel: blocks, up the floors to the scarf, down again and out
public class HotelLevelTest {

    /**
     * Floors are 59 pixels apart in world Y: floor 0 sits at 89 and floor 3 at 89 - 3 * 59 = -88,
     * with one pixel of slack.
     */
    static void floor(StoryCanvas c, int k) {
        assertEquals(89 - 59 * k, Phone.worldY(c), 1);
    }

    @Test
    public void blocksThenUpToTheScarfDownAndOut() throws Exception {
        Phone.start("veldato.GameMidlet");
        // Saved after level 2 with 4 lives, so loading it starts level 3.
        Phone.save(2, 4, 100, 1500);
        final StoryCanvas c = Phone.load(Phone.menu());
        assertEquals(3, c.levelNumber);
        GameRenderer r = c.level;
        Phone.hide(r, 6, r.itemTotal); // Syrians, blocks and wine out of the way
        floor(c, 0);

        // a block walked into costs a life; one jumped over does not
        block(r, 40);
        Phone.key(c, Canvas.RIGHT);
        Phone.frame(c, new Phone.Condition() { public boolean holds() { return c.level.player.hurt; } }, 20);
        Phone.release(c, Canvas.RIGHT);
        assertEquals(3, c.lives);
        // Waits for the hurt state to end, so the second block is not met while still hurt.
        Phone.frame(c, new Phone.Condition() { public boolean holds() { return !c.level.player.hurt; } }, 20);
        block(r, 200);
        Phone.walkTo(c, 188);
        // UP held for four frames is the jump that clears the block at x 200.
        Phone.key(c, Canvas.UP);
        Phone.frames(c, 4);
        Phone.release(c, Canvas.UP);
        Phone.frames(c, 5);
        assertTrue(Phone.worldX(c) > 204);
        assertEquals(3, c.lives);
        // Only row 11, the block, is hidden again.
        Phone.hide(r, 11, 12);

        Phone.walkTo(c, 105);
        Phone.stairs(c, Canvas.UP);
        floor(c, 1);
        // Climbing keeps the player's world X; only Y changes.
        assertEquals(105, Phone.worldX(c));
        Phone.walkTo(c, 255);
        Phone.stairs(c, Canvas.UP);
        floor(c, 2);
        // The view has scrolled one floor, 59 pixels, to follow the player up.
        assertEquals(-59, r.scrollY);
        Phone.walkTo(c, 105);
        Phone.stairs(c, Canvas.UP);
        floor(c, 3);

        assertFalse(r.player.hasScarf);
        Phone.walkTo(c, 300);
        assertTrue(r.player.hasScarf); // the scarf taken
        // Column 3 of row 0 is the scarf's visible flag, cleared once it is taken.
        assertEquals(0, r.itemLayout[0][3]);

        Phone.walkTo(c, 105);
        Phone.stairs(c, Canvas.DOWN);
        floor(c, 2);
        Phone.walkTo(c, 255);
        Phone.stairs(c, Canvas.DOWN);
        floor(c, 1);
        Phone.walkTo(c, 105);
        Phone.stairs(c, Canvas.DOWN);
        floor(c, 0);
        assertEquals(0, r.scrollY);

        // Back on the ground floor, reaching x 8 ends the level within one frame.
        Phone.walkTo(c, 8);
        Phone.frames(c, 1);
        assertTrue(c.inDialogue);
        assertEquals(12, c.dialogueIndex);
        Phone.devam(c);
        assertTrue(c.showingEnd);
        int timeBonus = 4000 - (int) c.elapsedSeconds * 5;
        // For example, 3 lives and 100 seconds give 900 + (4000 - 500) = 4400, plus 300 for each
        // spawn counted.
        assertEquals(3 * 300 + timeBonus + r.spawnCount * 300, c.levelScore);
        assertEquals(1500 + c.levelScore, c.totalScore);
    }

    static void block(GameRenderer r, int x) {
        Phone.hide(r, 11, 16);
        // Row 11 becomes the only visible block, at y 107 on the ground floor; the other block
        // rows, up to 15, are hidden first.
        r.itemLayout[11][1] = x;
        r.itemLayout[11][2] = 107;
        r.itemLayout[11][3] = 1;
    }
}
