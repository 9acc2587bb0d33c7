import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A fight in the area beside the town, where two fighters come in chapter 1; in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Duel.start();
        Duel.continueFrom(Duel.save(1, 100, "00000", 0));
        Duel.enterDoor(4063);
    }

    @Test
    public void a_combosHitAndBeatAnEnemy() throws Exception
    {
        assertEquals(2, Duel.i("enemiesLeft"));
        int[] before = Duel.ints("gHp").clone();
        // only fresh combos: the first blow to land is a jab
        Duel.until("a jab that lands", () ->
        {
            int n = Duel.nearestFoe();
            if (n < 0 || !Duel.inReach(n) || !Duel.playing()) Duel.fight();
            else if (Duel.i("heroAction") == 0) Duel.key(Duel.SELECT);
            return hurt(before) >= 0;
        }, 30000);
        // fp is 0 after Continue: the jab takes just its power
        int n = hurt(before);
        assertEquals(((byte[]) Duel.get("attackPower"))[0], before[n] - Duel.ints("gHp")[n]);

        // a combo's last blow throws the foe down; down at 0 hp it is beaten
        boolean[] thrown = {false};
        Duel.until("an enemy beaten", () ->
        {
            Duel.fight();
            for (int k = 0; k < Duel.i("gCount"); k++)
            {
                int s = Duel.ints("gState")[k];
                thrown[0] |= (s == 4 || s == 5) && Duel.ints("gHp")[k] == 0;
            }
            return Duel.i("enemiesLeft") < 2;
        }, 60000);
        assertTrue(thrown[0]);
    }

    @Test
    public void b_picksUpWhatABeatenEnemyDrops() throws Exception
    {
        // about one beaten enemy in five drops nothing: fight on until one drops something
        Duel.until("a drop", () -> { if (Duel.i("bubbleItem") == -1) Duel.fight(); return Duel.i("bubbleItem") != -1; }, 90000);
        int item = Duel.i("bubbleItem"), money = Duel.i("gMoney");
        Duel.until("the drop picked up", () ->
        {
            // the drop's place is set just after its item
            int x = Duel.i("bubbleX") - 6, y = Duel.i("bubbleY") - 11;
            if (Duel.i("heroAction") == 0 && Duel.playing())
            {
                if (Math.abs(Duel.i("heroY") - y) > 3) Duel.key(Duel.i("heroY") > y ? Duel.UP : Duel.DOWN);
                else if (Math.abs(Duel.i("heroX") - x) > 4) { Duel.key(Duel.i("heroX") < x ? Duel.RIGHT : Duel.LEFT); Thread.sleep(150); }
            }
            return Duel.i("bubbleItem") == -1;
        }, 20000);
        if (item == 0) assertEquals(money + 10, Duel.i("gMoney"));
        else assertEquals(item, Duel.bytes("items")[0]);
    }

    /** The first enemy whose hp went down, or -1. */
    private static int hurt(int[] before) throws Exception
    {
        for (int k = 0; k < Duel.i("gCount"); k++) if (Duel.ints("gHp")[k] < before[k]) return k;
        return -1;
    }
}
