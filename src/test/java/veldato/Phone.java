/*
 * Runs a MIDlet in MicroEmulator inside the test JVM and drives it as a player would. Menus are
 * chosen and commands fired through their listeners. Game canvases have their own thread stopped,
 * so tests advance them frame by frame: frames runs updateGame and then paint on one shared 128 by
 * 128 graphics. waitUntil polls any condition with a 30 second limit. Saved games are written
 * straight into the VELDATO record store, and level items are hidden by clearing their visible
 * flag.
 */
package veldato;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

// The phone under test: MicroEmulator's headless mode in this JVM, driven as a player drives it.
class Phone {
    /**
     * Key codes the emulator gives the soft keys. Tests press the left one for DEVAM or SECENEKLER
     * and the right one to leave a game for the main menu.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameMidlet start(String midlet) {
        // The system class loader lets the test read the same GameMidlet.instance that the MIDlet
        // sets. Record stores are kept in memory, and the device is 128 by 128, the same size that
        // screen() draws on.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "128", "128", midlet});
        waitUntil("the MIDlet starts", new Condition() {
            public boolean holds() { return GameMidlet.instance != null && current() != null; }
        });
        return GameMidlet.instance;
    }

    interface Condition { boolean holds(); }

    static void waitUntil(String what, Condition c) {
        long end = System.currentTimeMillis() + 30000;
        while (!c.holds()) {
            // On time-out the message names what is showing, with a Form's text written out.
            if (System.currentTimeMillis() > end) fail("timed out waiting until " + what + "; showing "
                    + (current() instanceof Form ? text(current()) : "" + current()));
            sleep(50);
        }
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    static Displayable current() {
        // Null until the MIDlet has set its instance, so waitUntil can poll this from the very
        // start.
        return GameMidlet.instance == null ? null : GameMidlet.instance.display.getCurrent();
    }

    static Displayable waitFor(final Class type) {
        waitUntil("a " + type.getName() + " shows", new Condition() {
            public boolean holds() { return type.isInstance(current()); }
        });
        return current();
    }

    // A StoryCanvas shown by the game, its own thread stopped: the test runs its frames.
    static StoryCanvas game() {
        StoryCanvas c = (StoryCanvas) waitFor(StoryCanvas.class);
        // Once the canvas's own loop has stopped, only the test calls updateGame and paint, so
        // frame counts in the tests are exact. The sleep gives a turn that is already running time
        // to end.
        c.stopThread();
        sleep(100);
        return c;
    }

    private static Graphics screen;

    static Graphics screen() {
        // Made once and shared, because every frame paints onto it.
        if (screen == null) screen = Image.createImage(128, 128).getGraphics();
        return screen;
    }

    // one turn of StoryCanvas.run: update, then paint (where the sprite's logic runs)
    static void frames(StoryCanvas c, int n) {
        for (int i = 0; i < n; i++) {
            c.updateGame();
            c.paint(screen());
        }
    }

    static void frame(StoryCanvas c, Condition until, int max) {
        // The condition is checked before each frame, so no frame runs if it already holds. The
        // assertion fails if it still does not hold after max frames.
        for (int i = 0; i < max && !until.holds(); i++) frames(c, 1);
        assertTrue("not reached in " + max + " frames", until.holds());
    }

    static void paint(MenuCanvas c) {
        c.paint(screen());
    }

    static void key(StoryCanvas c, int gameAction) {
        // getKeyCode maps the game action to this device's key code, which is what keyPressed
        // expects.
        c.keyPressed(c.getKeyCode(gameAction));
    }

    static void release(StoryCanvas c, int gameAction) {
        c.keyReleased(c.getKeyCode(gameAction));
    }

    // the player's place in the world of levels 1, 3 and 5
    static int worldX(StoryCanvas c) {
        return c.level.player.screenX + c.level.scrollX;
    }

    static int worldY(StoryCanvas c) {
        return c.level.player.screenY + c.level.scrollY;
    }

    static void walkTo(final StoryCanvas c, final int x) {
        // The direction is fixed at the start, and the key stays down until the position reaches
        // or passes x. The player can therefore stop past x by up to one frame's movement. If x is
        // already reached, no walking frame runs.
        final int action = x > worldX(c) ? Canvas.RIGHT : Canvas.LEFT;
        key(c, action);
        frame(c, new Condition() {
            public boolean holds() { return action == Canvas.RIGHT ? worldX(c) >= x : worldX(c) <= x; }
        }, 200);
        release(c, action);
        frames(c, 1);
    }

    // up or down the stairs that the player stands on
    static void stairs(final StoryCanvas c, int action) {
        key(c, action);
        frames(c, 1);
        release(c, action);
        // A single frame must already have lifted the player, or the press did not start a climb
        // and the assertion fails. Landing is then awaited for up to 40 frames.
        assertTrue(c.level.player.airborne);
        frame(c, new Condition() { public boolean holds() { return !c.level.player.airborne; } }, 40);
    }

    // levels 1 and 5: the item of this round, fetched and brought to Dicle
    static void fetchItem(final StoryCanvas c, boolean hazards) {
        GameRenderer r = c.level;
        if (!hazards) hide(r, 5, r.itemTotal);
        int[] item = null;
        // The round's item is the visible one among rows 0 to 4. If several are visible the last
        // one wins; if none is, item stays null and the next line throws.
        for (int i = 0; i < 5; i++) if (r.itemLayout[i][3] == 1) item = r.itemLayout[i];
        // Items above y 60 are on the roof, reached by the stairs at x 260 and left by those at x
        // 290.
        boolean roof = item[2] < 60;
        if (roof) {
            walkTo(c, 260);
            stairs(c, Canvas.UP);
        }
        walkTo(c, item[1]);
        assertEquals(0, item[3]); // taken
        if (roof) {
            walkTo(c, 290);
            stairs(c, Canvas.DOWN);
        }
        walkTo(c, 78);
        // Bringing the item to x 78 must start a dialogue within five frames.
        untilDialogue(c, 5);
    }

    static void hide(GameRenderer r, int from, int to) {
        // from is inclusive and to is exclusive. Only column 3, the visible flag, changes, so
        // position and image are kept.
        for (int i = from; i < to; i++) r.itemLayout[i][3] = 0;
    }

    // a saved game, as GameMidlet.saveProgress writes it after a level
    static void save(int level, int lives, int levelScore, int total) throws Exception {
        RecordStoreHelper store = new RecordStoreHelper("VELDATO");
        store.open();
        // A non-empty store is deleted and made again, so the four records below get ids 1 to 4,
        // the ids the tests read back.
        if (!store.isEmpty()) {
            store.close();
            store.delete();
            store.open();
        }
        // The order is the level finished, lives, that level's score, then the running total, each
        // as decimal text.
        store.addRecord("" + level);
        store.addRecord("" + lives);
        store.addRecord("" + levelScore);
        store.addRecord("" + total);
        store.close();
    }

    // Oyunu Yukle on the main menu, then DEVAM on the saved game's screen
    static StoryCanvas load(List menu) {
        select(menu, "Oyunu Y\u00fckle");
        MenuCanvas saved = (MenuCanvas) waitFor(MenuCanvas.class);
        // Screen 4 is the saved game's screen. It is painted once before DEVAM is pressed.
        assertEquals(4, saved.screen);
        paint(saved);
        saved.keyPressed(LEFT_SOFT);
        return game();
    }

    // levels 2, 4 and 6: the car turns at the next junction
    static void turn(final StoryCanvas c, int action) throws Exception {
        // canMove is private, so it is read by reflection on every check.
        final java.lang.reflect.Field canMove = PuzzleBoard.class.getDeclaredField("canMove");
        canMove.setAccessible(true);
        frames(c, 1); // canMove holds from the last junction until the car moves on
        frame(c, new Condition() {
            public boolean holds() {
                try { return canMove.getBoolean(c.board); } catch (Exception e) { throw new RuntimeException(e); }
            }
        }, 300);
        key(c, action);
    }

    static void drive(StoryCanvas c, int[] turns) throws Exception {
        // Each turn waits for its own junction, so the turns are taken in order, one per junction.
        for (int i = 0; i < turns.length; i++) turn(c, turns[i]);
    }

    static void untilDialogue(final StoryCanvas c, int max) {
        frame(c, new Condition() { public boolean holds() { return c.inDialogue; } }, max);
    }

    // closes a dialogue with DEVAM, after the moment that a player takes to read it
    static void devam(StoryCanvas c) {
        sleep(300);
        c.keyPressed(LEFT_SOFT);
    }

    // the title screen's SECENEKLER
    static List menu() {
        ((MenuCanvas) waitFor(MenuCanvas.class)).keyPressed(LEFT_SOFT);
        return (List) waitFor(MainMenu.class);
    }

    // Yeni Oyun on the main menu: level 1 up to its first dialogue
    static StoryCanvas newGame(List menu) {
        select(menu, "Yeni Oyun");
        final StoryCanvas c = game();
        untilDialogue(c, 40);
        return c;
    }

    // the clock passes the level's time limit
    static void timeRunsOut(final StoryCanvas c) {
        // Time is moved on by lowering pausedTotal by the limit plus 1000, with no real wait. The
        // dialogue that follows must come within 5 frames.
        c.pausedTotal -= c.timeLimit + 1000;
        untilDialogue(c, 5);
    }

    static void select(List list, String entry) {
        // The first entry whose text matches exactly is selected. SELECT_COMMAND then goes to the
        // list's listener, as a press of the select key does for an implicit list.
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                command(list, List.SELECT_COMMAND);
                return;
            }
        }
        fail("no entry " + entry);
    }

    static void command(Displayable d, String label) {
        // Matching is exact and case-sensitive, so GERI and Geri are different commands. The first
        // match wins.
        Vector commands = (Vector) call(d, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
                command(d, (Command) commands.elementAt(i));
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }

    static void command(Displayable d, Command c) {
        ((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
    }

    private static Object call(Displayable d, String name) {
        try {
            // The method is looked up on Displayable, where it is declared, so this works for any
            // subclass such as List or Form. Checked failures are rethrown unchecked.
            Method m = Displayable.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(d);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // the text of a Form
    static String text(Displayable d) {
        StringBuffer b = new StringBuffer();
        Form f = (Form) d;
        for (int i = 0; i < f.size(); i++) {
            Item item = f.get(i);
            // Items are joined with no separator: a StringItem gives its text, and any other item
            // gives its label.
            b.append(item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel());
        }
        return b.toString();
    }

    static String waitForText(final String part) {
        waitUntil("a form with \"" + part + "\" shows", new Condition() {
            public boolean holds() { return current() instanceof Form && text(current()).indexOf(part) >= 0; }
        });
        // Returns the whole text once the part appears in it.
        return text(current());
    }
}
