import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

import testkit.Emulator;

/** Starts DuelNokia headless, presses its keys as a player does and reads the canvas's state. */
final class Duel
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;
    static final int PAUSE = '7', STAR = '*';

    static DuelNokia midlet;
    static DuelCanvas canvas;

    private Duel() {}

    interface Check
    {
        boolean ok() throws Exception;
    }

    /** Starts the MIDlet and waits for its title. */
    static void start() throws Exception
    {
        midlet = (DuelNokia) Emulator.start("DuelNokia");
        canvas = (DuelCanvas) read(midlet, "canvas");
        until("the title", () -> i("winOpen") == 1001, 20000);
    }

    static Object read(Object o, String name) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object get(String name) throws Exception
    {
        return read(canvas, name);
    }

    static int i(String name) throws Exception
    {
        Object v = get(name);
        return v instanceof Character ? (Character) v : ((Number) v).intValue();
    }

    static boolean b(String name) throws Exception
    {
        return (Boolean) get(name);
    }

    static int[] ints(String name) throws Exception
    {
        return (int[]) get(name);
    }

    static byte[] bytes(String name) throws Exception
    {
        return (byte[]) get(name);
    }

    static void until(String what, Check c, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!c.ok())
        {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** A short press and release, then a moment for the canvas to take it. */
    static void key(int code) throws Exception
    {
        Emulator.key(code, 40);
        Thread.sleep(60);
    }

    /** Holds a key down until the check holds, pressing it again now and then as a blow stops the hero. */
    static void hold(int code, String what, Check c, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        try
        {
            for (int n = 0; !c.ok(); n++)
            {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
                if (n % 20 == 0) Emulator.press(code);
                Thread.sleep(20);
            }
        }
        finally
        {
            Emulator.release(code);
        }
        Thread.sleep(60);
    }

    static boolean ended()
    {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** The field is shown and takes keys: no fade, no note. */
    static boolean playing() throws Exception
    {
        return i("winOpen") == 3000 && i("fadeOut") == 0 && i("fadeIn") == 62 && !b("textShowing");
    }

    /** Closes the lines of the running cutscene with select until the field is back. */
    static void playScene() throws Exception
    {
        until("the field after the scene", () ->
        {
            if (b("textShowing") && i("fadeOut") == 0) key(SELECT);
            return i("winOpen") == 3000 && i("fadeOut") == 0 && i("fadeIn") == 62;
        }, 60000);
    }

    /** A save as the shop writes it: chapter, hp, five item slots, no notes paid, money. */
    static String save(int chapter, int hp, String items, int money)
    {
        return "" + (chapter * 1000 + hp) + items + "00000" + (100000 + money);
    }

    /**
     * Leaves a save in the stores, starts the intro and restarts from the pause menu so the title
     * reads the save, then continues: the field of the town.
     */
    static void continueFrom(String save) throws Exception
    {
        RecordStorage.saveRecord("duelsave.dat", save);
        RecordStorage.saveRecord("duelCheck", "1");
        key(SELECT);
        until("the intro", () -> i("winOpen") == 4000 && i("fadeIn") == 62, 10000);
        restartAndContinue();
    }

    /** Pause menu, restart, then Continue on the title's menu. */
    static void restartAndContinue() throws Exception
    {
        key(PAUSE);
        until("the pause menu", () -> b("paused"), 5000);
        choose(1);
        until("the title with its menu", () -> i("winOpen") == 1001 && b("hasSave"), 10000);
        until("continue chosen", () -> { if (i("nMenu") != 1) key(DOWN); return i("nMenu") == 1; }, 5000);
        key(SELECT);
        until("the town", () -> playing() && i("nLevel") == 409, 10000);
    }

    /** Picks an entry of the pause menu. */
    static void choose(int entry) throws Exception
    {
        until("entry " + entry, () -> { if (i("nMenu") != entry) key(i("nMenu") < entry ? DOWN : UP); return i("nMenu") == entry; }, 5000);
        key(SELECT);
    }

    static int objectX(int code) throws Exception
    {
        char[] codes = (char[]) get("tCode");
        for (int n = 0; n < codes.length; n++) if (codes[n] == code) return ((char[]) get("tX"))[n];
        throw new AssertionError("no object " + code + " on " + i("nLevel"));
    }

    /** Walks on the lower part of the street to below the door, then up into it, and waits for what it opens. */
    static void enterDoor(int code) throws Exception
    {
        int x = objectX(code);
        if (i("heroY") < 60) hold(DOWN, "the lower street", () -> i("heroY") >= 60, 3000);
        walkTo(x + 4);
        hold(UP, "the door", () -> i("fadeOut") > 0, 3000);
        until("the next area", () -> i("fadeOut") == 0 && i("fadeIn") == 62, 10000);
    }

    /** Walks until the hero's feet (heroX + 4) are near x. */
    static void walkTo(int x) throws Exception
    {
        if (i("heroX") + 4 < x - 2) hold(RIGHT, "x " + x, () -> i("heroX") + 4 >= x - 2, 20000);
        else if (i("heroX") + 4 > x + 2) hold(LEFT, "x " + x, () -> i("heroX") + 4 <= x + 2, 20000);
    }

    /** The nearest enemy or boss on the field, or -1. */
    static int nearestFoe() throws Exception
    {
        int[] code = ints("gCode"), x = ints("gX");
        int best = -1;
        for (int n = 0; n < i("gCount"); n++)
        {
            int h = code[n] / 100;
            if (code[n] > 0 && (h >= 1 && h <= 6 || h >= 30 && h <= 39)
                    && (best < 0 || Math.abs(x[n] - i("heroX")) < Math.abs(x[best] - i("heroX")))) best = n;
        }
        return best;
    }

    /** The nearest foe stands where the hero's blow lands. */
    static boolean inReach(int n) throws Exception
    {
        int x = ints("gX")[n], hx = i("heroX");
        return Math.abs(ints("gY")[n] - i("heroY")) < 4 && (b("heroFacingRight") ? x >= hx - 1 && x <= hx + 17 : x >= hx - 17 && x <= hx + 1);
    }

    /**
     * One move of a plain fighter: line up with the nearest foe, face it and strike. Select beside
     * a bystander shows their note instead: the next select closes it.
     */
    static void fight() throws Exception
    {
        if (i("winOpen") != 3000 || i("fadeOut") > 0 || i("fadeIn") != 62) { Thread.sleep(40); return; }
        if (b("textShowing")) { key(SELECT); return; }
        int n = nearestFoe(), act = i("heroAction");
        if (n < 0 || act == 3 || act == 4 || act == 5 || act >= 100 && !inReach(n)) { Thread.sleep(40); return; }
        int dx = ints("gX")[n] - i("heroX"), dy = ints("gY")[n] - i("heroY");
        if (inReach(n)) key(SELECT);
        else if (Math.abs(dy) >= 4) key(dy < 0 ? UP : DOWN);
        else
        {
            // two presses within 200 ms would start a run
            Emulator.key(dx > 0 ? RIGHT : LEFT, Math.abs(dx) < 24 ? 40 : 150);
            Thread.sleep(220);
        }
    }

    /** Fights on, or below 40 hp uses the first item at hand from the item menu. */
    static void fightOrHeal() throws Exception
    {
        byte[] items = bytes("items");
        int slot = 0;
        while (slot < 5 && items[slot] == 0) slot++;
        if (i("hp") >= 40 || slot == 5 || i("heroAction") != 0 || !playing()) { fight(); return; }
        key(SOFT1);
        for (int n = 0; n < 5 && b("itemMenu") && i("nMenu") != slot; n++) key(RIGHT);
        if (b("itemMenu")) key(SELECT);
        if (b("itemMenu")) key(SOFT1);
    }
}
