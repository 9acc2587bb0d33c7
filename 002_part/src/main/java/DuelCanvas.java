/*
 * Runs a side-scrolling brawler in a 128x128 area drawn inside a full-screen canvas. A thread
 * started in showNotify calls updateGame and then repaints on each tick, and winOpen picks what is
 * updated and drawn: title (1000/1001), shop (2000), play (3000) or a scripted scene (4000).
 * Screen changes go through fadeOut: moveMap waits for the fade to finish, loads nextLevel with
 * setMap, then either spawns the chapter's actors or starts the scene in sceneId. Actors live in
 * parallel slot arrays (gCode, gX, gState and so on), driven by the same
 * frameTable/delayTable/comboTable move data as the hero. Key callbacks change the same fields the
 * loop reads, and saves and the sound setting go through RecordStorage as strings.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One object serves as both the canvas, which takes keys and paints, and the Runnable, which is
 * the game loop that showNotify starts on a new thread.
 */
public class DuelCanvas extends FullCanvas implements Runnable {
    /**
     * Random source for enemy combo picks in startEnemyAttack and for drops in setBubble.
     * nextInt() can be negative, so callers take Math.abs of a remainder or compare it against
     * thresholds that allow negative values.
     */
    private Random rng;
    private DuelNokia midlet = null;
    /**
     * Loop flag. hideNotify clears it, which makes run() leave its while loop, and showNotify sets
     * it again before it starts a new thread.
     */
    private boolean running = true;
    /** The game loop thread; an older loop still running ends at its next check. */
    private volatile Thread loop;
    /**
     * Set by updateHeroMotion when the hero has finished his death blink outside chapter 8. While
     * it holds, run() stops calling updateGame, paint adds the caption, and keyPressed waits a
     * second before it returns to the title.
     */
    private boolean gameOver = false;
    /**
     * Pause flag, set by key 7 or by hideNotify. paint then draws the pause box, and keyPressed
     * sends up, down and fire to the four-entry pause menu indexed by nMenu.
     */
    private boolean paused = false;
    private long gameOverTime;
    /**
     * Shared menu cursor: 0-1 on the title when a save exists, 0-4 over the item slots while
     * itemMenu is open, and 0-3 in the pause box. hideNotify resets it to 0.
     */
    private int nMenu;
    /**
     * 1 starts a new game with the opening scene; 2 continues from the saved record. See
     * startGame.
     */
    private int startMode;
    /**
     * Fade-in counter. moveMap sets it to 60, and updateGame subtracts 2 per update until it
     * reaches -2, where it jumps to 62, so a fade-in takes 31 updates. Game logic and the shop
     * text run only at 62. paint covers the area with eight black bands fadeIn pixels tall and 16
     * px apart, so the picture stays hidden until the value drops below 16.
     */
    private int fadeIn;
    /**
     * Fade-out counter. 0 means idle, and setting 2 starts a transition. moveMap adds 2 per update
     * and switches screens at 20, nine updates later. While the value is above 1, paint draws only
     * the growing black bands and returns.
     */
    private int fadeOut;
    /**
     * Set when the chapter 8 boss is beaten. The ending scene and the last credit line choose
     * their text from it.
     */
    private boolean gameClear = false;
    /**
     * Screen mode, read by paint, updateGame and both key handlers: 1000 is the title before its
     * first paint, 1001 the title taking keys, 2000 the shop, 3000 play, and 4000 a scripted
     * scene.
     */
    private int winOpen;
    /**
     * Mode that moveMap copies into winOpen when a fade-out completes.
     */
    private int nextWin;
    private int idleState;
    /**
     * Hero position in map pixels. The screen x is heroX + mapX; y already includes the 24-pixel
     * bar at the top of the area.
     */
    private int heroX;
    private int heroY;
    /**
     * Hero sprite tile. 7-10 are striking frames that can hit, 11 and 12 the hit reactions, 14
     * lying down and 0 blank. Negative values come from frameTable: -1 is the link step, -2 the
     * branch step and -3 the end of an attack, and all three are drawn as tile 6.
     */
    private int heroFrame;
    private int heroStep;
    /**
     * Hero action: 0 idle, 1 walk, 2 talking bob, 3 light hit, 4 and 5 knockdowns, 11 run, -1 a
     * frozen pose set by scenes. Values of 100 and above are attacks; the units digit is the move
     * number, so 102 plays move 2.
     */
    private int heroAction;
    /**
     * Pixels added to heroX each play update. The move handlers set it, and keyReleased or a hit
     * clears it.
     */
    private int heroDx;
    private int heroDy;
    /**
     * One-based row of comboTable that the hero's current chain runs in.
     */
    private byte comboChain;
    /**
     * Index in that row of the entry after the current move. The heavy-hit test reads the entry at
     * this index, so the move just before a -1 is the one that knocks down.
     */
    private byte comboStep;
    /**
     * Damage of the current strike: attackPower of the move plus fp / 8, fixed when a striking
     * frame appears.
     */
    private byte heroDamage;
    /**
     * Health, 0-100. The HUD draws 40 * hp / 100 pixels of the 40-pixel bar.
     */
    private byte hp;
    /**
     * Power, 0-32. It is drawn as a bar fp pixels wide, rises by 1 per hit landed, falls by 2 per
     * hit taken, and adds fp / 8 (up to 4) to hero damage.
     */
    private byte fp;
    /**
     * Time of the hero's last animation step. updateHeroMotion and updateHeroAttack share it with
     * heroDelay, the wait before the next step.
     */
    private long heroTimer;
    private long heroDelay;
    /**
     * Time of the last walk start or attack press. A left or right press within 200 ms of it
     * becomes a run.
     */
    private long lastInputTime;
    private boolean heroFacingRight;
    /**
     * Five inventory slots. 0 is empty; any other value is an item number, the index into
     * itemValue, itemEffect and itemPrice plus 1.
     */
    private byte[] items = new byte[5];
    /**
     * One-time flags for the 500-money notes in firePressed. The save record stores them too.
     */
    private byte[] item_check = new byte[5];
    /**
     * Money, shown as five digits. Pickups stop at 99999.
     */
    private int gMoney;
    /**
     * Drop left by a removed actor: -1 none, 0 money, 1-8 an item number. It vanishes 30 s after
     * fTimer.
     */
    private int bubbleItem;
    private int bubbleX;
    private int bubbleY;
    /**
     * Drop time, used for the 30 s expiry. Scene 11 also uses it as its 10 s credit timer.
     */
    private long fTimer;
    /**
     * Actor code per slot. The hundreds give the type: 1-11 and 30-39 get enemy AI, and 12-29 can
     * be talked to. The last two digits are the sprite base, which picks the sheet and the row. 0
     * marks an empty or removed slot, which updates and drawing skip.
     */
    private int[] gCode = new int[10];
    /**
     * Per-update movement of each actor. moveEnemy applies it outside scene mode.
     */
    private byte[] gDx = new byte[10];
    private byte[] gDy = new byte[10];
    /**
     * One-based comboTable row of the actor's current chain; 0 when it plays a single strike.
     */
    private byte[] gChain = new byte[10];
    /**
     * Sprite frame per actor, with the same meanings as heroFrame. Negative values are drawn as
     * frame 6.
     */
    private byte[] gFrame = new byte[10];
    /**
     * Animation step per actor. A cycle sets it to -1 so the following increment restarts it at 0.
     */
    private byte[] gStep = new byte[10];
    /**
     * Number of slots in use. Actor loops stop here, and scenes set it directly.
     */
    private byte gCount;
    /**
     * Index of the actor's next chain entry. nextEnemyCombo advances it.
     */
    private int[] gComboStep = new int[10];
    private int[] gX = new int[10];
    private int[] gY = new int[10];
    /**
     * Actor state: -1 frozen by a scene, 0 idle, 1 walk, 2 talk, 3 light hit, 4 and 5 knockdown,
     * 11 chase, 100-109 attack (100 + move), 202 and 203 closing in. moveEnemy animates states
     * below 100 and from 200 up; updateEnemyAttack handles 100-199.
     */
    private int[] gState = new int[10];
    /**
     * DirectGraphics transform used when drawing the actor: FLIP_HORIZONTAL when it faces right, 0
     * otherwise.
     */
    private int[] gAnim = new int[10];
    private long[] gDelay = new long[10];
    private long[] gTimer = new long[10];
    private boolean[] gFacingRight = new boolean[10];
    /**
     * Hit points, set by spawnEnemies for boss and wave entries. A knockdown that finds 0 removes
     * the actor.
     */
    private int[] gHp = new int[10];
    private int[] gReserve = new int[10];
    /**
     * Damage of the actor's current strike, computed in updateEnemyAttack.
     */
    private byte[] gDamage = new byte[10];
    /**
     * True from a striking step of a hero move until that step lands. Each striking step re-arms
     * it, so a move with two striking frames can land twice, but one step damages at most one
     * actor.
     */
    private boolean heroHitActive = false;
    /**
     * Horizontal scroll: a map point is drawn at its x plus mapX. It stays between 128 - mapWidth
     * and 0.
     */
    private int mapX;
    /**
     * Map width in pixels: the first byte of the map file times 16.
     */
    private int mapWidth;
    /**
     * Number of the loaded map. The resource is /data/ followed by the number, and number % 100
     * picks the tile set.
     */
    private int nLevel;
    /**
     * Map that the next completed fade-out loads. 420 opens the shop instead.
     */
    private int nextLevel;
    /**
     * Table code that setMap searches for to place the hero after loading. A door sets it to its
     * own code.
     */
    private int entryCode;
    /**
     * Map to reload when the hero leaves the shop.
     */
    private int returnLevel;
    /**
     * Three rows of tile indices, one byte per 16-pixel column.
     */
    private byte[][] mapData = null;
    /**
     * Object table from the map file: pixel position and code for each entry. Codes below 4000 are
     * actors (see spawnEnemies); codes 4000-4999 are doors and arrival points.
     */
    private char[] tX;
    private char[] tY;
    private char[] tCode;
    /**
     * Number of table entries, read from the map file as a signed byte.
     */
    private byte nTable;
    /**
     * Map width in tiles; draw_Map_Background and draw_Map_Front clamp against it.
     */
    private byte wLevel;
    private byte mapRows;
    /**
     * Ten floating damage digits: map position, digit value, and a phase in sState (0 free, 1-6
     * drifting right, 7-12 drifting left).
     */
    private char[] sX = new char[10];
    private char[] sY = new char[10];
    private char[] sDigit = new char[10];
    private byte[] sState = new byte[10];
    /**
     * Time of each digit's last phase change. Phases advance every 50 ms.
     */
    private long[] sTimer = new long[10];
    /**
     * Step in the current title or scene script. Each script case sets the next value.
     */
    private byte sceneStep;
    /**
     * Title background offset. It runs from -32 up to -2 in steps of 2 and then wraps, so the ten
     * 16-pixel columns always cover the width.
     */
    private byte titleScroll;
    /**
     * Time of the last scene step; updateScene runs the script at most every 100 ms. The title
     * uses it for its 5 s wait.
     */
    private long sceneTimer;
    /**
     * Whether the hero's current strike knocks down (state 4 or 5) instead of landing a light hit.
     */
    private boolean heavyHit = false;
    /**
     * True while the item bar has focus. paint and updateGame treat it like a pause.
     */
    private boolean itemMenu;
    /**
     * Set once the credits start. From then on only soft key 2 is handled, and it ends the MIDlet.
     */
    private boolean exitOnly = false;
    /**
     * Base damage per move number (action % 10), from 1 to 3.
     */
    private static final byte[] attackPower = {1, 1, 2, 2, 2, 2, 3, 3, 3, 3};
    /**
     * Tile set 1-4 for each map, indexed by map number % 100 - 1, so map numbers end in 01-19. For
     * example, 413 reads entry 12, which is 1, so /data/s1 is loaded.
     */
    private static final byte[] mapTileset = {1, 1, 2, 1, 1, 3, 1, 1, 4, 1, 2, 3, 1, 2, 1, 1, 1, 3, 2};
    /**
     * hp gained per item index (item number - 1).
     */
    private static final byte[] itemValue = {10, 20, 30, 50, 0, 0, 20, 100};
    /**
     * fp gained per item index.
     */
    private static final byte[] itemEffect = {0, 0, 0, 0, 8, 16, 8, 32};
    /**
     * Price per item index. The char type keeps 100 and 200 positive.
     */
    private static final char[] itemPrice = {20, 40, 60, 100, 40, 80, 80, 200};
    /**
     * Names for the shop list, indexed through item_str.
     */
    private static final String[] item_name = {"", "",
            "", "", "",
            "", "",
            "", "", ""};
    /**
     * Shop variant 0-2: the units digit of the door code that opened the shop.
     */
    private byte iRow;
    /**
     * Music per scene, indexed by sceneId - 1. The value is stored as musicTrack, and the player
     * index is one less.
     */
    private static final byte[] sceneMusic = {1, 1, 1, 1, 2, 2, 2, 3, 3, 4, 1, 4, 2, 2, 2, 3, 3};
    /**
     * For each shop variant, the eight rows of the shop list as item_name indices. The first six
     * are also the item indices sold at cursor 0-5; rows 6 and 7 are the save and leave entries
     * handled in firePressed.
     */
    private static final byte[][] item_str = {{0, 1, 2, 3, 4, 5, 8, 9}, {1, 2, 3, 4, 5, 6, 8, 9}, {2, 3, 4, 5, 6, 7, 8, 9}};
    /**
     * Shop cursor 0-7, wrapping at both ends: 0-5 buy, 6 save, 7 leave.
     */
    private byte shopCursor;
    /**
     * Sprite base per actor type (index type - 1); spawnEnemies adds it to the type's hundreds.
     * Bases 2-5 pick attack-sheet rows, 6-9 kick-sheet rows, and 10 and up monster-sheet pairs.
     */
    private static final byte[] enemyFrameBase = {2, 3, 4, 5, 6, 7, 2, 2, 2, 2, 2,
            10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 2, 3, 4, 5, 6, 7, 8, 9,
            8, 9, 8, 9, 8, 9, 8, 9, 8, 9};
    /**
     * Starting hit points for types 1-6, the codes below 700.
     */
    private static final byte[] enemyHp = {6, 8, 10, 12, 14, 16};
    /**
     * Starting hit points for boss types 30-39 (index type - 30).
     */
    private static final int[] bossHp = {12, 14, 16, 18, 20, 22, 24, 26, 28, 30};
    /**
     * Two chains (comboTable rows) per type. An attacker of type 3-11 picks one at random when it
     * starts a combo.
     */
    private static final byte[][] enemyCombos = {{1, 2}, {1, 2}, {1, 5}, {2, 5}, {5, 6}, {6, 8}, {1, 2}, {1, 2},
            {1, 2}, {1, 2}, {1, 2}};
    /**
     * Four chains per boss type, one picked at random when a boss starts a combo from state 202.
     */
    private static final byte[][] bossCombos = {{1, 2, 5, 7}, {1, 2, 5, 7}, {2, 3, 6, 7}, {2, 3, 6, 7}, {3, 4, 7, 8},
            {3, 4, 7, 8}, {4, 6, 7, 8}, {4, 6, 7, 8}, {4, 6, 7, 8}, {4, 6, 7, 8}};
    /**
     * Frame sequence for each move 0-9. Positive entries are tiles, with 7-10 striking. -1 opens
     * the link to the next move, -2 the branch window, and -3 ends the move.
     */
    private static final byte[][] frameTable = {{5, 7, 5, -1, -2, -3, -3, -3}, {5, 8, 5, -1, -2, -3, -3, -3},
            {5, 9, 9, 5, -1, -2, -3, -3}, {5, 7, 8, 5, -1, -2, -3, -3}, {5, 10, 5, -1, -2, -3, -3, -3},
            {5, 9, 5, -1, -2, -3, -3, -3}, {5, 6, 6, 9, 10, 5, -1, -3}, {5, 8, 9, 5, -1, -2, -3, -3},
            {5, 6, 6, 9, 10, 5, -1, -3}, {5, 6, 6, 6, 9, 5, -1, -3}};
    /**
     * Milliseconds to hold each frameTable step, in the same shape. The 250 ms entries give the
     * link and branch windows their length.
     */
    private static final int[][] delayTable = {{60, 100, 60, 250, 250, 0, 0, 0}, {60, 100, 60, 250, 250, 0, 0, 0},
            {60, 100, 100, 60, 250, 250, 0, 0}, {60, 100, 100, 60, 250, 250, 0, 0}, {60, 100, 60, 250, 250, 0, 0, 0},
            {60, 100, 60, 250, 250, 0, 0, 0}, {60, 60, 80, 80, 100, 60, 250, 0}, {60, 100, 100, 60, 250, 250, 0, 0},
            {60, 60, 80, 80, 200, 200, 250, 0}, {60, 60, 60, 60, 100, 60, 250, 0}};
    /**
     * Chains of moves. Each row lists move numbers, and -1 ends the chain. Entries 22 and 35 carry
     * a chain number in their tens digit: pressing fire during a -2 frame branches to that row (22
     * to row 2, 35 to row 3). Played without the branch, they act as moves 2 and 5.
     */
    private static final byte[][] comboTable = {{0, 1, 22, -1, 0, 0, 0, 0}, {3, 4, 35, -1, 0, 0, 0, 0},
            {6, 7, -1, 0, 0, 0, 0, 0}, {8, 9, -1, 0, 0, 0, 0, 0}, {2, 5, -1, 0, 0, 0, 0, 0},
            {1, 3, -1, 0, 0, 0, 0, 0}, {4, 6, -1, 0, 0, 0, 0, 0}, {7, 9, -1, 0, 0, 0, 0, 0}};
    /**
     * Story chapter 0-8. It decides which table entries spawn and which doors start scenes.
     */
    private int chapter;
    /**
     * Whether the title offers a continue, read from the duelCheck record.
     */
    private boolean hasSave;
    /**
     * Buffer for the packed resource files, dropped after each one is cut into images.
     */
    private byte[] data1 = null;
    /**
     * Scene lines, read by setEnemyScene. Lines are separated by '-' bytes.
     */
    private byte[] dialog = null;
    /**
     * Note texts, read by showNote in the same format as dialog.
     */
    private byte[] notes = null;
    /**
     * Five looping MIDI players for /data/m1 to /data/m5. A slot stays null if creating it failed.
     */
    private Player[] play = new Player[5];
    private boolean sound;
    /**
     * Number (player index + 1) of the music moveMap chose last. It is compared so the same track
     * is not restarted.
     */
    private byte musicTrack;
    /**
     * Index of the player that plays now, or would if sound were on. It is stopped before another
     * starts.
     */
    private int song;
    /**
     * Floor strip built in the constructor, 64 px wide and drawn twice to fill 128 px.
     */
    private Image imgTile;
    private Image imgMap;
    private Image imgTitle;
    private SpriteSheet imgPlayer;
    private SpriteSheet imgAttack;
    private SpriteSheet imgKick;
    private SpriteSheet imgMonster;
    /**
     * Tile sheet of the loaded map. setMap replaces it, and so does opening the shop.
     */
    private SpriteSheet imgTiles;
    private SpriteSheet imgStripFont;
    private SpriteSheet imgItem;
    private SpriteSheet imgNumFont;
    private SpriteSheet imgCursor;
    private SpriteSheet imgFont_thai;
    private Image imgHColor;
    private Image imgBColor;
    private Image imgScene2;
    /**
     * Script that updateScene runs, 1-17.
     */
    private byte sceneId;
    /**
     * A text line is on screen. In play, this stops movement and enemy updates until the line is
     * closed.
     */
    private boolean textShowing = false;
    /**
     * Set when the player closes a scene line. Most scene steps wait for it.
     */
    private boolean textDone = false;
    private String text;
    /**
     * Typewriter state: textPos of the textLength characters are drawn, one more per update.
     */
    private int textLength;
    private int textPos;
    /**
     * Slot order for drawing, sorted by gY each frame.
     */
    private byte[] drawOrder = new byte[10];
    private int swapTemp;
    private int frameIndex;
    /**
     * Set whenever HUD values change; draw_Status clears it.
     */
    private boolean hudDirty;
    /**
     * Set by spawnEnemies when a boss entry spawned. When enemiesLeft reaches 0, a matching boss
     * stage starts its scene.
     */
    private boolean bossStage;
    /**
     * Set by spawnEnemies when a wave entry spawned. When enemiesLeft reaches 0, the wave
     * respawns.
     */
    private boolean waveStage;
    /**
     * Remaining boss and wave actors. It drops by one when moveEnemy removes one.
     */
    private int enemiesLeft;
    /**
     * Parallel tables: a boss stage cleared in chapter bossChapter[i] on the map ending in
     * bossMap[i] plays scene bossScene[i]. For example, chapter 2 on a map ending in 06 plays
     * scene 4.
     */
    private static final byte[] bossChapter = {0, 1, 2, 4, 6, 7, 8};
    private static final byte[] bossMap = {13, 14, 6, 18, 9, 19, 19};
    private static final byte[] bossScene = {2, 3, 4, 7, 8, 12, 10};
    /**
     * The actor's striking frame can still land; a hit clears it.
     */
    private boolean[] gAttackActive = new boolean[10];
    /**
     * Whether the actor's current strike knocks the hero down.
     */
    private boolean[] gAttackHeavy = new boolean[10];
    /**
     * Single strikes (kind 1) started by any actor, counted together. An attacker in state 203
     * starts a combo instead once the count reaches 3, and resets it.
     */
    private int attackCount;
    private int[] gItem = new int[10];
    /**
     * Slot allowed to strike from states 202 and 203. -1 lets updatePlay pick the first idle
     * actor.
     */
    private int enemyScript;
    /**
     * Time of the last loop tick. The next tick needs more than 30 ms to have passed.
     */
    private long frameTime;
    /**
     * True while setMap reads a map; the loop then skips updates and painting.
     */
    private boolean loading;
    /**
     * Tile numbers of the 4x3 picture in the shop, by row then column.
     */
    private static final byte[][] shopTiles = {{1, 2, 3, 4}, {5, 6, 7, 8}, {9, 10, 11, 12}};
    /**
     * Guards save_save against running twice at once.
     */
    private boolean saving;
    /**
     * Shows the save confirmation until the shop cursor moves.
     */
    private boolean saved;
    /**
     * Credit page 0-9 in the ending scene; -1 before the first page.
     */
    private int creditIndex;
    /**
     * Advance in pixels per glyph of the bitmap font, indexed by glyph - 1. Every entry is 5.
     */
    private static final byte[] nThai = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    /**
     * Credit pages by creditIndex 0-8, each a role line drawn above a name line.
     */
    private static final String[] creditRoles = {"",
            "", "",
            "", "", "",
            "", "", ""};
    private static final String[] creditNames = {"",
            "Anan Sample",
            "Boon Sample",
            "Chai Example",
            "Dee Placeholder",
            "Ekk Demo",
            "Fah Mock", "",
            "Example Studio."};

    /**
     * Loads all resources in a fixed order: floor strip, packed sprite files, font, music and
     * text, then reset. reset comes last because it starts play[0] and loads the first map.
     */
    public DuelCanvas(DuelNokia midlet) {
        this.midlet = midlet;
        rng = new Random();
        // Builds the floor strip from horizontal bands in two colors. The rows with no fill stay
        // as the mutable image's initial pixels.
        imgTile = Image.createImage(64, 32);
        Graphics graphics = imgTile.getGraphics();
        graphics.setColor(168, 159, 146);
        graphics.fillRect(0, 0, 64, 1);
        graphics.fillRect(0, 2, 64, 1);
        graphics.fillRect(0, 20, 64, 1);
        graphics.fillRect(0, 23, 64, 2);
        graphics.fillRect(0, 26, 64, 6);
        graphics.setColor(194, 179, 159);
        graphics.fillRect(0, 1, 64, 1);
        graphics.fillRect(0, 3, 64, 17);
        graphics.fillRect(0, 21, 64, 2);
        graphics.fillRect(0, 25, 64, 1);
        // A missing title image leaves imgTitle null.
        try {
            imgTitle = Image.createImage("/data/bo");
        } catch (Exception e) {
        }
        data1 = read("/data/data1");
        // Each image is decoded from an (offset, length) range of the packed file, and the ranges
        // follow one another: 0+195 = 195, 195+1031 = 1226, 1226+243 = 1469, 1469+287 = 1756,
        // 1756+442 = 2198. Changing the resource means changing these numbers together.
        imgMap = Image.createImage(data1, 0, 195);
        imgPlayer = new SpriteSheet(data1, 195, 1031, 14, 1);
        imgNumFont = new SpriteSheet(data1, 1226, 243, 10, 1);
        imgStripFont = new SpriteSheet(data1, 1469, 287, 3, 1);
        imgItem = new SpriteSheet(data1, 1756, 442, 10, 1);
        imgCursor = new SpriteSheet(data1, 2198, 320, 3, 1);
        data1 = null;
        data1 = read("/data/data2");
        // data2 ranges: 0+2770 = 2770, 2770+2428 = 5198.
        imgAttack = new SpriteSheet(data1, 0, 2770, 13, 4);
        imgKick = new SpriteSheet(data1, 2770, 2428, 13, 4);
        imgMonster = new SpriteSheet(data1, 5198, 1510, 20, 1);
        data1 = null;
        data1 = read("/data/data3");
        // data3 ranges: 0+1088 = 1088, 1088+310 = 1398.
        imgHColor = Image.createImage(data1, 0, 1088);
        imgBColor = Image.createImage(data1, 1088, 310);
        imgScene2 = Image.createImage(data1, 1398, 270);
        data1 = null;
        data1 = read("/data/data4");
        // The font sheet is read from its own resource, not from the packed buffer.
        imgFont_thai = new SpriteSheet("/data/fo", 32, 7);
        for (int i = 0; i < 5; i++) {
            try {
                // setLoopCount(-1) repeats a track until it is stopped. A failure is printed and
                // leaves the slot null; the later calls on players are inside try blocks that
                // catch Exception.
                play[i] = Manager.createPlayer(getClass().getResourceAsStream("/data/m" + (i + 1)), "audio/midi");
                play[i].setLoopCount(-1);
            } catch (Exception e) {
                System.out.println("error" + e.getMessage());
            }
        }
        // read returns null when a resource is missing. setEnemyScene and showNote then show "?".
        notes = read("/data/n");
        dialog = read("/data/a");
        reset();
    }

    /**
     * Returns to the title. It loads map 410 as the background, places the hero off screen at x
     * -20 for the walk-in, zeroes money, reads the save marker and sound setting, and restarts the
     * title music.
     */
    private void reset() {
        setMap(410);
        heroFacingRight = false;
        heroAction = 0;
        heroX = -20;
        heroY = 76;
        sceneStep = 1;
        winOpen = 1000;
        nMenu = 0;
        gMoney = 0;
        // save_save writes "1" to duelCheck, so any value other than 2 counts as an existing save.
        if (Integer.parseInt(RecordStorage.loadRecord("duelCheck", "2")) != 2) {
            hasSave = true;
        } else {
            hasSave = false;
        }
        // The pause menu writes "2" for sound on and "1" for off.
        if (Integer.parseInt(RecordStorage.loadRecord("duels", "2")) == 2) {
            sound = true;
        } else {
            sound = false;
        }
        idleState = 0;
        gameOver = false;
        gameClear = false;
        if (sound) {
            try {
                // The previous song's player is stopped before track 0 starts; song and musicTrack
                // are reset whether sound is on or not.
                play[song].stop();
                play[0].start();
            } catch (Exception e) {
            }
        }
        song = 0;
        musicTrack = 0;
    }

    /**
     * Starts play from the title after fire is pressed. fadeOut 2 begins the transition that
     * moveMap completes.
     */
    private void startGame(int mode) {
        startMode = mode;
        fadeOut = 2;
        // Clears all ten actor codes and digit effects, so nothing from the title map carries
        // over.
        for (int i = 0; i < 10; i++) {
            gCode[i] = 0;
            gDx[i] = 0;
            gDy[i] = 0;
            sState[i] = 0;
        }
        if (sound) {
            try {
                play[0].stop();
            } catch (Exception e) {
            }
        }
        // New game: the fade ends on map 413 in scene mode with scene 1 and chapter 0. Money gets
        // 100 on top of what the title left (see the star key in keyPressed), with hp 100, fp 10
        // and item 1 in the first slot.
        if (startMode == 1) {
            sceneId = 1;
            sceneStep = 0;
            chapter = 0;
            nextLevel = 413;
            nextWin = 4000;
            gMoney += 100;
            for (int i = 0; i < 5; i++) {
                items[i] = 0;
                item_check[i] = 0;
            }
            hp = 100;
            fp = 10;
            items[0] = 1;
            return;
        }
        // Continue restores chapter, hp, items, flags and money, then lands in play on map 409 at
        // the arrival point with code 4095.
        save_load();
        // Setting winOpen to 3000 at once takes key handling out of the title branch while the
        // fade runs.
        winOpen = 3000;
        nextLevel = 409;
        nextWin = 3000;
        entryCode = 4095;
        heroAction = 0;
        heroFacingRight = false;
        imgPlayer.transform = 0;
        // fp is not part of the save record, so it starts at 0.
        fp = 0;
    }

    /**
     * Draws the play or scene view: HUD bars (play only), floor and map, actors and hero in depth
     * order, the drop, floating digits and captions.
     */
    private void draw_Control(Graphics g) {
        if (winOpen == 3000) {
            draw_Status(g);
        }
        g.setClip(0, 0, 128, 128);
        // The floor strip covers y 72-103, under the three tile rows that start at y 24.
        g.drawImage(imgTile, 0, 72, 0);
        g.drawImage(imgTile, 64, 72, 0);
        // These three maps get a colored band behind the last tile row here, and the front strip
        // after the actors.
        if (nLevel == 402 || nLevel == 407 || nLevel == 411) {
            g.setColor(92, 190, 226);
            g.fillRect(0, 56, 128, 16);
        }
        draw_Map_Background(g);
        // Map 403 gets one floor-colored square at map x 32, painted over its tiles.
        if (nLevel == 403) {
            g.setClip(0, 0, 128, 128);
            g.setColor(194, 179, 159);
            g.fillRect(32 + mapX, 56, 16, 16);
        }
        // Starts from slot order before the sort below.
        for (int i = 0; i < gCount; i++) {
            drawOrder[i] = (byte) i;
        }
        // sort actors by y so the lower ones are drawn in front
        for (int i = 0; i < gCount; i++) {
            for (int j = 0; j < gCount - 1; j++) {
                if (gY[drawOrder[j]] > gY[drawOrder[j + 1]]) {
                    swapTemp = drawOrder[j];
                    drawOrder[j] = drawOrder[j + 1];
                    drawOrder[j + 1] = (byte) swapTemp;
                }
            }
        }
        // The drop is drawn before the actors, at its map position shifted by mapX. The tile is
        // the item number + 1, so money shows as tile 1.
        if (bubbleItem != -1) {
            imgItem.drawTile(g, bubbleX + mapX, bubbleY, bubbleItem + 1, false);
        }
        // Two passes split actors by the hero's y. Pass 0 draws those at or above heroY and then
        // the hero; pass 1 draws the rest, so actors lower on screen overlap him.
        for (int pass = 0; pass < 2; pass++) {
            for (int j = 0; j < gCount; j++) {
                int n = drawOrder[j];
                // Empty slots and blank frame 0 are skipped, which is how defeated or blinking
                // actors disappear.
                if (gCode[n] > 0 && gFrame[n] != 0
                        && (gY[n] <= heroY && pass == 0 || gY[n] > heroY && pass == 1)) {
                    if (gFrame[n] < 0) {
                        frameIndex = 6;
                    } else {
                        frameIndex = gFrame[n];
                    }
                    // The last two code digits choose the sheet: below 6 the attack sheet, 6-9 the
                    // kick sheet, 10 and up the monster sheet.
                    if (gCode[n] % 100 < 6) {
                        imgAttack.transform = gAnim[n];
                        if (!gFacingRight[n]) {
                            // Each base owns a block of 13 tiles. Facing left uses frameIndex - 1
                            // within the block; facing right uses the mirrored 14 - (frameIndex -
                            // 1). For example, base 3 at frame 7 gives 6 + 13 = 19 facing left and
                            // 8 + 13 = 21 facing right.
                            imgAttack.drawTile(g, gX[n] + mapX, gY[n], frameIndex - 1 + (gCode[n] % 100 - 2) * 13, false);
                        } else {
                            imgAttack.drawTile(g, gX[n] + mapX, gY[n], 14 - (frameIndex - 1) + (gCode[n] % 100 - 2) * 13,
                                    false);
                        }
                    } else if (gCode[n] % 100 < 10) {
                        // Same layout as the attack sheet, with blocks counted from base 6: base 7
                        // at frame 5 gives tile 4 + 13 = 17 facing left.
                        imgKick.transform = gAnim[n];
                        if (!gFacingRight[n]) {
                            imgKick.drawTile(g, gX[n] + mapX, gY[n], frameIndex - 1 + (gCode[n] % 100 - 6) * 13, false);
                        } else {
                            imgKick.drawTile(g, gX[n] + mapX, gY[n], 14 - (frameIndex - 1) + (gCode[n] % 100 - 6) * 13,
                                    false);
                        }
                    } else {
                        imgMonster.transform = gAnim[n];
                        if (!gFacingRight[n]) {
                            // Monster sheet: two tiles per base, counted from base 10. Facing
                            // right reverses the whole index with 21 minus it. For example, base
                            // 12 at frame 1 gives 1 + 4 = 5 facing left and 16 facing right.
                            imgMonster.drawTile(g, gX[n] + mapX, gY[n], frameIndex + (gCode[n] % 100 - 10) * 2, false);
                        } else {
                            imgMonster.drawTile(g, gX[n] + mapX, gY[n], 21 - (frameIndex + (gCode[n] % 100 - 10) * 2),
                                    false);
                        }
                    }
                }
            }
            if (pass == 0) {
                // Negative hero frames show as tile 6. Facing right uses 15 - frame, so frame 4
                // becomes 11.
                if (heroFrame < 0) {
                    frameIndex = 6;
                } else {
                    frameIndex = heroFrame;
                }
                if (!heroFacingRight) {
                    imgPlayer.drawTile(g, heroX + mapX, heroY, frameIndex, false);
                } else {
                    imgPlayer.drawTile(g, heroX + mapX, heroY, 15 - frameIndex, false);
                }
            }
        }
        // The front strip repeats tile row 2 at y 88 and is drawn after the actors, so it covers
        // their feet.
        if (nLevel == 402 || nLevel == 407 || nLevel == 411) {
            draw_Map_Front(g);
        }
        // Digits are clipped to the play area between the HUD bars. The tile is the digit + 1.
        for (int i = 0; i < 10; i++) {
            if (sState[i] != 0) {
                g.setClip(0, 24, 128, 80);
                imgNumFont.drawTile(g, sX[i] + mapX, sY[i], sDigit[i] + 1, true);
            }
        }
        draw_Captions(g);
    }

    /**
     * Draws the typewriter text box at the bottom and, during the ending scene, the credit pages
     * at top and bottom.
     */
    private void draw_Captions(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (textShowing) {
            g.setClip(0, 0, 128, 128);
            g.setColor(0);
            g.fillRect(0, 104, 128, 24);
            g.setColor(112, 174, 23);
            // The first 25 characters go on the upper line and the rest on the lower one; only two
            // lines fit the box.
            if (textPos <= 25) {
                draw_Data(g, text.substring(0, textPos), 1, 104);
            } else {
                draw_Data(g, text.substring(0, 25), 1, 104);
                draw_Data(g, text.substring(25, textPos), 1, 114);
            }
        }
        // Credits appear only in scene 11 in scene mode, once creditIndex has left -1.
        if (creditIndex >= 0 && sceneId == 11 && winOpen == 4000) {
            g.setClip(0, 0, 128, 128);
            g.setColor(0);
            g.fillRect(0, 0, 128, 24);
            g.fillRect(0, 96, 128, 24);
            g.setColor(255, 255, 255);
            // Pages 0-6 use the bitmap font, pages 7 and 8 the device font, and page 9 shows one
            // closing line at the bottom right chosen by gameClear.
            if (creditIndex >= 0 && creditIndex < 7) {
                draw_Data(g, creditRoles[creditIndex], 1, 1);
                draw_Data(g, creditNames[creditIndex], 1, 12);
            } else if (creditIndex >= 7 && creditIndex < 9) {
                g.drawString(creditRoles[creditIndex], 1, 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(creditNames[creditIndex], 1, 12, Graphics.TOP | Graphics.LEFT);
            } else if (creditIndex == 9) {
                if (!gameClear) {
                    draw_Data(g, "\u0e08\u0e1a\u0e41\u0e25\u0e49\u0e27(\u0e21\u0e31\u0e49\u0e07)", 75, 110);
                } else {
                    draw_Data(g, "", 75, 110);
                }
            }
        }
    }

    /**
     * Draws the HUD above and below the play area. In scene mode it draws nothing.
     */
    private void draw_Status(Graphics g) {
        if (winOpen != 4000) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 24);
            g.fillRect(0, 104, 128, 24);
            g.setClip(0, 0, 128, 128);
            g.drawImage(imgMap, 8, 9, 0);
            g.setColor(255, 0, 0);
            g.fillRect(24, 11, 40, 5);
            g.fillRect(24, 115, 32, 5);
            g.setColor(255, 243, 59);
            // Integer division: hp 55 draws 40 * 55 / 100 = 22 px of yellow over the red bar.
            g.fillRect(24, 11, 40 * hp / 100, 5);
            g.setColor(96, 208, 224);
            // fp draws its own value in pixels over a 32-pixel background, so the bar is full at
            // 32.
            g.fillRect(24, 115, fp, 5);
            imgItem.drawTile(g, 96, 9, 1, true);
            // Five digit tiles, each digit + 1. For example, 4270 gives the digits 0, 4, 2, 7, 0.
            imgNumFont.drawTile(g, 105, 11, gMoney / 10000 + 1, false);
            imgNumFont.drawTile(g, 109, 11, gMoney % 10000 / 1000 + 1, false);
            imgNumFont.drawTile(g, 113, 11, gMoney % 1000 / 100 + 1, false);
            imgNumFont.drawTile(g, 117, 11, gMoney % 100 / 10 + 1, false);
            imgNumFont.drawTile(g, 121, 11, gMoney % 10 + 1, false);
            imgStripFont.drawTile(g, 8, 110, 1, false);
            // Five slot frames 12 px apart from x 60. The highlighted frame sits over slot nMenu
            // while the item bar is open, and items are drawn inside at 62 + 12 * slot.
            for (int x = 60; x < 120; x += 12) {
                imgStripFont.drawTile(g, x, 110, 2, false);
            }
            if (itemMenu) {
                imgStripFont.drawTile(g, 60 + nMenu * 12, 110, 3, false);
            }
            for (int i = 0; i < 5; i++) {
                if (items[i] > 0) {
                    imgItem.drawTile(g, 62 + i * 12, 112, items[i] + 1, false);
                }
            }
            hudDirty = false;
            return;
        }
    }

    /**
     * Draws the shop: a framed list on the left, a detail box at the bottom right, the HUD, the
     * cursor, and the 4x3 shop picture from shopTiles.
     */
    private void draw_Item(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 24, 128, 80);
        g.setColor(102, 102, 102);
        g.drawRect(0, 24, 63, 79);
        g.drawRect(1, 25, 61, 77);
        g.drawRect(64, 72, 63, 31);
        g.drawRect(65, 73, 61, 29);
        g.setColor(204, 204, 204);
        g.drawRect(1, 24, 62, 78);
        g.drawRect(65, 72, 62, 30);
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Text and the HUD wait until the fade-in has finished.
        if (fadeIn == 62) {
            for (int i = 0; i < 8; i++) {
                draw_Data(g, item_name[item_str[iRow][i]], 15, 26 + i * 9);
            }
            // For cursor 0-5, the box shows the price, hp gain and fp gain of the item under the
            // cursor, looked up through item_str and the shop variant.
            if (shopCursor < 6 && shopCursor >= 0) {
                draw_Data(g, "", 67, 73);
                draw_Data(g, "\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e1e\u0e25\u0e31\u0e07 ", 67, 82);
                draw_Data(g, "\u0e1e\u0e25\u0e31\u0e07\u0e2b\u0e21\u0e31\u0e14 ", 67, 91);
                g.setClip(0, 0, 128, 128);
                draw_Data(g, "" + (int) itemPrice[item_str[iRow][shopCursor]], 108, 73);
                draw_Data(g, "" + itemValue[item_str[iRow][shopCursor]], 108, 82);
                draw_Data(g, "" + itemEffect[item_str[iRow][shopCursor]], 108, 91);
            } else if (shopCursor == 6 && saved) {
                draw_Data(g, "", 67, 82);
            }
            draw_Status(g);
        }
        // The cursor (item tile 10) moves 9 px per row, matching the 9-pixel list spacing.
        imgItem.drawTile(g, 3, 29 + shopCursor * 9, 10, false);
        for (int i = 0; i < 4; i++) {
            for (int row = 0; row < 3; row++) {
                imgTiles.drawTile(g, i * 16 + 64, row * 16 + 24, shopTiles[row][i], false);
            }
        }
    }

    /**
     * The first call only moves winOpen from 1000 to 1001. keyPressed handles title keys only from
     * 1001, so keys count only after the title has been drawn once.
     */
    private void draw_Title(Graphics g) {
        if (winOpen == 1000) {
            winOpen = 1001;
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.drawImage(imgHColor, 0, 0, 0);
            g.drawImage(imgBColor, 37, 105, 0);
            g.drawImage(imgScene2, 17, 119, 0);
            if (imgTiles != null) {
                // Three rows of the first ten columns of the title map, shifted by titleScroll to
                // give a looping scroll.
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 10; col++) {
                        imgTiles.drawTile(g, col * 16 + titleScroll, row * 16 + 40, mapData[row][col], false);
                    }
                }
            }
            // Floor strip and hero are clipped to the band at y 88-103.
            g.setClip(0, 88, 128, 16);
            g.drawImage(imgTile, 0, 88, 0);
            g.drawImage(imgTile, 64, 88, 0);
            if (!heroFacingRight) {
                imgPlayer.drawTile(g, heroX, heroY, heroFrame, false);
            } else {
                // Mirrors within each block of 14 tiles. For frames below 14 this is 15 - frame,
                // the same rule as in draw_Control.
                imgPlayer.drawTile(g, heroX, heroY, 15 - heroFrame % 14 + heroFrame / 14 * 14, false);
            }
            // The continue and new-game entries, and the cursor at 64 + nMenu * 10, appear only
            // when a save exists.
            if (hasSave) {
                imgCursor.drawTile(g, 45, 65, 2, false);
                imgCursor.drawTile(g, 45, 75, 3, false);
                imgItem.drawTile(g, 35, 64 + nMenu * 10, 10, false);
            }
        }
    }

    /**
     * Draws the title image as a backdrop, then moves the origin to (24, 56) and draws everything
     * else in a 128x128 area there.
     */
    protected final void paint(Graphics g) {
        g.drawImage(imgTitle, 0, 0, 0);
        g.translate(24, 56);
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        // While a fade-out is under way, only the black bands are drawn, and they grow by 2 px per
        // update.
        if (fadeOut > 1) {
            g.setClip(0, 0, 128, 128);
            g.setColor(0);
            for (int i = 0; i < 8; i++) {
                g.fillRect(0, i * 16, 128, fadeOut);
            }
            return;
        }
        // Normal drawing by mode. itemMenu and paused both draw the same view with an overlay, in
        // the branches below.
        if (!paused && !itemMenu) {
            if (winOpen == 3000) {
                draw_Control(g);
            } else if (winOpen == 2000) {
                draw_Item(g);
            } else if (winOpen >= 1000 && winOpen < 2000) {
                draw_Title(g);
            } else if (winOpen == 4000) {
                draw_Ending(g);
            }
            // Game over caption, drawn twice with a 1-pixel offset for a shadow.
            if (gameOver) {
                Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                g.setClip(0, 0, 128, 128);
                g.setFont(f);
                g.setColor(0, 0, 0);
                g.drawString("Game Over", 20, 43, 0);
                g.setColor(255, 255, 255);
                g.drawString("Game Over", 19, 42, 0);
            }
        } else if (itemMenu) {
            if (winOpen == 2000) {
                draw_Item(g);
            } else {
                draw_Control(g);
                draw_Status(g);
            }
            imgCursor.drawTile(g, 45, 65, 1, false);
        } else {
            if (winOpen == 2000) {
                draw_Item(g);
            } else {
                draw_Control(g);
            }
            g.setClip(29, 39, 70, 50);
            g.setColor(255, 255, 255);
            g.fillRect(29, 39, 70, 50);
            g.setColor(0);
            g.fillRect(31, 41, 66, 46);
            g.setColor(255, 255, 255);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            draw_Data(g, "", 41, 43);
            draw_Data(g, "", 41, 53);
            if (sound) {
                draw_Data(g, "\u0e40\u0e2a\u0e35\u0e22\u0e07:\u0e40\u0e1b\u0e34\u0e14", 41, 63);
            } else {
                draw_Data(g, "\u0e40\u0e2a\u0e35\u0e22\u0e07:\u0e1b\u0e34\u0e14", 41, 63);
            }
            draw_Data(g, "", 41, 73);
            g.setClip(0, 0, 128, 128);
            g.fillRect(34, 48 + nMenu * 10, 5, 5);
        }
        // Fade-in bands are drawn over the finished picture until fadeIn reaches 62.
        if (fadeIn < 62) {
            g.setClip(0, 0, 128, 128);
            g.setColor(0);
            for (int i = 0; i < 8; i++) {
                g.fillRect(0, i * 16, 128, fadeIn);
            }
            return;
        }
    }

    /**
     * Rebuilds the actor slots from the map table for the current chapter. It marks boss and wave
     * stages and counts the actors that must be beaten.
     */
    private void spawnEnemies() {
        gCount = 0;
        enemiesLeft = 0;
        bossStage = false;
        waveStage = false;
        int slot = 0;
        for (int n = 0; n < nTable; n++) {
            // the code's tens digit is the first chapter, its units digit the last chapter the object appears in
            if (tCode[n] < 4000 && tCode[n] % 100 / 10 <= chapter && tCode[n] % 10 >= chapter) {
                // Codes 3000-3999 are bosses, with type = code % 10000 / 100. For example, 3512 is
                // type 35, present in chapters 1-2, and starts with bossHp[5] = 22.
                if (tCode[n] >= 3000) {
                    bossStage = true;
                    enemiesLeft++;
                    gHp[slot] = bossHp[tCode[n] % 10000 / 100 - 30];
                }
                // Codes below 700 are wave enemies of types 1-6. For example, 212 is type 2 and
                // starts with enemyHp[1] = 8.
                if (tCode[n] < 700) {
                    waveStage = true;
                    enemiesLeft++;
                    gHp[slot] = enemyHp[tCode[n] % 10000 / 100 - 1];
                }
                gX[slot] = tX[n];
                gY[slot] = tY[n];
                // The stored code keeps the type hundreds and replaces the chapter digits with the
                // sprite base: 212 becomes 200 + enemyFrameBase[1] = 203, and 3512 becomes 3500 +
                // enemyFrameBase[34] = 3509.
                gCode[slot] = tCode[n] % 10000 / 100 * 100 + enemyFrameBase[tCode[n] % 10000 / 100 - 1];
                // Monster-sheet actors start in the walk state; the others start idle.
                gState[slot] = gCode[slot] % 100 > 9 ? 1 : 0;
                gDx[slot] = 0;
                gDy[slot] = 0;
                gDelay[slot] = 150L;
                gFrame[slot] = 2;
                gFacingRight[slot] = false;
                gAnim[slot] = 0;
                slot++;
                gCount++;
            }
        }
    }

    /**
     * Advances the fade-out. At 20 it switches to nextWin: it loads nextLevel and starts its scene
     * or stage with music, or opens the shop for 420, and then starts the fade-in.
     */
    private void moveMap() {
        // A value of 1 is raised to 2, so the count always climbs in even steps to 20.
        if (fadeOut == 1) {
            fadeOut = 2;
        } else if (fadeOut > 1) {
            fadeOut += 2;
            if (fadeOut >= 20) {
                // The drop and the hero's motion and action are cleared before the new screen
                // appears.
                bubbleItem = -1;
                heroDx = 0;
                heroDy = 0;
                heroAction = 0;
                int track = -1;
                winOpen = nextWin;
                if (nextLevel != 420) {
                    setMap(nextLevel);
                    // Scene mode restarts the script at step 0, picks music from sceneMusic, and
                    // runs updateScene once so the scene setup happens before the fade-in.
                    if (winOpen == 4000) {
                        sceneStep = 0;
                        track = sceneMusic[sceneId - 1] - 1;
                        musicTrack = sceneMusic[sceneId - 1];
                        updateScene();
                    } else if (winOpen == 3000) {
                        spawnEnemies();
                        // Stage music by chapter: a boss stage plays player 2 in chapters 0-4, 3
                        // in 5-6 and 4 in 7-8; other stages play 1, 2 and 3. A choice equal to
                        // musicTrack leaves track at -1, so the music keeps playing.
                        if (bossStage) {
                            if (chapter >= 0 && chapter <= 4 && musicTrack != 3) {
                                track = 2;
                                musicTrack = 3;
                            } else if (chapter >= 5 && chapter <= 6 && musicTrack != 4) {
                                track = 3;
                                musicTrack = 4;
                            } else if (chapter >= 7 && chapter <= 8 && musicTrack != 5) {
                                track = 4;
                                musicTrack = 5;
                            }
                        } else if (chapter >= 0 && chapter <= 4 && musicTrack != 2) {
                            track = 1;
                            musicTrack = 2;
                        } else if (chapter >= 5 && chapter <= 6 && musicTrack != 3) {
                            track = 2;
                            musicTrack = 3;
                        } else if (chapter >= 7 && chapter <= 8 && musicTrack != 4) {
                            track = 3;
                            musicTrack = 4;
                        }
                    }
                    // The old player is stopped first. song is updated even with sound off, so
                    // turning sound on later starts the right track.
                    if (track != -1) {
                        if (sound) {
                            try {
                                play[song].stop();
                                play[track].start();
                            } catch (Exception e) {
                            }
                        }
                        song = track;
                    }
                } else {
                    // Shop: nLevel and the hero's position stay as they were, returnLevel
                    // remembers the map, and the shop picture uses tile sheet s4.
                    shopCursor = 0;
                    winOpen = 2000;
                    imgTiles = null;
                    returnLevel = nLevel;
                    imgTiles = new SpriteSheet("/data/s4", 26, 1);
                }
                fadeOut = 0;
                // Normal screens fade in from 60; the title is shown without a fade-in.
                fadeIn = 60;
                if (winOpen == 1000) {
                    fadeIn = 62;
                }
            }
        }
    }

    /**
     * One play update: hero animation and movement, camera, enemies, drop pickup, stage end and
     * door checks. While a text line shows, only the typewriter advances.
     */
    private void updatePlay() {
        if (!textShowing) {
            updateHeroMotion();
            updateHeroAttack();
            // Scenes place the hero themselves, so velocity and camera follow apply only outside
            // scene mode.
            if (winOpen != 4000) {
                heroX += heroDx;
                heroY += heroDy;
                // Keeps the hero's screen x within 32-80 by moving mapX, then clamps mapX to the
                // map. For example, with mapWidth 320, heroX 150 and mapX -50, the screen x is
                // 100, so mapX becomes 80 - 150 = -70, inside -192 to 0.
                if (heroX + mapX <= 32 || heroX + mapX >= 80) {
                    if (heroX + mapX < 32) {
                        mapX = 32 - heroX;
                    } else if (heroX + mapX > 80) {
                        mapX = 80 - heroX;
                    }
                }
                if (mapX > 0) {
                    mapX = 0;
                }
                if (mapX < 128 - mapWidth) {
                    mapX = 128 - mapWidth;
                }
            }
            // The hero stays on the map (x from 0 to mapWidth - 20) and on the floor band (y
            // 52-84).
            if (heroX < 0) {
                heroX = 0;
            } else if (heroX > mapWidth - 20) {
                heroX = mapWidth - 20;
            }
            if (heroY > 84) {
                heroY = 84;
            } else if (heroY < 52) {
                heroY = 52;
            }
            // Hero strikes are tested only while an attack action runs.
            if (heroAction >= 100) {
                checkHeroHit();
            }
            // Actors update only after the fade-in has finished.
            if (fadeIn == 62) {
                for (int i = 0; i < gCount; i++) {
                    if (gCode[i] > 0) {
                        // AI runs only for enemy types 1-11 and 30-39, and only when they are not
                        // reeling, knocked down or inside an attack (states 100-200).
                        if ((gCode[i] / 100 >= 1 && gCode[i] / 100 <= 11
                                || gCode[i] / 100 >= 30 && gCode[i] / 100 <= 39) && gState[i] != 3 && gState[i] != 4
                                && gState[i] != 5 && (gState[i] < 100 || gState[i] > 200)) {
                            updateEnemyAi(i);
                        }
                        moveEnemy(i);
                        // Attack states advance the chain first, then step the move, then test it
                        // against the hero.
                        if (gState[i] >= 100) {
                            nextEnemyCombo(i);
                            updateEnemyAttack(i);
                            checkEnemyHit(i);
                        }
                    }
                }
            }
            // After a knockdown clears enemyScript, the first live actor in state 0 becomes the
            // one allowed to strike; setting i to gCount ends the search.
            if (enemyScript == -1) {
                for (int i = 0; i < gCount; i++) {
                    if (gCode[i] > 0 && gState[i] != 4 && gState[i] != 5 && gState[i] == 0) {
                        enemyScript = i;
                        i = gCount;
                    }
                }
            }
            // A drop older than 30 s disappears. Otherwise it is collected when the hero's box (x
            // + 3 to x + 17, y + 10 to y + 20) overlaps its 8x8 square.
            if (bubbleItem != -1) {
                if (System.currentTimeMillis() - fTimer > 30000L) {
                    bubbleItem = -1;
                } else if (heroX + 17 > bubbleX && heroX + 3 < bubbleX + 8
                        && heroY + 20 > bubbleY && heroY + 10 < bubbleY + 8) {
                    if (bubbleItem != 0) {
                        for (int i = 0; i < 5; i++) {
                            // The item goes into the first empty slot; with all five slots full it
                            // is lost.
                            if (items[i] == 0) {
                                items[i] = (byte) bubbleItem;
                                i = 5;
                            }
                        }
                    } else {
                        gMoney += 10;
                        if (gMoney > 99999) {
                            gMoney = 99999;
                        }
                    }
                    bubbleItem = -1;
                    hudDirty = true;
                }
            }
            // With nothing left to beat, a boss stage looks for its entry in the boss tables and
            // fades into that scene; a wave stage respawns the table.
            if (enemiesLeft <= 0) {
                if (bossStage) {
                    for (int i = 0; i < 7; i++) {
                        if (chapter == bossChapter[i] && nLevel % 100 == bossMap[i]) {
                            fadeOut = 2;
                            sceneId = bossScene[i];
                            nextLevel = nLevel;
                            nextWin = 4000;
                            // Beating the chapter 8 boss marks the game as cleared, which changes
                            // the ending text.
                            if (bossChapter[i] == 8) {
                                gameClear = true;
                            }
                            i = 7;
                        }
                    }
                } else if (waveStage) {
                    spawnEnemies();
                }
            }
            // Door test: the hero's foot point (heroX + 4, heroY + 19) must lie inside a 16x16
            // table cell with a code of 4000-4999, outside boss stages. The test is the same for
            // either facing.
            for (int i = 0; i < nTable; i++) {
                if ((heroFacingRight && heroX + 4 >= tX[i] && heroX + 4 <= tX[i] + 16 && heroY + 19 >= tY[i]
                        && heroY + 19 <= tY[i] + 16 || !heroFacingRight && heroX + 4 >= tX[i]
                        && heroX + 4 <= tX[i] + 16 && heroY + 19 >= tY[i]
                        && heroY + 19 <= tY[i] + 16) && tCode[i] >= 4000 && tCode[i] < 5000 && !bossStage
                        && tCode[i] / 10 != nLevel) {
                    fadeOut = 2;
                    // The door's code / 10 is the target map, and the same code is the arrival
                    // point searched for there. For example, code 4131 loads map 413 and places
                    // the hero at its entry with code 4131.
                    nextLevel = tCode[i] / 10;
                    entryCode = tCode[i];
                    // Map 420 is the shop, and the code's units digit picks its variant; 4202
                    // would open variant 2.
                    if (nextLevel == 420) {
                        iRow = (byte) (tCode[i] % 10);
                    }
                    // In some chapters a door to a given map plays a scene instead. The fade still
                    // loads nextLevel, so the scene runs on that map.
                    if (chapter == 1 && nextLevel == 414) {
                        nextWin = 4000;
                        sceneId = 13;
                    } else if (chapter == 2 && nextLevel == 406) {
                        nextWin = 4000;
                        sceneId = 14;
                    } else if (chapter == 3 && nextLevel == 411) {
                        nextWin = 4000;
                        sceneId = 15;
                    } else if (chapter == 4 && nextLevel == 418) {
                        nextWin = 4000;
                        sceneId = 5;
                    } else if (chapter == 5 && nextLevel == 402) {
                        nextWin = 4000;
                        sceneId = 16;
                    } else if (chapter == 6 && nextLevel == 409) {
                        nextWin = 4000;
                        sceneId = 17;
                    } else if (chapter == 7 && nextLevel == 419) {
                        nextWin = 4000;
                        sceneId = 9;
                    }
                }
            }
        } else if (textPos < textLength) {
            // With a text line up, the typewriter adds one character per update, and the rest of
            // play waits.
            textPos++;
        }
        // Digits keep animating even while text is shown.
        updateEffects();
    }

    /**
     * Claims the first free digit slot; with all ten busy, the digit is not shown. toRight chooses
     * the rightward path (phase 1) or the leftward one (phase 7).
     */
    private void addDamageDigit(char x, char y, int digit, boolean toRight) {
        for (int i = 0; i < 10; i++) {
            if (sState[i] == 0) {
                sX[i] = x;
                sY[i] = y;
                sDigit[i] = (char) digit;
                sState[i] = (byte) (toRight ? 1 : 7);
                i = 10;
            }
        }
    }

    /**
     * Steps each digit's phase every 50 ms: a jump sideways, a rise, three falling steps, and then
     * phase 6 or 12 sets -1, which the increment turns into 0 (free). Phase 1 from (100, 60) runs
     * (116, 60), (120, 55), (123, 61), (125, 69), (126, 78), and the slot is then freed.
     */
    private void updateEffects() {
        for (int i = 0; i < 10; i++) {
            if (sState[i] != 0 && System.currentTimeMillis() - sTimer[i] > 50L) {
                switch (sState[i]) {
                    case 1:
                        sX[i] += 16;
                        break;
                    case 2:
                        sX[i] += 4;
                        sY[i] -= 5;
                        break;
                    case 3:
                        sX[i] += 3;
                        sY[i] += 6;
                        break;
                    case 4:
                        sX[i] += 2;
                        sY[i] += 8;
                        break;
                    case 5:
                        sX[i]++;
                        sY[i] += 9;
                        break;
                    case 6:
                        sState[i] = -1;
                        break;
                    case 7:
                        sX[i] += 4;
                        break;
                    case 8:
                        sX[i] -= 4;
                        sY[i] -= 5;
                        break;
                    case 9:
                        sX[i] -= 3;
                        sY[i] += 6;
                        break;
                    case 10:
                        sX[i] -= 2;
                        sY[i] += 8;
                        break;
                    case 11:
                        sX[i]--;
                        sY[i] += 9;
                        break;
                    case 12:
                        sState[i] = -1;
                        break;
                    default:
                        break;
                }
                sState[i]++;
                sTimer[i] = System.currentTimeMillis();
            }
        }
    }

    /**
     * One loop update: it advances the fade-in, then runs a pending fade-out, or else the logic of
     * the current mode when nothing has focus and the fade-in is done.
     */
    private void updateGame() {
        if (fadeIn <= 60) {
            fadeIn -= 2;
            // The countdown from 60 reaches -2 after 31 updates. 62 marks it finished and asks for
            // a HUD redraw.
            if (fadeIn == -2) {
                fadeIn = 62;
                hudDirty = true;
            }
        }
        // A running fade-out takes priority and blocks all other logic until moveMap finishes it.
        if (fadeOut > 0) {
            moveMap();
        } else if (!paused && !itemMenu && fadeIn == 62) {
            if (winOpen >= 1000 && winOpen < 2000) {
                // titleScroll is a byte. It climbs by 2 from -32, and at 0 it goes back to -32,
                // which shifts the 16-pixel tile columns seamlessly by two tiles.
                titleScroll += 2;
                if (titleScroll >= 0) {
                    titleScroll = -32;
                }
                // Title walk: the hero walks in at 2 px to x 54, walks on at 1 px past the right
                // edge, runs back at 4 px to x 54, waits 5 s, runs off to the left, and starts
                // over.
                if (!heroFacingRight) {
                    switch (sceneStep) {
                        case 1:
                            heroX += 2;
                            if (heroX >= 54) {
                                sceneStep = 2;
                                heroAction = 1;
                                heroDelay = 150L;
                            }
                            break;
                        case 2:
                            heroX++;
                            if (heroX > 138) {
                                sceneStep = 3;
                                heroAction = 11;
                                heroDelay = 100L;
                            }
                            break;
                        case 3:
                            heroX -= 4;
                            if (heroX <= 54) {
                                sceneStep = 4;
                                sceneTimer = System.currentTimeMillis();
                            }
                            break;
                        case 4:
                            if (System.currentTimeMillis() - sceneTimer > 5000L) {
                                heroX -= 4;
                                if (heroX < -20) {
                                    heroAction = 0;
                                    sceneStep = 1;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                updateHeroMotion();
            } else if (winOpen == 3000) {
                updatePlay();
            } else if (winOpen == 4000) {
                updateScene();
            }
        }
    }

    /**
     * Tests whether actor i's active strike reaches the hero. On a hit it starts his reaction,
     * shows the damage digits, and lowers hp and fp.
     */
    private void checkEnemyHit(int i) {
        boolean hit = false;
        // Only striking frames 7-10 that have not landed count. The hero is immune while lying
        // (frame 14), blank (frame 0) or already reacting (actions 3-5).
        if (gFrame[i] >= 7 && gFrame[i] <= 10 && gAttackActive[i] && heroFrame != 14 && heroAction != 4 && heroAction != 5
                && heroAction != 3 && heroFrame != 0) {
            // Vertical reach is 4 px for frames 7-9 and 9 px for frame 10, which moves 6 and 8 use
            // at their landing step.
            boolean inRange = gY[i] + 4 >= heroY && gY[i] <= heroY + 4 && gFrame[i] < 10
                    || gFrame[i] == 10 && gY[i] + 9 >= heroY && gY[i] <= heroY + 9;
            // Facing right, the point gX + 17 must fall within heroX to heroX + 18; facing left,
            // gX + 3 must fall within heroX + 2 to heroX + 20. The same boxes are used for the
            // hero's own strikes.
            if (gFacingRight[i]) {
                if (gX[i] + 17 >= heroX && gX[i] + 17 <= heroX + 18 && inRange) {
                    hit = true;
                    // Frame 11 or 12 records which side the hit came from. updateHeroMotion uses
                    // it with the sprite flip to choose the push direction.
                    if (!heroFacingRight) {
                        heroFrame = 11;
                    } else {
                        heroFrame = 12;
                    }
                }
            } else if (gX[i] + 3 >= heroX + 2 && gX[i] + 3 <= heroX + 20 && inRange) {
                hit = true;
                if (!heroFacingRight) {
                    heroFrame = 12;
                } else {
                    heroFrame = 11;
                }
            }
            if (hit) {
                gAttackActive[i] = false;
                // A heavy hit knocks the hero down: chains 1, 4 and 5 give the short push (state
                // 4), other chains the long one (state 5), both stepping every 50 ms. A light hit
                // is state 3 for 100 ms.
                if (gAttackHeavy[i]) {
                    heroDelay = 50L;
                    if (gChain[i] != 1 && gChain[i] != 4 && gChain[i] != 5) {
                        heroAction = 5;
                    } else {
                        heroAction = 4;
                    }
                } else {
                    heroDelay = 100L;
                    heroAction = 3;
                }
                heroStep = 0;
                heroDx = 0;
                heroDy = 0;
                heroTimer = System.currentTimeMillis();
                // Damage of 10 or more shows two digits, the tens at heroX and the units 4 px to
                // the right. For example, 12 shows "1" and "2".
                if (gDamage[i] < 10) {
                    addDamageDigit((char) heroX, (char) heroY, gDamage[i], gFacingRight[i]);
                } else {
                    addDamageDigit((char) heroX, (char) heroY, gDamage[i] / 10, gFacingRight[i]);
                    addDamageDigit((char) (heroX + 4), (char) heroY, gDamage[i] % 10, gFacingRight[i]);
                }
                // hp is a byte, so it is floored at 0, and reaching 0 forces the long knockdown,
                // which ends in the death sequence of updateHeroMotion.
                hp -= gDamage[i];
                if (hp <= 0) {
                    heroDelay = 50L;
                    heroAction = 5;
                    hp = 0;
                }
                fp -= 2;
                if (fp < 0) {
                    fp = 0;
                }
                hudDirty = true;
            }
        }
    }

    /**
     * Tests the hero's active strike against every actor of an enemy type and applies the first
     * hit found. heroHitActive then stops the loop from hitting another.
     */
    private void checkHeroHit() {
        if (heroFrame >= 7 && heroFrame <= 10 && heroHitActive) {
            for (int i = 0; i < gCount; i++) {
                boolean hit = false;
                // Actors that are lying, knocked down or blank cannot be hit.
                if ((gCode[i] / 100 >= 1 && gCode[i] / 100 <= 11
                        || gCode[i] / 100 >= 30 && gCode[i] / 100 <= 39) && gFrame[i] != 14 && gState[i] != 4
                        && gState[i] != 5 && gFrame[i] != 0 && heroHitActive) {
                    if (!heroFacingRight) {
                        if (gX[i] + 17 >= heroX && gX[i] + 17 <= heroX + 18 && gY[i] + 4 >= heroY
                                && gY[i] <= heroY + 4) {
                            hit = true;
                            if (!gFacingRight[i]) {
                                gFrame[i] = 12;
                            } else {
                                gFrame[i] = 11;
                            }
                        }
                    } else if (gX[i] + 3 >= heroX + 2 && gX[i] + 3 <= heroX + 20 && gY[i] + 4 > heroY
                            && gY[i] < heroY + 4) {
                        hit = true;
                        if (!gFacingRight[i]) {
                            gFrame[i] = 11;
                        } else {
                            gFrame[i] = 12;
                        }
                    }
                    if (hit) {
                        heroHitActive = false;
                        // A heavy strike knocks the actor down (state 4 or 5 by chain, as for the
                        // hero), and enemyScript is released so another actor may take the
                        // attacking role.
                        if (heavyHit) {
                            gDelay[i] = 50L;
                            if (comboChain != 1 && comboChain != 4 && comboChain != 5) {
                                gState[i] = 5;
                            } else {
                                gState[i] = 4;
                            }
                            enemyScript = -1;
                        } else {
                            // A light hit holds the actor in state 3 for 200 ms; then moveEnemy
                            // returns it to idle.
                            gDelay[i] = 200L;
                            gState[i] = 3;
                        }
                        gStep[i] = 0;
                        gDx[i] = 0;
                        gTimer[i] = System.currentTimeMillis();
                        gChain[i] = 0;
                        // Each landed hit adds 1 to fp, up to 32.
                        fp++;
                        if (fp > 32) {
                            fp = 32;
                        }
                        hudDirty = true;
                        if (heroDamage < 10) {
                            addDamageDigit((char) gX[i], (char) gY[i], heroDamage, heroFacingRight);
                        } else {
                            addDamageDigit((char) gX[i], (char) gY[i], heroDamage / 10, heroFacingRight);
                            addDamageDigit((char) (gX[i] + 4), (char) gY[i], heroDamage % 10, heroFacingRight);
                        }
                        // hp stops at 0. Only the knockdown states of moveEnemy remove an actor at
                        // 0, so an actor brought to 0 by a light hit stays until a heavy strike
                        // lands.
                        gHp[i] -= heroDamage;
                        if (gHp[i] < 0) {
                            gHp[i] = 0;
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Decides an enemy's movement and when it starts an attack, based on its distance to the hero
     * and its state. It runs every play update for actors not reeling or attacking.
     */
    private void updateEnemyAi(int i) {
        if (gX[i] < 0) {
            gX[i] = 0;
        } else if (gX[i] > mapWidth - 20) {
            gX[i] = mapWidth - 20;
        }
        if (gY[i] > 82) {
            gY[i] = 82;
        } else if (gY[i] < 52) {
            gY[i] = 52;
        }
        // Engaged branch: the actor is already moving and within 35 px of the hero horizontally.
        if (gState[i] != 0 && gX[i] <= heroX + 35 && gX[i] + 35 >= heroX) {
            // While chasing, an actor more than 4 px off the hero's row steers 2 px per step
            // toward it.
            if ((gY[i] > heroY + 4 || gY[i] < heroY - 4) && gState[i] == 11) {
                gDy[i] = gY[i] > heroY + 4 ? (byte) -2 : (byte) 2;
            }
            // Strike range: within 23 px horizontally and within -4 to +4 px vertically.
            if (gX[i] < heroX + 23 && gX[i] + 23 > heroX && gY[i] > heroY - 4 && gY[i] <= heroY + 4) {
                if (gState[i] == 11) {
                    // Types below 30 make a single strike; bosses start their fixed chain 7 unless
                    // the hero is already knocked down.
                    if (gCode[i] / 100 < 30) {
                        startEnemyAttack(i, 1);
                    } else if (heroAction != 4 && heroAction != 5) {
                        startEnemyAttack(i, 2);
                    }
                } else if (gState[i] == 202 && enemyScript == i) {
                    if (gCode[i] / 100 < 3) {
                        startEnemyAttack(i, 1);
                    } else {
                        // The actor's facing is set opposite to the hero's, so it faces him when
                        // he faces it.
                        if (heroFacingRight) {
                            gAnim[i] = 0;
                            gFacingRight[i] = false;
                        } else {
                            gAnim[i] = DirectGraphics.FLIP_HORIZONTAL;
                            gFacingRight[i] = true;
                        }
                        startEnemyAttack(i, 5);
                    }
                } else if (gState[i] == 203 && enemyScript == i) {
                    // After three single strikes counted across all actors, an attacker in state
                    // 203 starts a random chain from enemyCombos instead.
                    if (attackCount < 3) {
                        startEnemyAttack(i, 1);
                    } else {
                        attackCount = 0;
                        startEnemyAttack(i, 3);
                    }
                }
            }
            // State 202 keeps a gap: facing left, the actor holds gX between heroX + 20 and heroX
            // + 30; facing right, it holds gX + 20 between heroX - 10 and heroX.
            if (gState[i] == 202) {
                if (!gFacingRight[i]) {
                    if (gX[i] < heroX + 20) {
                        gDx[i] = 1;
                    } else if (gX[i] > heroX + 20 + 10) {
                        gDx[i] = -1;
                    }
                } else if (gX[i] + 20 < heroX - 10) {
                    gDx[i] = 1;
                } else if (gX[i] + 20 > heroX) {
                    gDx[i] = -1;
                }
            } else if (gState[i] == 203) {
                // State 203 moves vertically. It goes down while more than 5 px above the hero or
                // at the top edge, and up once it is lower than that or at the bottom edge (y 82).
                if (gY[i] + 20 <= heroY + 20 + 5 && gY[i] != 82) {
                    if (gY[i] < heroY - 5 || gY[i] == 52) {
                        gDy[i] = 1;
                    }
                } else {
                    gDy[i] = -1;
                }
            }
            return;
        }
        // Not engaged and within 15 px: types 3-29 switch to state 203 and drift up; others switch
        // to 202 and step away from the hero.
        if (gX[i] <= heroX + 15 && gX[i] + 15 >= heroX) {
            if (gCode[i] / 100 >= 3 && gCode[i] / 100 < 30) {
                gDy[i] = -1;
                gDx[i] = 0;
                gState[i] = 203;
            } else {
                gDy[i] = 0;
                gDx[i] = !gFacingRight[i] ? (byte) 1 : (byte) -1;
                gState[i] = 202;
            }
            gDelay[i] = 150L;
        } else {
            // Far away: the actor chases at 4 px per step toward the hero's side and faces him
            // (state 11, 100 ms per step).
            if (gX[i] > heroX + 15) {
                gDx[i] = -4;
                gAnim[i] = 0;
                gFacingRight[i] = false;
            } else {
                gDx[i] = 4;
                gAnim[i] = DirectGraphics.FLIP_HORIZONTAL;
                gFacingRight[i] = true;
            }
            gState[i] = 11;
            gDelay[i] = 100L;
        }
    }

    /**
     * Starts an attack on actor i. Kind 1 is a single strike of move 0, kind 2 the fixed boss
     * chain 7, kind 3 a random enemy chain, kind 4 chain 2, and kind 5 a random boss chain.
     */
    private void startEnemyAttack(int i, int kind) {
        if (kind == 1) {
            gChain[i] = 0;
            gStep[i] = 0;
            // A single strike has no chain. gFrame 6 is not negative, so nextEnemyCombo leaves it
            // alone, and state 100 plays move 0.
            gFrame[i] = 6;
            attackCount++;
        } else if (kind == 2) {
            gChain[i] = 7;
            gFrame[i] = -1;
        } else if (kind == 3) {
            // Math.abs of the remainder by 2 gives 0 or 1 even for negative values. The row index
            // is type - 1, so only types 1-11 fit.
            gChain[i] = enemyCombos[gCode[i] / 100 - 1][Math.abs(rng.nextInt() % 2)];
            gFrame[i] = -1;
        } else if (kind == 4) {
            gChain[i] = 2;
            gFrame[i] = -1;
        } else if (kind == 5) {
            // Remainder by 4 gives an index of 0-3; the row index is type - 30 for bosses 30-39.
            gChain[i] = bossCombos[gCode[i] / 100 - 30][Math.abs(rng.nextInt() % 4)];
            gFrame[i] = -1;
        }
        // Every kind leaves state 100 with no delay. For chains, gFrame -1 lets nextEnemyCombo
        // replace the move with the chain's first entry on the next update, before
        // updateEnemyAttack runs.
        gState[i] = 100;
        gDelay[i] = 0L;
        gComboStep[i] = 0;
        gDx[i] = 0;
        gDy[i] = 0;
    }

    /**
     * Steps the hero's current attack move through frameTable and delayTable, moves him for
     * jumping and dashing moves, and arms the strike on striking frames.
     */
    private void updateHeroAttack() {
        if (heroAction < 100) {
            return;
        }
        if (System.currentTimeMillis() - heroTimer >= heroDelay) {
            // The delay read together with a frame is how long that frame stays on screen.
            heroFrame = frameTable[heroAction % 10][heroStep];
            heroDelay = delayTable[heroAction % 10][heroStep];
            // Move 6 is a jump: steps 2-5 lift the hero 4 px and 1 px, then bring him down 3 px
            // and 2 px, and shift him 3 px sideways and back while flipping the sprite, so he ends
            // where he started.
            if (heroAction % 10 == 6) {
                if (heroStep == 2) {
                    heroY -= 4;
                } else if (heroStep == 3) {
                    heroY--;
                } else if (heroStep == 4) {
                    heroY += 3;
                    if (!heroFacingRight) {
                        heroX += 3;
                        imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                    } else {
                        heroX -= 3;
                        imgPlayer.transform = 0;
                    }
                } else if (heroStep == 5) {
                    heroY += 2;
                    if (!heroFacingRight) {
                        heroX -= 3;
                        imgPlayer.transform = 0;
                    } else {
                        heroX += 3;
                        imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                    }
                }
            } else if (heroAction % 10 == 8) {
                if (heroStep == 2) {
                    heroY -= 4;
                    if (!heroFacingRight) {
                        imgPlayer.transform = 0;
                    } else {
                        imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                    }
                } else if (heroStep == 3) {
                    heroY--;
                } else if (heroStep == 4) {
                    heroY += 3;
                    if (!heroFacingRight) {
                        heroX += 3;
                        imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                    } else {
                        heroX -= 3;
                        imgPlayer.transform = 0;
                    }
                } else if (heroStep == 5) {
                    heroY += 2;
                    if (!heroFacingRight) {
                        heroX -= 3;
                        imgPlayer.transform = 0;
                    } else {
                        heroX += 3;
                        imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                    }
                }
            } else if (heroAction % 10 == 9 && heroStep >= 1 && heroStep <= 3) {
                if (!heroFacingRight) {
                    heroX -= 10;
                } else {
                    heroX += 10;
                }
            }
            if (heroFrame >= 7 && heroFrame <= 10) {
                heroHitActive = true;
                // comboStep points at the entry after the current move; a -1 there makes this
                // strike heavy. In chain 1 (0, 1, 22, -1), the first two moves are light and the
                // third knocks down.
                if (comboStep >= 0 && comboStep <= 6) {
                    if (comboTable[comboChain - 1][comboStep] < 0) {
                        heavyHit = true;
                    } else {
                        heavyHit = false;
                    }
                } else {
                    heavyHit = false;
                }
                // For example, move 9 with fp 32 deals 3 + 32 / 8 = 7.
                heroDamage = (byte) (attackPower[heroAction % 10] + fp / 8);
            }
            // Reading a -3 (or passing step 7, the last column) ends the move: the hero is idle
            // after 150 ms, and heroStep -1 becomes 0 on the next motion step. Frames -1 and -2
            // keep the move running; they are the windows in which firePressed chains.
            if (heroFrame != -3 && heroStep < 7) {
                heroStep++;
                heroTimer = System.currentTimeMillis();
            } else {
                heroStep = -1;
                heroAction = 0;
                heroDelay = 150L;
            }
        }
    }

    /**
     * Plays the timed non-attack animations chosen by heroAction. Each step waits heroDelay since
     * heroTimer, and heroStep then advances. Action -1 (a scene pose) and attacks are skipped.
     */
    private void updateHeroMotion() {
        if (heroAction != -1 && heroAction < 100) {
            if (System.currentTimeMillis() - heroTimer >= heroDelay) {
                switch (heroAction) {
                    case 0:
                        heroFrame = 4;
                        break;
                    case 1:
                        // Walk cycle of frames 2, 3, 2, 4. Step 3 sets -1, so the increment below
                        // restarts it at 0.
                        if (heroStep == 0) {
                            heroFrame = 2;
                        } else if (heroStep == 1) {
                            heroFrame = 3;
                        } else if (heroStep == 2) {
                            heroFrame = 2;
                        } else {
                            heroFrame = 4;
                            heroStep = -1;
                        }
                        break;
                    case 2:
                        // Talking bob: steps 1-6 alternate frames 3 and 4 while moving 1 px up and
                        // back down, so y ends where it started; later steps keep the last frame.
                        if (heroStep == 0) {
                            heroFrame = 4;
                        } else if (heroStep == 1 || heroStep == 3 || heroStep == 5) {
                            heroFrame = 3;
                            heroY--;
                        } else if (heroStep == 2 || heroStep == 4 || heroStep == 6) {
                            heroFrame = 4;
                            heroY++;
                        }
                        break;
                    // A light hit lasts one delay, and the hero then returns to idle.
                    case 3:
                        heroAction = 0;
                        break;
                    case 4:
                        // Short knockdown: a 4-pixel hop, then 2 px per step for five steps (10
                        // px), then landing at step 5 and lying (frame 14) through step 8.
                        if (heroStep == 0) {
                            heroY -= 4;
                            // The push goes left when the sprite is flipped and shows frame 11, or
                            // is unflipped and shows frame 12 (the reactions set in
                            // checkEnemyHit); otherwise it goes right.
                            if (imgPlayer.transform == DirectGraphics.FLIP_HORIZONTAL && heroFrame == 11
                                    || imgPlayer.transform == 0 && heroFrame == 12) {
                                heroX -= 2;
                            } else {
                                heroX += 2;
                            }
                        } else if (heroStep >= 1 && heroStep <= 4) {
                            if (imgPlayer.transform == DirectGraphics.FLIP_HORIZONTAL && heroFrame == 11
                                    || imgPlayer.transform == 0 && heroFrame == 12) {
                                heroX -= 2;
                            } else {
                                heroX += 2;
                            }
                        } else if (heroStep == 5) {
                            heroY += 4;
                            heroFrame = 14;
                        } else if (heroStep >= 6 && heroStep <= 8) {
                            heroFrame = 14;
                        } else if (hp <= 0) {
                            if (heroStep == 9 || heroStep == 11) {
                                heroFrame = 0;
                            } else if (heroStep == 10 || heroStep == 12) {
                                heroFrame = 14;
                            } else if (chapter == 8) {
                                fadeOut = 2;
                                sceneId = 11;
                                nextLevel = 412;
                                nextWin = 4000;
                            } else {
                                heroFrame = 0;
                                gameOver = true;
                            }
                        } else {
                            heroAction = 0;
                        }
                        break;
                    // Long knockdown: the same sequence with 8 px per step, pushing 40 px in all.
                    case 5:
                        if (heroStep == 0) {
                            heroY -= 4;
                            if (imgPlayer.transform == DirectGraphics.FLIP_HORIZONTAL && heroFrame == 11
                                    || imgPlayer.transform == 0 && heroFrame == 12) {
                                heroX -= 8;
                            } else {
                                heroX += 8;
                            }
                        } else if (heroStep >= 1 && heroStep <= 4) {
                            if (imgPlayer.transform == DirectGraphics.FLIP_HORIZONTAL && heroFrame == 11
                                    || imgPlayer.transform == 0 && heroFrame == 12) {
                                heroX -= 8;
                            } else {
                                heroX += 8;
                            }
                        } else if (heroStep == 5) {
                            heroY += 4;
                            heroFrame = 14;
                        } else if (heroStep >= 6 && heroStep <= 8) {
                            heroFrame = 14;
                        } else if (hp <= 0) {
                            if (heroStep == 9 || heroStep == 11) {
                                heroFrame = 0;
                            } else if (heroStep == 10 || heroStep == 12) {
                                heroFrame = 14;
                            } else if (chapter == 8) {
                                fadeOut = 2;
                                sceneId = 11;
                                nextLevel = 412;
                                nextWin = 4000;
                            } else {
                                heroFrame = 0;
                                gameOver = true;
                            }
                        } else {
                            heroAction = 0;
                        }
                        break;
                    // Run alternates frames 5 and 3.
                    case 11:
                        if (heroStep == 0) {
                            heroFrame = 5;
                        } else {
                            heroFrame = 3;
                            heroStep = -1;
                        }
                        break;
                    default:
                        break;
                }
                heroStep++;
                heroTimer = System.currentTimeMillis();
            }
            return;
        }
    }

    /**
     * Timed animation and movement for actors outside attack states and not frozen at -1. Every
     * gDelay ms it applies gDx and gDy in walking states, picks the frame for the state, and
     * advances gStep.
     */
    private void moveEnemy(int i) {
        if (gState[i] != -1 && (gState[i] < 100 || gState[i] >= 200)) {
            if (System.currentTimeMillis() - gTimer[i] >= gDelay[i]) {
                // Scenes move actors by setting gX and gY directly, so velocity is not applied in
                // scene mode.
                if (winOpen != 4000
                        && (gState[i] == 1 || gState[i] == 201 || gState[i] == 11 || gState[i] == 202
                        || gState[i] == 203 || gState[i] == 204)) {
                    gX[i] += gDx[i];
                    gY[i] += gDy[i];
                    if (gX[i] < 0) {
                        gX[i] = 0;
                    } else if (gX[i] > mapWidth - 20) {
                        gX[i] = mapWidth - 20;
                    }
                    if (gY[i] > 82) {
                        gY[i] = 82;
                    } else if (gY[i] < 52) {
                        gY[i] = 52;
                    }
                }
                // Monster-sheet actors have only idle, walk (frames 1 and 2) and talk animations.
                if (gCode[i] % 100 > 9) {
                    switch (gState[i]) {
                        case 0:
                            gFrame[i] = 1;
                            break;
                        case 1:
                            if (gStep[i] == 0) {
                                gFrame[i] = 1;
                            } else {
                                gFrame[i] = 2;
                                gStep[i] = -1;
                            }
                            break;
                        case 2:
                            if (gStep[i] == 0) {
                                gFrame[i] = 1;
                            } else if (gStep[i] == 1 || gStep[i] == 3 || gStep[i] == 5) {
                                gFrame[i] = 2;
                            } else if (gStep[i] == 2 || gStep[i] == 4 || gStep[i] == 6) {
                                gFrame[i] = 1;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // Other actors follow the same cycles as the hero. The approach states 201-204
                    // reuse the walk cycle.
                    switch (gState[i]) {
                        case 0:
                            gFrame[i] = 4;
                            break;
                        case 1:
                        case 201:
                        case 202:
                        case 203:
                        case 204:
                            if (gStep[i] == 0) {
                                gFrame[i] = 2;
                            } else if (gStep[i] == 1) {
                                gFrame[i] = 3;
                            } else if (gStep[i] == 2) {
                                gFrame[i] = 2;
                            } else {
                                gFrame[i] = 4;
                                gStep[i] = -1;
                            }
                            break;
                        case 2:
                            if (gStep[i] == 0) {
                                gFrame[i] = 4;
                            } else if (gStep[i] == 1 || gStep[i] == 3 || gStep[i] == 5) {
                                gFrame[i] = 3;
                                gY[i]--;
                            } else if (gStep[i] == 2 || gStep[i] == 4 || gStep[i] == 6) {
                                gFrame[i] = 4;
                                gY[i]++;
                            }
                            break;
                        // The light-hit state lasts one gDelay (200 ms from checkHeroHit), then
                        // the actor returns to idle.
                        case 3:
                            gState[i] = 0;
                            break;
                        case 4:
                            // The knockdown direction follows the hero's sprite flip, so the actor
                            // is pushed the way the hero faces: +2 px per step when flipped
                            // (facing right), -2 otherwise.
                            if (gStep[i] == 0) {
                                gY[i] -= 4;
                                gX[i] += imgPlayer.transform == DirectGraphics.FLIP_HORIZONTAL ? 2 : -2;
                            } else if (gStep[i] >= 1 && gStep[i] <= 4) {
                                gX[i] += imgPlayer.transform == DirectGraphics.FLIP_HORIZONTAL ? 2 : -2;
                            } else if (gStep[i] == 5) {
                                gY[i] += 4;
                                gFrame[i] = 14;
                            } else if (gStep[i] >= 6 && gStep[i] <= 8) {
                                gFrame[i] = 14;
                            } else if (gHp[i] == 0) {
                                if (gStep[i] == 9 || gStep[i] == 11) {
                                    gFrame[i] = 0;
                                } else if (gStep[i] == 10 || gStep[i] == 12) {
                                    gFrame[i] = 14;
                                } else {
                                    gFrame[i] = 0;
                                    // gCode 0 frees the slot for all later checks and drawing.
                                    // enemiesLeft drops by one, and setBubble may leave a drop
                                    // where the actor lay.
                                    gCode[i] = 0;
                                    enemiesLeft--;
                                    setBubble(gX[i], gY[i]);
                                }
                            } else {
                                gState[i] = 0;
                            }
                            break;
                        case 5:
                            if (gStep[i] == 0) {
                                gY[i] -= 4;
                                gX[i] += imgPlayer.transform == DirectGraphics.FLIP_HORIZONTAL ? 8 : -8;
                            } else if (gStep[i] >= 1 && gStep[i] <= 4) {
                                gX[i] += imgPlayer.transform == DirectGraphics.FLIP_HORIZONTAL ? 8 : -8;
                            } else if (gStep[i] == 5) {
                                gY[i] += 4;
                                gFrame[i] = 14;
                            } else if (gStep[i] >= 6 && gStep[i] <= 8) {
                                gFrame[i] = 14;
                            } else if (gHp[i] == 0) {
                                if (gStep[i] == 9 || gStep[i] == 11) {
                                    gFrame[i] = 0;
                                } else if (gStep[i] == 10 || gStep[i] == 12) {
                                    gFrame[i] = 14;
                                } else {
                                    gFrame[i] = 0;
                                    gCode[i] = 0;
                                    enemiesLeft--;
                                    setBubble(gX[i], gY[i]);
                                }
                            } else {
                                gState[i] = 0;
                            }
                            break;
                        case 11:
                            if (gStep[i] == 0) {
                                gFrame[i] = 5;
                            } else {
                                gFrame[i] = 3;
                                gStep[i] = -1;
                            }
                            break;
                        default:
                            break;
                    }
                }
                gStep[i]++;
                gTimer[i] = System.currentTimeMillis();
            }
            return;
        }
    }

    /**
     * Steps an actor's attack move, in states 100-199, the same way updateHeroAttack steps the
     * hero's, and arms its strike on striking frames.
     */
    private void updateEnemyAttack(int i) {
        if (gState[i] >= 100 && gState[i] < 200) {
            if (System.currentTimeMillis() - gTimer[i] >= gDelay[i] && gStep[i] >= 0) {
                gFrame[i] = frameTable[gState[i] % 10][gStep[i]];
                gDelay[i] = delayTable[gState[i] % 10][gStep[i]];
                if (gState[i] % 10 == 6) {
                    if (gStep[i] == 2) {
                        gY[i] -= 4;
                    } else if (gStep[i] == 3) {
                        gY[i]--;
                    } else if (gStep[i] == 4) {
                        gY[i] += 3;
                        // Moves 6 and 8 force frame 10 at their landing step, which gives the
                        // longer vertical reach in checkEnemyHit.
                        gFrame[i] = 10;
                        if (!gFacingRight[i]) {
                            gX[i] += 3;
                            gAnim[i] = DirectGraphics.FLIP_HORIZONTAL;
                        } else {
                            gX[i] -= 3;
                            gAnim[i] = 0;
                        }
                    } else if (gStep[i] == 5) {
                        gY[i] += 2;
                        if (!gFacingRight[i]) {
                            gX[i] -= 3;
                            gAnim[i] = 0;
                        } else {
                            gX[i] += 3;
                            gAnim[i] = DirectGraphics.FLIP_HORIZONTAL;
                        }
                    }
                } else if (gState[i] % 10 == 8) {
                    if (gStep[i] == 2) {
                        gY[i] -= 4;
                        // Move 8 shows frame 6 at takeoff and flips the sprite over two steps.
                        gFrame[i] = 6;
                        if (!gFacingRight[i]) {
                            gAnim[i] = DirectGraphics.FLIP_HORIZONTAL;
                        } else {
                            gAnim[i] = 0;
                        }
                    } else if (gStep[i] == 3) {
                        gY[i]--;
                        if (!gFacingRight[i]) {
                            gAnim[i] = 0;
                        } else {
                            gAnim[i] = DirectGraphics.FLIP_HORIZONTAL;
                        }
                    } else if (gStep[i] == 4) {
                        gY[i] += 3;
                        gFrame[i] = 10;
                        if (!gFacingRight[i]) {
                            gX[i] += 3;
                            gAnim[i] = DirectGraphics.FLIP_HORIZONTAL;
                        } else {
                            gX[i] -= 3;
                            gAnim[i] = 0;
                        }
                    } else if (gStep[i] == 5) {
                        gY[i] += 2;
                        if (!gFacingRight[i]) {
                            gX[i] -= 3;
                            gAnim[i] = 0;
                        } else {
                            gX[i] += 3;
                            gAnim[i] = DirectGraphics.FLIP_HORIZONTAL;
                        }
                    }
                } else if (gState[i] % 10 == 9 && gStep[i] >= 1 && gStep[i] <= 3) {
                    if (!gFacingRight[i]) {
                        gX[i] -= 10;
                    } else {
                        gX[i] += 10;
                    }
                }
                if (gFrame[i] >= 7 && gFrame[i] <= 10) {
                    gAttackActive[i] = true;
                    // Same heavy rule as the hero: gComboStep already points past the current
                    // move, so a -1 there marks the chain's last move as heavy. Single strikes
                    // (chain 0) are always light.
                    if (gComboStep[i] >= 0 && gComboStep[i] < 6 && gChain[i] > 0) {
                        if (comboTable[gChain[i] - 1][gComboStep[i]] < 0) {
                            gAttackHeavy[i] = true;
                        } else {
                            gAttackHeavy[i] = false;
                        }
                    } else {
                        gAttackHeavy[i] = false;
                    }
                    // For example, a type 2 actor using move 0 deals 1 + 1 = 2, and boss type 35
                    // using move 6 deals 3 + (35 - 29) = 9.
                    gDamage[i] = attackPower[gState[i] % 10];
                    gDamage[i] += gCode[i] / 100 < 7 ? 1 : gCode[i] / 100 - 29;
                }
                // A -2 or -3 frame ends a single strike and returns the actor to idle. In a chain,
                // the -1 frame is handed to nextEnemyCombo on the next update, before a -2 is
                // read. gTimer is left alone here.
                if (gFrame[i] < -1) {
                    if (gChain[i] == 0) {
                        gState[i] = 0;
                        gStep[i] = 0;
                    }
                    gStep[i] = 0;
                } else {
                    gStep[i]++;
                    gTimer[i] = System.currentTimeMillis();
                }
            }
            return;
        }
    }

    /**
     * At a -1 frame of a chained attack, starts the next chain entry at once, without waiting out
     * the link window, or returns to idle at the chain's -1 entry. For chain 1: move 0, move 1,
     * then entry 22 plays as move 2 (state 102), and -1 ends the chain.
     */
    private void nextEnemyCombo(int i) {
        if (gChain[i] != 0 && gFrame[i] == -1) {
            gState[i] = comboTable[gChain[i] - 1][gComboStep[i]];
            if (gState[i] != -1) {
                gDelay[i] = delayTable[gState[i] % 10][0];
                gFrame[i] = frameTable[gState[i] % 10][0];
                gStep[i] = 0;
                gState[i] = gState[i] % 10 + 100;
                gTimer[i] = System.currentTimeMillis();
                gComboStep[i]++;
            } else {
                gState[i] = 0;
                gChain[i] = 0;
                gStep[i] = 0;
            }
        }
    }

    /**
     * Fire action in play and in the shop. keyPressed does not call it in scene mode or while
     * paused.
     */
    private void firePressed() {
        if (winOpen != 2000) {
            // A talkable actor (types 12-29) inside the same reach box as a strike is talked to
            // instead of attacked.
            for (int i = 0; i < gCount; i++) {
                if (gCode[i] / 100 >= 12 && gCode[i] / 100 < 30 && (!heroFacingRight && gX[i] + 17 >= heroX
                        && gX[i] + 17 <= heroX + 18 && gY[i] + 4 >= heroY && gY[i] <= heroY + 4 || heroFacingRight
                        && gX[i] + 3 >= heroX + 2 && gX[i] + 3 <= heroX + 20 && gY[i] + 4 > heroY
                        && gY[i] < heroY + 4)) {
                    // The actor turns to face the hero.
                    gFacingRight[i] = !heroFacingRight;
                    gAnim[i] = gFacingRight[i] ? DirectGraphics.FLIP_HORIZONTAL : 0;
                    // Certain notes pay 500 once each, in a set chapter, guarded by item_check.
                    if (gCode[i] / 100 == 24 && item_check[0] == 0 && chapter == 1) {
                        gMoney += 500;
                        item_check[0] = 1;
                    } else if (gCode[i] / 100 == 25 && item_check[1] == 0 && chapter == 2) {
                        gMoney += 500;
                        item_check[1] = 1;
                    } else if (gCode[i] / 100 == 24 && item_check[2] == 0 && chapter == 3) {
                        gMoney += 500;
                        item_check[2] = 1;
                    } else if (gCode[i] / 100 == 25 && item_check[3] == 0 && chapter == 5) {
                        gMoney += 500;
                        item_check[3] = 1;
                    }
                    // Note number = type - 11, so type 12 shows the first note.
                    showNote(gCode[i] / 100 - 11);
                    return;
                }
            }
            // From idle, fire starts move 0 of chain 1. comboStep is 1 because entry 0 is already
            // playing.
            if (heroAction == 0) {
                heroAction = comboTable[0][0];
                heroDelay = delayTable[0][0];
                heroFrame = frameTable[0][0];
                comboChain = 1;
                comboStep = 1;
                heroStep = 0;
                heroAction = 100;
                lastInputTime = System.currentTimeMillis();
                heroTimer = System.currentTimeMillis();
                return;
            }
            // Only during a negative frame (the link or branch window) does fire start the next
            // chain entry; presses during the strike itself are ignored.
            if (heroFrame < 0) {
                heroAction = comboTable[comboChain - 1][comboStep];
                if (heroAction > 0) {
                    // At a -2 frame, an entry with a tens digit switches rows: 22 moves to chain
                    // 2, starting at its first move, 3. At a -1 frame the same entry plays move 2.
                    if (heroFrame == -2 && heroAction / 10 > 0) {
                        comboChain = (byte) (heroAction / 10);
                        heroAction = comboTable[comboChain - 1][0];
                        comboStep = 0;
                    }
                } else {
                    heroAction = comboTable[0][0];
                    heroDelay = delayTable[0][0];
                    comboChain = 1;
                    comboStep = 0;
                }
                heroFrame = frameTable[heroAction % 10][0];
                // Zero delay makes updateHeroAttack show the new move's first frame on the next
                // update.
                heroDelay = 0L;
                comboStep++;
                heroStep = 0;
                heroAction += 100;
                lastInputTime = System.currentTimeMillis();
                heroTimer = System.currentTimeMillis();
            }
            return;
        }
        // Shop cursor 0-5 buys into the first empty slot. If money is short, or all slots are
        // full, nothing happens.
        if (shopCursor < 6 && shopCursor >= 0) {
            for (int i = 0; i < 5; i++) {
                if (items[i] == 0 && gMoney >= itemPrice[item_str[iRow][shopCursor]]) {
                    // Stores item index + 1. For example, variant 1 at cursor 3 buys item index 4
                    // for 40 and stores 5.
                    items[i] = (byte) (item_str[iRow][shopCursor] + 1);
                    gMoney -= itemPrice[item_str[iRow][shopCursor]];
                    hudDirty = true;
                    return;
                }
            }
            return;
        }
        if (shopCursor == 6) {
            save_save();
        } else if (shopCursor == 7) {
            fadeOut = 2;
            winOpen = 3000;
            nextLevel = returnLevel;
            // Entry code 0 leaves the hero's coordinates as they were when he entered the shop
            // door, unless the reloaded table has an entry with code 0. heroY is shifted 4 px
            // down.
            entryCode = 0;
            heroY += 4;
        }
    }

    /**
     * Left in play or scenes: faces left and walks at 2 px per update, or runs at 3 px when
     * pressed within 200 ms of the last walk start or attack.
     */
    private void moveLeft() {
        if (winOpen == 2000) {
            return;
        }
        heroStep = 0;
        heroFacingRight = false;
        imgPlayer.transform = 0;
        // lastInputTime is refreshed only when a walk starts, so a quick second press starts the
        // run.
        if (System.currentTimeMillis() - lastInputTime < 200L) {
            heroAction = 11;
            heroDelay = 100L;
            heroDx = -3;
        } else {
            heroAction = 1;
            heroDelay = 150L;
            heroDx = -2;
            lastInputTime = System.currentTimeMillis();
        }
    }

    /**
     * Mirror of moveLeft for the right side, flipping the sprite.
     */
    private void moveRight() {
        if (winOpen == 2000) {
            return;
        }
        heroStep = 0;
        heroFacingRight = true;
        imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
        if (System.currentTimeMillis() - lastInputTime < 200L) {
            heroAction = 11;
            heroDelay = 100L;
            heroDx = 3;
        } else {
            heroAction = 1;
            heroDelay = 150L;
            heroDx = 2;
            lastInputTime = System.currentTimeMillis();
        }
    }

    /**
     * In the shop, moves the cursor up, wrapping from 0 to 7, and hides the save confirmation. In
     * play, drifts the hero up 2 px per update, keeping the run animation if running.
     */
    private void moveUp() {
        if (winOpen == 2000) {
            if (shopCursor > 0) {
                shopCursor--;
            } else {
                shopCursor = 7;
            }
            saved = false;
        } else if (winOpen == 3000) {
            if (heroAction != 11) {
                heroAction = 1;
                heroDelay = 150L;
            }
            heroDy = -2;
        }
    }

    /**
     * In the shop, moves the cursor down, wrapping from 7 to 0. In play, drifts the hero down 2 px
     * per update.
     */
    private void moveDown() {
        if (winOpen == 2000) {
            if (shopCursor < 7) {
                shopCursor++;
            } else {
                shopCursor = 0;
            }
            saved = false;
        } else if (winOpen == 3000) {
            if (heroAction != 11) {
                heroAction = 1;
                heroDelay = 150L;
            }
            heroDy = 2;
        }
    }

    /**
     * Game loop body for the thread started in showNotify.
     */
    public final void run() {
        while (running && loop == Thread.currentThread()) {
            // A tick needs more than 30 ms since the last one. The loop checks after each 16 ms
            // sleep, so ticks land on the first check past 30 ms.
            if (System.currentTimeMillis() - frameTime > 30L) {
                frameTime = System.currentTimeMillis();
                // While setMap reads a map, neither updates nor painting run.
                if (!loading) {
                    // Updates stop once gameOver is set, but painting goes on so the caption
                    // stays. The time is recorded when it first appears.
                    if (!gameOver) {
                        updateGame();
                        if (gameOver) {
                            gameOverTime = System.currentTimeMillis();
                        }
                    }
                    repaint();
                    // serviceRepaints waits for paint to finish, so an update never overlaps
                    // drawing from this thread.
                    serviceRepaints();
                }
            }
            try {
                Thread.sleep(16L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Stops hero movement on release in play and in the shop.
     */
    protected final void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // Ignored in scenes, on the undrawn title, and during attacks. Hit reactions (actions 3-5)
        // are also left alone below.
        if (winOpen != 4000 && winOpen != 1001 && heroAction < 100) {
            if (heroAction != 3 && heroAction != 4 && heroAction != 5) {
                // While running, a release only stops vertical drift; the run keeps its horizontal
                // speed.
                if (heroAction == 11) {
                    heroDy = 0;
                    return;
                }
                if (gameAction == LEFT || gameAction == RIGHT) {
                    heroDx = 0;
                }
                if (gameAction == UP || gameAction == DOWN) {
                    heroDy = 0;
                }
                // The hero goes idle only when both axes have stopped.
                if (heroDx == 0 && heroDy == 0) {
                    heroAction = 0;
                }
                heroDelay = 200L;
                return;
            }
            return;
        }
    }

    /**
     * Dispatches a key press by mode: the post-credits exit, the title, play with its overlays
     * (item bar, pause, text, shop), and the return after game over.
     */
    protected final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // After the credits start, only soft key 2 does anything.
        if (exitOnly) {
            if (keyCode == KEY_SOFTKEY2) {
                midlet.notifyDestroyed();
            }
        } else if (winOpen >= 1001 && winOpen < 2000) {
            // On the title, up and down choose between the two entries when a save exists; soft
            // key 2 exits only when there is no save. Fire or soft key 1 starts a new game, or
            // continues when a save exists and nMenu is 1.
            if (keyCode != KEY_SOFTKEY1 && gameAction != FIRE) {
                if (hasSave) {
                    if (gameAction == UP) {
                        nMenu = 0;
                    }
                    if (gameAction == DOWN) {
                        nMenu = 1;
                    }
                } else if (keyCode == KEY_SOFTKEY2) {
                    midlet.notifyDestroyed();
                }
            } else if (!hasSave) {
                startGame(1);
            } else if (hasSave && nMenu == 1) {
                startGame(2);
            } else {
                startGame(1);
            }
            // Each star press on the title adds 10 money, which a new game keeps on top of its
            // starting 100.
            if (keyCode == KEY_STAR) {
                gMoney += 10;
            }
        } else if (!gameOver) {
            // While the hero is reeling or knocked down, keys are ignored unless a text line needs
            // closing.
            if ((heroAction == 3 || heroAction == 4 || heroAction == 5) && !textShowing) {
                return;
            }
            // Soft key 1 gives the item bar focus, unless it already has focus or the game is
            // paused.
            if (keyCode == KEY_SOFTKEY1 && !itemMenu && !paused) {
                itemMenu = true;
            } else if (itemMenu) {
                if (keyCode != KEY_SOFTKEY1 && keyCode != KEY_SOFTKEY2) {
                    if (gameAction == LEFT) {
                        if (nMenu > 0) {
                            nMenu--;
                        } else {
                            nMenu = 4;
                        }
                    } else if (gameAction == RIGHT) {
                        if (nMenu < 4) {
                            nMenu++;
                        } else {
                            nMenu = 0;
                        }
                    } else if (gameAction == FIRE && (winOpen == 3000 || winOpen == 2000)
                            && items[nMenu] > 0) {
                        hp += itemValue[items[nMenu] - 1];
                        fp += itemEffect[items[nMenu] - 1];
                        // hp and fp are bytes. A sum over 100, or one that wraps below 0, is set
                        // to 100; fp is handled the same way with 32.
                        if (hp > 100 || hp < 0) {
                            hp = 100;
                        }
                        if (fp > 32 || fp < 0) {
                            fp = 32;
                        }
                        items[nMenu] = 0;
                    }
                } else {
                    itemMenu = false;
                    hudDirty = true;
                }
            } else if (winOpen == 2000 && keyCode == KEY_SOFTKEY2) {
                fadeOut = 2;
                winOpen = 3000;
                nextLevel = returnLevel;
                entryCode = 0;
                heroY += 4;
            } else if (!paused && keyCode == KEY_NUM7) {
                paused = true;
            } else if (keyCode != KEY_SOFTKEY1 && gameAction != FIRE || !paused) {
                if (keyCode == KEY_SOFTKEY2 && paused) {
                    paused = false;
                } else if (winOpen == 3000 && textShowing) {
                    if (textPos < textLength) {
                        textPos = textLength;
                    } else {
                        textShowing = false;
                        hudDirty = true;
                    }
                } else if (gameAction == LEFT) {
                    if (!paused && winOpen != 4000) {
                        moveLeft();
                    }
                } else if (gameAction == RIGHT) {
                    if (!paused && winOpen != 4000) {
                        moveRight();
                    }
                } else if (gameAction == UP) {
                    if (!paused && winOpen != 4000) {
                        moveUp();
                    } else {
                        // While paused, up and down move the pause cursor within 0-3 without
                        // wrapping.
                        nMenu -= nMenu > 0 ? 1 : 0;
                    }
                } else if (gameAction == DOWN) {
                    if (!paused && winOpen != 4000) {
                        moveDown();
                    } else {
                        nMenu += nMenu < 3 ? 1 : 0;
                    }
                } else if (gameAction == FIRE && winOpen != 4000) {
                    if (!paused) {
                        firePressed();
                    }
                } else if (winOpen >= 4000) {
                    if (textShowing) {
                        if (textPos < textLength) {
                            textPos = textLength;
                        } else {
                            textShowing = false;
                            textDone = true;
                        }
                    }
                } else if (keyCode == KEY_SOFTKEY2) {
                    midlet.notifyDestroyed();
                }
            } else {
                // Pause menu: 0 resumes, 1 returns to the title, 2 toggles sound and stores the
                // choice, 3 exits.
                switch (nMenu) {
                    case 0:
                        paused = false;
                        break;
                    case 1:
                        paused = false;
                        reset();
                        break;
                    case 2:
                        sound = !sound;
                        if (!sound) {
                            RecordStorage.saveRecord("duels", "1");
                            try {
                                play[song].stop();
                            } catch (Exception e) {
                            }
                        } else {
                            RecordStorage.saveRecord("duels", "2");
                            try {
                                play[song].start();
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case 3:
                        midlet.notifyDestroyed();
                        break;
                    default:
                        break;
                }
            }
        } else if (System.currentTimeMillis() - gameOverTime >= 1000L) {
            heroFacingRight = false;
            imgPlayer.transform = 0;
            heroAction = 0;
            sceneStep = 1;
            heroX = -20;
            heroY = 76;
            nextWin = 1000;
            fadeOut = 2;
            nextLevel = 410;
            reset();
        }
    }

    /**
     * On becoming visible, restarts the current music if sound is on, then starts a new loop
     * thread.
     */
    protected final void showNotify() {
        if (sound && play != null) {
            try {
                play[song].start();
            } catch (Exception e) {
            }
        }
        running = true;
        // The new thread replaces the stored one, so a loop still running from earlier exits at
        // its next check.
        loop = new Thread(this);
        loop.start();
    }

    /**
     * Loads a map: picks the tile sheet, then reads width, object table and tile rows from /data/
     * followed by the map number. It places the hero at the entry matching entryCode and centers
     * the camera on him. loading keeps the loop out while fields are replaced.
     */
    private void setMap(int level) {
        loading = true;
        imgTiles = null;
        mapData = null;
        // The tile set comes from the map number's last two digits. For example, 409 reads
        // mapTileset[8], which is 4, so /data/s4 is loaded.
        switch (mapTileset[level % 100 - 1]) {
            case 1:
                imgTiles = new SpriteSheet("/data/s1", 25, 1);
                break;
            case 2:
                imgTiles = new SpriteSheet("/data/s2", 11, 1);
                break;
            case 3:
                imgTiles = new SpriteSheet("/data/s3", 33, 1);
                break;
            case 4:
                imgTiles = new SpriteSheet("/data/s4", 26, 1);
                break;
            default:
                break;
        }
        nLevel = level;
        byte[] shortBuf = new byte[2];
        byte[] byteBuf = new byte[1];
        tX = null;
        tY = null;
        tCode = null;
        try {
            // File layout: one byte of width in tiles, one byte that is skipped, one byte of entry
            // count, then per entry an x byte, a y byte and a 2-byte code; then three rows of
            // width bytes. The reads assume each read call fills its buffer.
            InputStream in = getClass().getResourceAsStream("/data/" + level);
            in.read(byteBuf);
            mapWidth = byteBuf[0] * 16;
            in.read(byteBuf);
            in.read(byteBuf);
            nTable = byteBuf[0];
            wLevel = (byte) (mapWidth / 16);
            mapRows = 3;
            tX = new char[nTable];
            tY = new char[nTable];
            tCode = new char[nTable];
            for (int n = 0; n < nTable; n++) {
                in.read(byteBuf);
                // Positions are 1-based tile coordinates turned into pixels, with y moved below
                // the 24-pixel top bar. For example, bytes 5 and 3 give x 64 and y 56.
                tX[n] = (char) (byteBuf[0] * 16 - 16);
                in.read(byteBuf);
                tY[n] = (char) (byteBuf[0] * 16 - 16 + 24);
                in.read(shortBuf);
                tCode[n] = (char) readShort(shortBuf);
            }
            mapData = new byte[3][mapWidth / 16];
            for (int row = 0; row < 3; row++) {
                in.read(mapData[row]);
            }
            in.close();
            mapX = 0;
            // place the hero at the entry point the map was entered through
            for (int n = 0; n < nTable; n++) {
                if (tCode[n] == entryCode) {
                    heroX = tX[n];
                    heroY = tY[n];
                    n = nTable;
                }
            }
            // The camera puts the hero at screen x 54, clamped to the map. On a map 160 px wide
            // with the hero at 100, mapX would be -46, which is clamped to -32.
            mapX = 54 - heroX;
            if (mapX > 0) {
                mapX = 0;
            }
            if (mapX < 128 - mapWidth) {
                mapX = 128 - mapWidth;
            }
        } catch (IOException e) {
        }
        loading = false;
    }

    /**
     * Builds a 16-bit little-endian value with a signed high byte. For example, bytes {0x3B, 0x10}
     * give 0x103B = 4155; setMap's char cast keeps the low 16 bits.
     */
    private final int readShort(byte[] input) {
        return input[1] << 8 | input[0] & 0xff;
    }

    /**
     * Draws the three tile rows for the visible columns only. first is about -mapX / 16 - 1, one
     * column to the left of the screen, clamped so the ten columns stay on the map. For example,
     * heroX 150 and mapX -70 give 9 - 5 - 1 = 3, and columns 3-12 are drawn.
     */
    private void draw_Map_Background(Graphics g) {
        int first = heroX / 16 - (heroX + mapX) / 16 - 1;
        if (first > wLevel - 10) {
            first = wLevel - 10;
        }
        if (first < 0) {
            first = 0;
        }
        int last = first + 10;
        if (last > wLevel) {
            last = wLevel;
        }
        for (int row = 0; row < 3; row++) {
            for (int col = first; col < last; col++) {
                imgTiles.drawTile(g, col * 16 + mapX, row * 16 + 24, mapData[row][col], false);
            }
        }
    }

    /**
     * Draws tile row 2 again at y 88 over the actors, over nine columns from about the first
     * visible one, for the three maps with a front strip.
     */
    private void draw_Map_Front(Graphics g) {
        int first = heroX / 16 - (heroX + mapX) / 16;
        if (first > wLevel - 9) {
            first = wLevel - 9;
        }
        int last = first + 9;
        if (first < 0) {
            first = 0;
        }
        for (int col = first; col < last; col++) {
            imgTiles.drawTile(g, col * 16 + mapX, 88, mapData[2][col], false);
        }
    }

    /**
     * On being hidden, pauses with the cursor on the first entry and stops the loop.
     */
    protected final void hideNotify() {
        nMenu = 0;
        paused = true;
        running = false;
    }

    /**
     * Fills a scene actor's code, position, state, facing and transform. gFrame and gStep keep
     * their old values unless the script sets them.
     */
    private void setEnemy(int slot, int code, int x, int y, int st, boolean facingRight, int anim, long delay) {
        gCode[slot] = code;
        gX[slot] = x;
        gY[slot] = y;
        gState[slot] = st;
        gFacingRight[slot] = facingRight;
        gAnim[slot] = anim;
        gDelay[slot] = delay;
    }

    /**
     * Runs the scene script for sceneId at most every 100 ms, then animates all actors and the
     * hero on every update. Each step either moves actors toward a target or waits for textDone
     * and shows the next line with setEnemyScene, which also sets the next step. Most scripts end
     * by fading to a play map with a new chapter.
     */
    private void updateScene() {
        if (System.currentTimeMillis() - sceneTimer > 100L) {
            switch (sceneId) {
                // Opening scene: three actors; one walks in from the left and stops, then the
                // dialog runs, and the scene ends on map 413 at arrival point 4131.
                case 1:
                    switch (sceneStep) {
                        case 0:
                            // Step 0 sets up the cast and runs once, even while the fade-in is
                            // still going.
                            sceneStep = 1;
                            gCount = 3;
                            setEnemy(0, 4, 89, 55, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(1, 5, 101, 57, 0, false, 0, 150L);
                            setEnemy(2, 10, -20, 68, 1, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            heroX = -20;
                            heroY = 67;
                            heroAction = 1;
                            heroFacingRight = true;
                            heroDelay = 150L;
                            imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                            break;
                        case 1:
                            // Movement waits for the fade-in to finish, so actors do not move
                            // behind the black bands.
                            if (fadeIn != 62) {
                                return;
                            }
                            gX[2] += 5;
                            if (gX[2] >= 10) {
                                gFacingRight[0] = false;
                                gAnim[0] = 0;
                            }
                            if (gX[2] >= 25) {
                                sceneStep = 2;
                            }
                            break;
                        case 2:
                            gX[2] += gX[2] < 55 ? 6 : 0;
                            gY[2] -= gY[2] > 58 ? 2 : 0;
                            if (gX[2] >= 55) {
                                gState[2] = -1;
                                gFrame[2] = 1;
                            }
                            if (gX[2] >= 43) {
                                gState[0] = 1;
                                gX[0] -= gX[0] > 65 ? 6 : 0;
                                if (gX[0] <= 76) {
                                    gState[1] = 1;
                                    gX[1] -= gX[1] > 81 ? 5 : 0;
                                    if (gX[1] <= 81) {
                                        // The dialog starts once the walkers reach their places;
                                        // the walkers stop at the same time.
                                        setEnemyScene(1, 2, 3);
                                        gState[0] = 0;
                                        gState[1] = 0;
                                    }
                                }
                            }
                            break;
                        case 3:
                            if (textDone) {
                                setEnemyScene(2, 0, 4);
                            }
                            break;
                        case 4:
                            if (textDone) {
                                setEnemyScene(3, 2, 5);
                            }
                            break;
                        case 5:
                            if (textDone) {
                                setEnemyScene(4, 1, 6);
                            }
                            break;
                        case 6:
                            if (textDone) {
                                setEnemyScene(5, 0, 7);
                                gState[0] = -1;
                                gFrame[0] = 6;
                            }
                            break;
                        case 7:
                            if (textDone) {
                                if (gFrame[0] == 6) {
                                    gFrame[0] = 8;
                                    gFacingRight[2] = false;
                                    gAnim[2] = 0;
                                    setEnemyScene(6, 2, 7);
                                    // textDone is set again right away, so this step keeps moving
                                    // actor 2 without waiting; the next line starts only when this
                                    // one is closed and the actor has arrived.
                                    textDone = true;
                                    gState[2] = 1;
                                } else if (gFrame[0] == 8) {
                                    gFrame[0] = 4;
                                }
                                if (gState[2] == 1 && gX[2] > 45) {
                                    gX[2] -= 5;
                                    gY[2] += 2;
                                } else if (gX[2] <= 45) {
                                    gFacingRight[2] = true;
                                    gAnim[2] = DirectGraphics.FLIP_HORIZONTAL;
                                    gState[2] = 0;
                                }
                                if (!textShowing && gX[2] <= 45) {
                                    setEnemyScene(7, 0, 8);
                                }
                            }
                            break;
                        case 8:
                            if (textDone) {
                                gState[0] = 1;
                                gState[1] = 1;
                                gState[2] = 1;
                                sceneStep = 9;
                            }
                            break;
                        case 9:
                            // Three actors walk down-left to their spots; the hero steps in once
                            // actor 2 is close, and the next line follows.
                            gX[0] -= gX[0] > 54 ? 3 : 0;
                            gY[0]++;
                            if (gX[0] <= 54) {
                                gY[0] = 61;
                                gX[0] -= gX[0] > 48 ? 3 : 0;
                                if (gX[0] <= 48) {
                                    gState[0] = 0;
                                }
                            }
                            gX[1] -= gX[1] > 69 ? 3 : 0;
                            gY[1]++;
                            if (gX[1] <= 69) {
                                gY[1] = 63;
                                gX[1] -= gX[1] > 63 ? 3 : 0;
                                if (gX[1] <= 63) {
                                    gState[1] = 0;
                                }
                            }
                            gX[2] -= gX[2] > 36 ? 3 : 0;
                            gY[2]++;
                            if (gX[2] <= 36) {
                                gY[2] = 65;
                                gX[2] -= gX[2] > 23 ? 3 : 0;
                                if (gX[2] <= 23) {
                                    gState[2] = 0;
                                }
                                if (gX[2] <= 33) {
                                    heroX += heroX < 36 ? 7 : 0;
                                    if (heroX >= 36) {
                                        setEnemyScene(8, -1, 10);
                                    }
                                }
                            }
                            break;
                        case 10:
                            if (textDone) {
                                setEnemyScene(9, 1, 11);
                            }
                            break;
                        case 11:
                            if (textDone) {
                                setEnemyScene(10, -1, 12);
                            }
                            break;
                        case 12:
                            if (textDone) {
                                setEnemyScene(11, 2, 13);
                            }
                            break;
                        case 13:
                            if (textDone) {
                                if (gState[2] != 1) {
                                    gFacingRight[2] = false;
                                    gAnim[2] = 0;
                                    gState[2] = 1;
                                } else {
                                    gX[2] -= gX[2] > -20 ? 8 : 0;
                                    if (gX[2] <= -20) {
                                        setEnemyScene(12, -1, 14);
                                    }
                                }
                            }
                            break;
                        case 14:
                            if (textDone) {
                                // Scenes end by fading to play: nextLevel, an arrival code and
                                // play mode.
                                fadeOut = 2;
                                nextLevel = 413;
                                entryCode = 4131;
                                nextWin = 3000;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 2 starts with two actors lying (frame 14) and ends in chapter 1 on map
                // 409.
                case 2:
                    switch (sceneStep) {
                        case 0:
                            gCount = 2;
                            setEnemy(0, 5, 68, 67, -1, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(1, 4, 87, 78, -1, false, 0, 150L);
                            gFrame[0] = 14;
                            gFrame[1] = 14;
                            heroX = 41;
                            heroY = 73;
                            heroFacingRight = true;
                            imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                            heroAction = 0;
                            heroDelay = 150L;
                            // Speaker -1 makes the hero bob while he talks; -2 shows the line with
                            // no one bobbing.
                            setEnemyScene(13, -1, 1);
                            break;
                        case 1:
                            if (textDone) {
                                setEnemyScene(14, -2, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                setEnemyScene(15, -1, 3);
                            }
                            break;
                        case 3:
                            if (textDone) {
                                setEnemyScene(16, -1, 4);
                            }
                            break;
                        case 4:
                            if (textDone) {
                                chapter = 1;
                                fadeOut = 2;
                                nextLevel = 409;
                                entryCode = 4095;
                                nextWin = 3000;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 3: a second actor walks in, the hero is frozen in pose 13, both run off to
                // the left, and chapter 2 begins.
                case 3:
                    switch (sceneStep) {
                        case 0:
                            mapX = 0;
                            gCount = 2;
                            setEnemy(0, 2, 80, 62, 0, false, 0, 150L);
                            setEnemy(1, 16, 129, 65, 1, false, 0, 150L);
                            heroX = 49;
                            heroY = 65;
                            imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                            heroDelay = 150L;
                            heroFacingRight = true;
                            heroAction = 0;
                            setEnemyScene(17, -1, 1);
                            break;
                        case 1:
                            if (textDone) {
                                setEnemyScene(18, 0, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                gX[1] -= gX[1] > 98 ? 5 : 0;
                                if (gX[1] <= 98) {
                                    setEnemyScene(19, 1, 3);
                                }
                            }
                            break;
                        case 3:
                            if (textDone) {
                                gFacingRight[0] = true;
                                gAnim[0] = DirectGraphics.FLIP_HORIZONTAL;
                                setEnemyScene(20, 0, 4);
                            }
                            break;
                        case 4:
                            if (textDone) {
                                setEnemyScene(21, -1, 5);
                            }
                            break;
                        case 5:
                            if (textDone) {
                                heroAction = 1;
                                heroX += heroX < 69 ? 5 : 0;
                                if (heroX >= 69) {
                                    sceneStep = 6;
                                }
                            }
                            break;
                        case 6:
                            gFacingRight[0] = false;
                            gAnim[0] = 0;
                            setEnemyScene(22, -2, 7);
                            // Action -1 keeps the hero on a fixed frame that updateHeroMotion does
                            // not change.
                            heroAction = -1;
                            heroFrame = 13;
                            break;
                        case 7:
                            if (textDone) {
                                setEnemyScene(23, -2, 8);
                                gState[0] = -1;
                                gFrame[0] = 6;
                            }
                            break;
                        case 8:
                            if (textDone) {
                                setEnemyScene(24, -2, 9);
                                heroFacingRight = false;
                                imgPlayer.transform = 0;
                                heroAction = 11;
                                gState[0] = 11;
                            }
                            break;
                        case 9:
                            heroX -= heroX > -20 ? 5 : 0;
                            gX[0] -= gX[0] > -20 ? 5 : 0;
                            if (textDone && gX[0] <= -20) {
                                chapter = 2;
                                fadeOut = 2;
                                nextLevel = 409;
                                entryCode = 4095;
                                nextWin = 3000;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 4 ends with the hero and an actor running off to the right, and chapter 3
                // begins.
                case 4:
                    switch (sceneStep) {
                        case 0:
                            mapX = 0;
                            gCount = 2;
                            setEnemy(0, 2, 27, 65, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(1, 3, 46, 61, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            heroX = 77;
                            heroY = 63;
                            imgPlayer.transform = 0;
                            heroDelay = 150L;
                            heroFacingRight = false;
                            heroAction = 0;
                            setEnemyScene(25, 1, 1);
                            break;
                        case 1:
                            if (textDone) {
                                setEnemyScene(26, -1, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                setEnemyScene(27, -2, 3);
                                heroAction = -1;
                                heroFrame = 13;
                            }
                            break;
                        case 3:
                            if (textDone) {
                                setEnemyScene(28, 0, 4);
                            }
                            break;
                        case 4:
                            if (textDone) {
                                setEnemyScene(29, -1, 5);
                            }
                            break;
                        case 5:
                            if (textDone) {
                                setEnemyScene(30, -2, 6);
                                heroAction = 11;
                                heroFacingRight = true;
                                imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                                gState[0] = 11;
                                gFacingRight[0] = true;
                                gAnim[0] = DirectGraphics.FLIP_HORIZONTAL;
                            }
                            break;
                        case 6:
                            heroX += heroX < 128 ? 5 : 0;
                            gX[0] += gX[0] < 128 ? 8 : 0;
                            if (textDone && heroX >= 128 && gX[0] >= 128) {
                                setEnemyScene(31, -2, 7);
                            }
                            break;
                        case 7:
                            if (textDone) {
                                chapter = 3;
                                fadeOut = 2;
                                nextLevel = 409;
                                entryCode = 4095;
                                nextWin = 3000;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 5 hands over directly to scene 6 on map 418. nextWin is still scene mode
                // from the door that started this scene.
                case 5:
                    switch (sceneStep) {
                        case 0:
                            mapX = 0;
                            gCount = 6;
                            setEnemy(0, 5, 66, 62, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(1, 4, 71, 78, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(2, 10, 85, 72, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(3, 6, 96, 61, 0, false, 0, 150L);
                            setEnemy(4, 7, 101, 73, 0, false, 0, 150L);
                            heroX = -20;
                            heroY = 78;
                            heroAction = 1;
                            heroFacingRight = true;
                            imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                            heroDelay = 150L;
                            setEnemyScene(32, 4, 1);
                            break;
                        case 1:
                            if (textDone) {
                                setEnemyScene(33, 2, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                setEnemyScene(34, 4, 3);
                            }
                            break;
                        case 3:
                            if (textDone) {
                                sceneStep = 4;
                            }
                            break;
                        case 4:
                            heroX += heroX < 8 ? 7 : 0;
                            if (heroX >= 8) {
                                setEnemyScene(35, -1, 5);
                            }
                            break;
                        case 5:
                            if (textDone) {
                                gFacingRight[0] = false;
                                gFacingRight[1] = false;
                                gFacingRight[2] = false;
                                gAnim[0] = 0;
                                gAnim[1] = 0;
                                gAnim[2] = 0;
                                setEnemyScene(36, 2, 6);
                            }
                            break;
                        case 6:
                            if (textDone) {
                                gState[2] = 1;
                                gX[2] -= gX[2] > 0 ? 8 : 0;
                                if (gX[2] <= 0) {
                                    gX[2] = 0;
                                    gFacingRight[2] = true;
                                    gAnim[2] = DirectGraphics.FLIP_HORIZONTAL;
                                    gState[2] = 0;
                                    heroAction = 1;
                                }
                                if (gFacingRight[2]) {
                                    heroX += heroX < 24 ? 6 : 0;
                                    if (heroX >= 24) {
                                        heroAction = 0;
                                        setEnemyScene(37, 4, 7);
                                    }
                                }
                            }
                            break;
                        case 7:
                            if (textDone) {
                                setEnemyScene(38, 4, 8);
                            }
                            break;
                        case 8:
                            if (textDone) {
                                gState[0] = 1;
                                gState[1] = 1;
                                gX[0] -= gX[0] > 51 ? 4 : 0;
                                gX[1] -= gX[1] > 56 ? 4 : 0;
                                if (gX[0] <= 51) {
                                    heroAction = 1;
                                    heroX += heroX < 38 ? 3 : 0;
                                    if (heroX >= 38) {
                                        // Changing sceneId mid-script makes moveMap start scene 6
                                        // from step 0 after the fade.
                                        sceneId = 6;
                                        sceneStep = 0;
                                        fadeOut = 2;
                                        nextLevel = 418;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 6 ends in play on map 418 at arrival point 4182.
                case 6:
                    switch (sceneStep) {
                        case 0:
                            gCount = 5;
                            setEnemy(0, 10, 0, 72, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(1, 5, 23, 65, -1, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            gFrame[1] = 14;
                            setEnemy(2, 4, 72, 82, -1, false, 0, 150L);
                            gFrame[2] = 14;
                            setEnemy(3, 7, 101, 73, 0, false, 0, 150L);
                            setEnemy(4, 6, 96, 61, 0, false, 0, 150L);
                            heroX = 44;
                            heroY = 72;
                            imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                            heroFacingRight = true;
                            heroAction = 0;
                            setEnemyScene(39, 3, 1);
                            break;
                        case 1:
                            if (textDone) {
                                setEnemyScene(40, -1, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                setEnemyScene(41, 3, 3);
                            }
                            break;
                        case 3:
                            if (textDone) {
                                gState[4] = 1;
                                gX[4] -= gX[4] > 57 ? 3 : 0;
                                gY[4] += gY[4] < 72 ? 1 : 0;
                                if (gX[4] <= 57) {
                                    setEnemyScene(42, 4, 4);
                                }
                            }
                            break;
                        case 4:
                            if (textDone) {
                                fadeOut = 2;
                                nextLevel = 418;
                                entryCode = 4182;
                                nextWin = 3000;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 7: a scripted exchange of blows sends the hero flying, more actors arrive,
                // and chapter 5 begins.
                case 7:
                    switch (sceneStep) {
                        case 0:
                            gCount = 7;
                            mapX = 0;
                            setEnemy(0, 10, 0, 71, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(1, 6, 104, 61, 0, false, 0, 150L);
                            setEnemy(2, 7, 96, 73, 0, false, 0, 150L);
                            setEnemy(3, 5, 109, 71, 0, false, 0, 150L);
                            setEnemy(4, 4, 110, 83, 0, false, 0, 150L);
                            setEnemy(5, 0, 13, 62, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(6, 19, -20, 71, 1, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            heroX = 44;
                            heroY = 72;
                            heroFacingRight = true;
                            imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                            heroAction = 0;
                            setEnemyScene(43, 2, 1);
                            break;
                        case 1:
                            if (textDone) {
                                gState[2] = 1;
                                gX[2] -= gX[2] > 58 ? 5 : 0;
                                if (gX[2] <= 58) {
                                    setEnemyScene(44, 2, 2);
                                }
                            }
                            break;
                        case 2:
                            if (textDone) {
                                setEnemyScene(45, 0, 3);
                            }
                            break;
                        case 3:
                            if (textDone) {
                                // The hero's move 2 and actor 2's move 8 are started directly
                                // through their action and state values.
                                heroAction = 102;
                                heroDelay = 100L;
                                heroStep = 0;
                                gState[2] = 108;
                                gStep[2] = 0;
                                sceneStep = 4;
                            }
                            break;
                        case 4:
                            // Once the actor's kick reaches step 5, the hero slides left 9 px per
                            // step to x 18 and lies down.
                            if (gStep[2] >= 5) {
                                heroX -= heroX > 18 ? 9 : 0;
                                heroY = 69;
                                heroAction = -1;
                                heroFrame = 11;
                                if (heroX <= 18) {
                                    heroY = 70;
                                    heroX = 18;
                                    heroFrame = 14;
                                    setEnemyScene(36, -2, 5);
                                }
                            }
                            break;
                        case 5:
                            gState[0] = 1;
                            gX[0] += gX[0] < 20 ? 5 : 0;
                            if (gX[0] >= 20) {
                                gState[0] = 0;
                                gFacingRight[0] = false;
                                gAnim[0] = 0;
                                if (textDone) {
                                    setEnemyScene(46, 2, 6);
                                }
                            }
                            break;
                        case 6:
                            if (textDone) {
                                setEnemyScene(47, -2, 7);
                            }
                            break;
                        case 7:
                            if (textDone) {
                                setEnemyScene(48, 1, 8);
                            }
                            break;
                        case 8:
                            if (textDone) {
                                setEnemyScene(49, 2, 9);
                            }
                            break;
                        case 9:
                            if (textDone) {
                                if (gState[1] != 11) {
                                    for (int i = 1; i <= 4; i++) {
                                        gState[i] = 11;
                                        gAnim[i] = DirectGraphics.FLIP_HORIZONTAL;
                                        gFacingRight[i] = true;
                                    }
                                } else {
                                    gX[1] += gX[1] < 128 ? 9 : 0;
                                    gX[2] += gX[2] < 128 ? 9 : 0;
                                    gX[3] += gX[3] < 128 ? 9 : 0;
                                    gX[4] += gX[4] < 128 ? 9 : 0;
                                    if (gX[2] >= 128) {
                                        sceneStep = 10;
                                    }
                                }
                            }
                            break;
                        case 10:
                            gX[6] += gX[6] < 0 ? 4 : 0;
                            if (gX[6] >= 0) {
                                gState[6] = 0;
                                setEnemyScene(50, 0, 11);
                            }
                            break;
                        case 11:
                            if (textDone) {
                                setEnemyScene(51, 6, 12);
                            }
                            break;
                        case 12:
                            if (textDone) {
                                setEnemyScene(52, 0, 13);
                            }
                            break;
                        case 13:
                            if (textDone) {
                                gState[0] = 1;
                                gX[0] += gX[0] < 34 ? 4 : 0;
                                if (gX[0] >= 28) {
                                    heroFrame = 6;
                                }
                                if (gX[0] >= 34) {
                                    heroFrame = 4;
                                    gState[0] = 0;
                                    setEnemyScene(53, -1, 14);
                                }
                            }
                            break;
                        case 14:
                            if (textDone) {
                                setEnemyScene(54, 6, 15);
                            }
                            break;
                        case 15:
                            if (textDone) {
                                heroFacingRight = false;
                                imgPlayer.transform = 0;
                                setEnemyScene(55, 6, 16);
                            }
                            break;
                        case 16:
                            if (textDone) {
                                chapter = 5;
                                fadeOut = 2;
                                nextLevel = 409;
                                entryCode = 4095;
                                nextWin = 3000;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 8 runs far along the map, so mapX is set to -270 to show it; it ends in
                // chapter 7.
                case 8:
                    switch (sceneStep) {
                        case 0:
                            gCount = 3;
                            setEnemy(0, 8, 328, 73, -1, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            gFrame[0] = 14;
                            setEnemy(1, 3, 398, 66, 1, false, 0, 150L);
                            setEnemy(2, 2, 398, 78, 1, false, 0, 150L);
                            heroX = 306;
                            heroY = 75;
                            heroAction = 0;
                            heroFacingRight = true;
                            imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                            heroDelay = 150L;
                            setEnemyScene(59, -1, 1);
                            mapX = -270;
                            break;
                        case 1:
                            if (textDone) {
                                setEnemyScene(60, -2, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                heroX += heroX < 322 ? 4 : 0;
                                if (heroX >= 322) {
                                    setEnemyScene(61, -1, 3);
                                }
                            }
                            break;
                        case 3:
                            if (textDone) {
                                gX[1] -= gX[1] > 366 ? 4 : 0;
                                if (gX[1] <= 386) {
                                    gX[2] -= gX[2] > 378 ? 4 : 0;
                                    if (gX[2] <= 378) {
                                        gState[1] = 0;
                                        gState[2] = 0;
                                        setEnemyScene(62, 2, 4);
                                    }
                                }
                            }
                            break;
                        case 4:
                            if (textDone) {
                                setEnemyScene(63, -1, 5);
                            }
                            break;
                        case 5:
                            if (textDone) {
                                setEnemyScene(64, 1, 6);
                            }
                            break;
                        case 6:
                            if (textDone) {
                                setEnemyScene(65, 2, 7);
                            }
                            break;
                        case 7:
                            if (textDone) {
                                chapter = 7;
                                fadeOut = 2;
                                nextLevel = 409;
                                entryCode = 4095;
                                nextWin = 3000;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 9: the hero joins a group, more actors walk in from the left, and everyone
                // walks right into map 419 at arrival point 4191.
                case 9:
                    switch (sceneStep) {
                        case 0:
                            gCount = 8;
                            setEnemy(0, 4, 80, 58, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(1, 5, 80, 79, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(2, 7, 96, 69, 0, false, 0, 150L);
                            setEnemy(3, 8, 108, 62, 0, false, 0, 150L);
                            setEnemy(4, 6, 108, 75, 0, false, 0, 150L);
                            setEnemy(5, 3, -20, 58, 1, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(6, 2, -20, 79, 1, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(7, 9, -20, 69, 1, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            heroX = -20;
                            heroY = 69;
                            imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                            heroFacingRight = true;
                            heroDelay = 150L;
                            heroAction = 1;
                            sceneStep = 1;
                            break;
                        case 1:
                            heroX += heroX < 45 ? 4 : 0;
                            if (heroX >= 45) {
                                heroX = 45;
                                heroAction = 0;
                                gFacingRight[0] = false;
                                gAnim[0] = 0;
                                gFacingRight[1] = false;
                                gAnim[1] = 0;
                                setEnemyScene(66, 2, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                setEnemyScene(67, -1, 3);
                            }
                            break;
                        case 3:
                            if (textDone) {
                                setEnemyScene(68, 2, 4);
                            }
                            break;
                        case 4:
                            if (textDone) {
                                gX[0] -= gX[0] > 64 ? 4 : 0;
                                gX[1] -= gX[1] > 64 ? 4 : 0;
                                gState[0] = 1;
                                gState[1] = 1;
                                if (gX[0] <= 72) {
                                    if (gX[0] <= 64) {
                                        gState[0] = 0;
                                        gState[1] = 0;
                                    }
                                    heroAction = 1;
                                    gState[3] = 1;
                                    gState[4] = 1;
                                    heroX -= heroX > 29 ? 4 : 0;
                                    gX[3] -= gX[3] > 80 ? 4 : 0;
                                    gX[4] -= gX[4] > 80 ? 4 : 0;
                                    if (heroX <= 29 && gX[3] <= 80) {
                                        heroAction = 0;
                                        gState[3] = 0;
                                        gState[4] = 0;
                                        setEnemyScene(69, -1, 5);
                                    }
                                }
                            }
                            break;
                        case 5:
                            if (textDone) {
                                setEnemyScene(70, 2, 6);
                            }
                            break;
                        case 6:
                            if (textDone) {
                                setEnemyScene(71, -1, 7);
                            }
                            break;
                        case 7:
                            if (textDone) {
                                gX[5] += gX[5] < 44 ? 4 : 0;
                                gX[6] += gX[6] < 44 ? 4 : 0;
                                if (gX[5] >= 44) {
                                    gState[5] = 0;
                                    gState[6] = 0;
                                    setEnemyScene(72, -1, 8);
                                }
                            }
                            break;
                        case 8:
                            if (textDone) {
                                setEnemyScene(73, 6, 9);
                            }
                            break;
                        case 9:
                            if (textDone) {
                                setEnemyScene(74, -1, 10);
                            }
                            break;
                        case 10:
                            if (textDone) {
                                setEnemyScene(75, 2, 11);
                            }
                            break;
                        case 11:
                            if (textDone) {
                                heroAction = 1;
                                gState[0] = 1;
                                gState[1] = 1;
                                gState[3] = 1;
                                gState[4] = 1;
                                gState[5] = 1;
                                gState[6] = 1;
                                heroX += 2;
                                gX[0] -= 2;
                                gX[1] -= 2;
                                gX[3] -= 2;
                                gX[4] -= 2;
                                gX[5] += 2;
                                gX[6] += 2;
                                if (heroX >= 33) {
                                    heroAction = 0;
                                    gState[0] = 0;
                                    gState[1] = 0;
                                    gState[3] = 0;
                                    gState[4] = 0;
                                    gState[5] = 0;
                                    gState[6] = 0;
                                    setEnemyScene(76, -2, 12);
                                }
                            }
                            break;
                        case 12:
                            if (textDone) {
                                imgPlayer.transform = 0;
                                heroFacingRight = false;
                                gAnim[5] = 0;
                                gFacingRight[5] = false;
                                gAnim[6] = 0;
                                gFacingRight[6] = false;
                                gX[7] += gX[7] < 2 ? 4 : 0;
                                if (gX[7] >= 2) {
                                    gX[7] = 2;
                                    gState[7] = 0;
                                    setEnemyScene(77, -1, 13);
                                }
                            }
                            break;
                        case 13:
                            if (textDone) {
                                setEnemyScene(78, 7, 14);
                            }
                            break;
                        case 14:
                            if (textDone) {
                                setEnemyScene(79, 2, 15);
                            }
                            break;
                        case 15:
                            if (textDone) {
                                setEnemyScene(80, 7, 16);
                            }
                            break;
                        case 16:
                            if (textDone) {
                                setEnemyScene(81, 2, 17);
                            }
                            break;
                        case 17:
                            if (textDone) {
                                imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                                heroFacingRight = true;
                                gAnim[5] = DirectGraphics.FLIP_HORIZONTAL;
                                gFacingRight[5] = true;
                                gAnim[6] = DirectGraphics.FLIP_HORIZONTAL;
                                gFacingRight[6] = true;
                                setEnemyScene(82, -1, 18);
                            }
                            break;
                        case 18:
                            if (textDone) {
                                setEnemyScene(83, 2, 19);
                            }
                            break;
                        case 19:
                            if (textDone) {
                                gState[2] = 1;
                                gX[2] -= gX[2] > 60 ? 4 : 0;
                                if (gX[2] <= 60) {
                                    gState[2] = 0;
                                }
                                if (gX[2] <= 76) {
                                    heroAction = 1;
                                    gState[0] = 1;
                                    gState[1] = 1;
                                    gState[3] = 1;
                                    gState[4] = 1;
                                    gState[5] = 1;
                                    gState[6] = 1;
                                    heroX += 2;
                                    gX[0] += 2;
                                    gX[1] += 2;
                                    gX[3] += 2;
                                    gX[4] += 2;
                                    gX[5] -= 2;
                                    gX[6] -= 2;
                                    if (heroX >= 48) {
                                        fadeOut = 2;
                                        nextLevel = 419;
                                        entryCode = 4191;
                                        nextWin = 3000;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 10 ends by walking off to the left into ending scene 11 on map 412.
                case 10:
                    switch (sceneStep) {
                        case 0:
                            gCount = 9;
                            setEnemy(0, 2, 17, 79, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(1, 3, 20, 58, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(2, 9, 61, 68, 0, false, 0, 150L);
                            setEnemy(3, 7, 79, 68, 0, false, 0, 150L);
                            setEnemy(4, 8, 88, 58, 0, false, 0, 150L);
                            setEnemy(5, 6, 91, 78, 0, false, 0, 150L);
                            setEnemy(6, 4, 103, 56, 0, false, 0, 150L);
                            setEnemy(7, 5, 106, 80, 0, false, 0, 150L);
                            setEnemy(8, 19, 128, 75, 1, false, 0, 150L);
                            heroX = 29;
                            heroY = 68;
                            imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                            heroFacingRight = true;
                            heroDelay = 150L;
                            heroAction = 0;
                            sceneStep = 1;
                            break;
                        case 1:
                            gX[8] -= 4;
                            if (gX[8] <= 5) {
                                gX[8] = 5;
                                gState[8] = 0;
                                gFacingRight[8] = true;
                                gAnim[8] = DirectGraphics.FLIP_HORIZONTAL;
                                setEnemyScene(84, 2, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                setEnemyScene(85, -1, 3);
                            }
                            break;
                        case 3:
                            if (textDone) {
                                gFacingRight[2] = true;
                                gAnim[2] = DirectGraphics.FLIP_HORIZONTAL;
                                setEnemyScene(86, 2, 4);
                            }
                            break;
                        case 4:
                            if (textDone) {
                                setEnemyScene(87, 3, 5);
                            }
                            break;
                        case 5:
                            if (textDone) {
                                gFacingRight[2] = false;
                                gAnim[2] = 0;
                                setEnemyScene(88, 2, 6);
                            }
                            break;
                        case 6:
                            if (textDone) {
                                setEnemyScene(89, -1, 7);
                            }
                            break;
                        case 7:
                            if (textDone) {
                                setEnemyScene(90, 2, 8);
                            }
                            break;
                        case 8:
                            if (textDone) {
                                setEnemyScene(91, 2, 9);
                            }
                            break;
                        case 9:
                            if (textDone) {
                                setEnemyScene(92, -1, 10);
                            }
                            break;
                        case 10:
                            if (textDone) {
                                setEnemyScene(93, 3, 11);
                            }
                            break;
                        case 11:
                            if (textDone) {
                                setEnemyScene(94, -1, 12);
                            }
                            break;
                        case 12:
                            if (textDone) {
                                setEnemyScene(95, 2, 13);
                            }
                            break;
                        case 13:
                            if (textDone) {
                                setEnemyScene(96, -1, 14);
                            }
                            break;
                        case 14:
                            if (textDone) {
                                setEnemyScene(97, 8, 15);
                            }
                            break;
                        case 15:
                            if (textDone) {
                                setEnemyScene(98, 2, 16);
                            }
                            break;
                        case 16:
                            if (textDone) {
                                setEnemyScene(99, -1, 17);
                            }
                            break;
                        case 17:
                            if (textDone) {
                                gFacingRight[0] = false;
                                gAnim[0] = 0;
                                gState[0] = 1;
                                gFacingRight[1] = false;
                                gAnim[1] = 0;
                                gState[1] = 1;
                                gFacingRight[8] = false;
                                gAnim[8] = 0;
                                gState[8] = 1;
                                heroFacingRight = false;
                                imgPlayer.transform = 0;
                                gX[0] -= 4;
                                gX[1] -= 4;
                                gX[8] -= 4;
                                heroX -= 4;
                                if (heroX <= 13) {
                                    heroX = 13;
                                    heroAction = 0;
                                    heroFacingRight = true;
                                    imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                                    if (gX[1] <= -20) {
                                        setEnemyScene(100, -1, 18);
                                    }
                                }
                            }
                            break;
                        case 18:
                            if (textDone) {
                                setEnemyScene(101, 2, 19);
                            }
                            break;
                        case 19:
                            if (textDone) {
                                heroFacingRight = false;
                                imgPlayer.transform = 0;
                                heroAction = 1;
                                heroX -= 4;
                                if (heroX <= -24) {
                                    fadeOut = 2;
                                    sceneId = 11;
                                    winOpen = 4000;
                                    sceneStep = 0;
                                    nextLevel = 412;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Ending scene: the text depends on gameClear. The last step loops a walk to the
                // left and shows the credit pages.
                case 11:
                    switch (sceneStep) {
                        case 0:
                            gCount = 3;
                            creditIndex = -1;
                            setEnemy(0, 19, 571, 58, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(1, 3, 582, 79, 0, false, 0, 150L);
                            setEnemy(2, 2, 597, 67, 0, false, 0, 150L);
                            heroX = 555;
                            heroY = 67;
                            heroAction = 0;
                            imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                            heroFacingRight = true;
                            heroDelay = 150L;
                            mapX = -512;
                            setEnemyScene(102, -1, 1);
                            break;
                        case 1:
                            if (textDone) {
                                setEnemyScene(103, 0, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                setEnemyScene(104, 2, 3);
                            }
                            break;
                        case 3:
                            if (textDone) {
                                if (gameClear) {
                                    setEnemyScene(105, -1, 4);
                                } else {
                                    setEnemyScene(112, -1, 4);
                                }
                            }
                            break;
                        case 4:
                            if (textDone) {
                                if (gameClear) {
                                    setEnemyScene(106, 1, 5);
                                } else {
                                    setEnemyScene(113, 1, 5);
                                }
                            }
                            break;
                        case 5:
                            if (textDone) {
                                setEnemyScene(107, 2, 6);
                            }
                            break;
                        case 6:
                            if (textDone) {
                                setEnemyScene(108, -2, 7);
                                heroAction = -1;
                                heroFrame = 13;
                            }
                            break;
                        case 7:
                            if (textDone) {
                                heroAction = 0;
                                setEnemyScene(109, 2, 8);
                            }
                            break;
                        case 8:
                            if (textDone) {
                                setEnemyScene(110, -1, 9);
                            }
                            break;
                        case 9:
                            if (textDone) {
                                gState[2] = 11;
                                gX[2] -= 7;
                                if (gX[2] < 583) {
                                    heroAction = 11;
                                    heroFacingRight = false;
                                    imgPlayer.transform = 0;
                                    gFacingRight[0] = false;
                                    gAnim[0] = 0;
                                    setEnemyScene(111, -2, 10);
                                }
                            }
                            break;
                        case 10:
                            gX[2] -= 8;
                            heroX -= 8;
                            // Walking left shifts mapX by 8 along with the positions, so the hero
                            // stays in place on screen. Near the left end, the view jumps back 290
                            // px and puts the hero at screen x 44 with actor 2 21 px behind him,
                            // so the walk repeats.
                            if (mapX - 8 < -16) {
                                mapX += 8;
                            } else {
                                mapX -= 290;
                                heroX = 44 - mapX;
                                gX[2] = heroX + 21;
                            }
                            // After the last line is closed, a new credit page appears every 10 s
                            // up to page 9, and keys are limited to exiting.
                            if (textDone && !textShowing && creditIndex < 9) {
                                if (System.currentTimeMillis() - fTimer > 10000L) {
                                    creditIndex++;
                                    fTimer = System.currentTimeMillis();
                                }
                                exitOnly = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 12 freezes both sides in striking poses, then sets chapter 8 and continues
                // on map 419.
                case 12:
                    switch (sceneStep) {
                        case 0:
                            gCount = 1;
                            setEnemy(0, 9, 78, 64, 0, false, 0, 150L);
                            heroX = 31;
                            heroY = 64;
                            heroAction = 0;
                            heroFacingRight = true;
                            imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                            setEnemyScene(114, 0, 1);
                            break;
                        case 1:
                            if (textDone) {
                                setEnemyScene(115, -1, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                setEnemyScene(116, -2, 3);
                                gState[0] = -1;
                                gFrame[0] = 8;
                            }
                            break;
                        case 3:
                            if (textDone) {
                                setEnemyScene(117, -2, 4);
                                heroAction = -1;
                                heroFrame = 9;
                            }
                            break;
                        case 4:
                            if (textDone) {
                                chapter = 8;
                                fadeOut = 2;
                                nextLevel = 419;
                                entryCode = 4191;
                                nextWin = 3000;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 13 plays at mapX -256 and continues on map 414.
                case 13:
                    switch (sceneStep) {
                        case 0:
                            gCount = 1;
                            mapX = -256;
                            setEnemy(0, 2, 336, 65, 0, false, 0, 150L);
                            heroX = 305;
                            heroY = 65;
                            heroDelay = 150L;
                            heroAction = 0;
                            imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                            heroFacingRight = true;
                            setEnemyScene(118, -1, 1);
                            break;
                        case 1:
                            if (textDone) {
                                setEnemyScene(119, 0, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                setEnemyScene(120, -1, 3);
                            }
                            break;
                        case 3:
                            if (textDone) {
                                setEnemyScene(121, 0, 4);
                            }
                            break;
                        case 4:
                            if (textDone) {
                                setEnemyScene(122, -1, 5);
                            }
                            break;
                        case 5:
                            if (textDone) {
                                setEnemyScene(123, 0, 6);
                            }
                            break;
                        case 6:
                            if (textDone) {
                                setEnemyScene(124, -1, 7);
                            }
                            break;
                        case 7:
                            if (textDone) {
                                fadeOut = 2;
                                nextLevel = 414;
                                entryCode = 4143;
                                nextWin = 3000;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 14 continues on map 406.
                case 14:
                    switch (sceneStep) {
                        case 0:
                            gCount = 2;
                            mapX = 0;
                            setEnemy(0, 2, 27, 65, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            setEnemy(1, 3, 46, 61, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            heroX = 77;
                            heroY = 63;
                            heroDelay = 150L;
                            heroAction = 0;
                            imgPlayer.transform = 0;
                            heroFacingRight = false;
                            setEnemyScene(125, 1, 1);
                            break;
                        case 1:
                            if (textDone) {
                                setEnemyScene(126, -1, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                setEnemyScene(127, 0, 3);
                            }
                            break;
                        case 3:
                            if (textDone) {
                                setEnemyScene(128, -1, 4);
                            }
                            break;
                        case 4:
                            if (textDone) {
                                setEnemyScene(129, 0, 5);
                            }
                            break;
                        case 5:
                            if (textDone) {
                                setEnemyScene(130, -1, 6);
                            }
                            break;
                        case 6:
                            if (textDone) {
                                fadeOut = 2;
                                nextLevel = 406;
                                entryCode = 4063;
                                nextWin = 3000;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 15 sets chapter 4 and continues on map 412.
                case 15:
                    switch (sceneStep) {
                        case 0:
                            gCount = 1;
                            setEnemy(0, 2, 78, 60, 0, false, 0, 150L);
                            heroX = 32;
                            heroY = 64;
                            heroDelay = 150L;
                            heroAction = 0;
                            imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                            heroFacingRight = true;
                            setEnemyScene(131, 0, 1);
                            break;
                        case 1:
                            if (textDone) {
                                setEnemyScene(132, -1, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                setEnemyScene(133, 0, 3);
                            }
                            break;
                        case 3:
                            if (textDone) {
                                chapter = 4;
                                fadeOut = 2;
                                nextLevel = 412;
                                entryCode = 4122;
                                nextWin = 3000;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 16 sets chapter 6 and continues on map 403.
                case 16:
                    switch (sceneStep) {
                        case 0:
                            gCount = 1;
                            setEnemy(0, 9, 32, 64, 0, true, DirectGraphics.FLIP_HORIZONTAL, 150L);
                            heroX = 78;
                            heroY = 60;
                            heroDelay = 150L;
                            heroAction = 0;
                            imgPlayer.transform = 0;
                            heroFacingRight = false;
                            setEnemyScene(134, -1, 1);
                            break;
                        case 1:
                            if (textDone) {
                                setEnemyScene(135, 0, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                setEnemyScene(136, -1, 3);
                            }
                            break;
                        case 3:
                            if (textDone) {
                                setEnemyScene(137, 0, 4);
                            }
                            break;
                        case 4:
                            if (textDone) {
                                setEnemyScene(138, -1, 5);
                            }
                            break;
                        case 5:
                            if (textDone) {
                                setEnemyScene(139, 0, 6);
                            }
                            break;
                        case 6:
                            if (textDone) {
                                chapter = 6;
                                fadeOut = 2;
                                nextLevel = 403;
                                entryCode = 4032;
                                nextWin = 3000;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Scene 17 continues on map 409 with the chapter unchanged.
                case 17:
                    switch (sceneStep) {
                        case 0:
                            gCount = 1;
                            setEnemy(0, 8, 58, 73, 0, false, 0, 150L);
                            heroX = 36;
                            heroY = 75;
                            heroDelay = 150L;
                            heroAction = 0;
                            imgPlayer.transform = DirectGraphics.FLIP_HORIZONTAL;
                            heroFacingRight = true;
                            setEnemyScene(140, 0, 1);
                            break;
                        case 1:
                            if (textDone) {
                                setEnemyScene(141, -1, 2);
                            }
                            break;
                        case 2:
                            if (textDone) {
                                setEnemyScene(142, 0, 3);
                            }
                            break;
                        case 3:
                            if (textDone) {
                                setEnemyScene(143, -1, 4);
                            }
                            break;
                        case 4:
                            if (textDone) {
                                setEnemyScene(144, 0, 5);
                            }
                            break;
                        case 5:
                            if (textDone) {
                                setEnemyScene(145, -1, 6);
                            }
                            break;
                        case 6:
                            if (textDone) {
                                fadeOut = 2;
                                nextLevel = 409;
                                entryCode = 4095;
                                nextWin = 3000;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // The typewriter advances once per script tick (100 ms) in scenes, more slowly than in
            // play.
            if (textShowing && textPos < textLength) {
                textPos++;
            }
            sceneTimer = System.currentTimeMillis();
        }
        // Actors and hero animate every update, apart from the script timing. moveEnemy leaves
        // positions alone in scene mode, and frozen actors (-1) keep their set frame.
        for (int i = 0; i < gCount; i++) {
            if (gCode[i] > 0) {
                moveEnemy(i);
                updateEnemyAttack(i);
            }
        }
        updateHeroMotion();
    }

    /**
     * Draws the scene view. draw_Control already includes the captions, and they are drawn once
     * more on top.
     */
    private void draw_Ending(Graphics g) {
        draw_Control(g);
        draw_Captions(g);
    }

    /**
     * Shows scene line number line: makes the speaker bob (actor slot 0 or higher, -1 the hero, -2
     * nobody), sets the next script step, decodes the text and restarts the typewriter with
     * textDone cleared.
     */
    private void setEnemyScene(int line, int speaker, int nextStep) {
        text = null;
        if (speaker >= 0) {
            gState[speaker] = 2;
            gStep[speaker] = 0;
        } else if (speaker == -1) {
            heroAction = 2;
            heroStep = 0;
        }
        sceneStep = (byte) nextStep;
        int start = 0;
        int end = 0;
        int index = 1;
        // dialog lines are separated by '-' (45)
        if (dialog != null) {
            for (int n = 0; n < dialog.length; n++) {
                if (dialog[n] == 45) {
                    if (index == line) {
                        end = n;
                        break;
                    }
                    start = n + 1;
                    index++;
                }
            }
        }
        // A line number past the last separator leaves end at 0, so start < end fails and the text
        // becomes "?". Text after the last separator is never reached.
        if (dialog != null && start < end) {
            char[] chars = new char[end - start];
            int n = start;
            int c = 0;
            while (n < end) {
                // negative bytes encode Thai characters
                if (dialog[n] < 0) {
                    chars[c] = '\u0e00';
                    // The signed byte plus 96 is added to U+0E00. For example, byte -95 (0xA1)
                    // becomes U+0E01.
                    chars[c] += dialog[n] + 96;
                } else {
                    chars[c] += dialog[n];
                }
                n++;
                c++;
            }
            text = new String(chars);
        }
        if (text == null) {
            text = new String("?");
        }
        textLength = text.length();
        // The typewriter starts at one character; each update shows one more until textLength.
        textPos = 1;
        textShowing = true;
        textDone = false;
    }

    /**
     * Shows note number line with the same lookup and decoding as setEnemyScene, but it leaves
     * textDone, the speakers and the script step alone, because it is used in play.
     */
    private void showNote(int line) {
        text = null;
        int start = 0;
        int end = 0;
        int index = 1;
        if (notes != null) {
            for (int n = 0; n < notes.length; n++) {
                if (notes[n] == 45) {
                    if (index == line) {
                        end = n;
                        break;
                    }
                    start = n + 1;
                    index++;
                }
            }
        }
        if (notes != null && start < end) {
            char[] chars = new char[end - start];
            int n = start;
            int c = 0;
            while (n < end) {
                if (notes[n] < 0) {
                    chars[c] = '\u0e00';
                    chars[c] += notes[n] + 96;
                } else {
                    chars[c] += notes[n];
                }
                n++;
                c++;
            }
            text = new String(chars);
        }
        if (text == null) {
            text = new String("?");
        }
        textLength = text.length();
        textPos = 1;
        textShowing = true;
    }

    /**
     * Possibly leaves a drop at an actor's position. A first roll over 70 (nextInt() % 100 lies in
     * -99 to 99) takes abs(nextInt() % 8 + 1), 0-8, where 0 is money. Otherwise a second roll over
     * -50 gives money, and if both fail, bubbleItem keeps its value. The position and timer are
     * set in every case.
     */
    private void setBubble(int x, int y) {
        if (rng.nextInt() % 100 > 70) {
            bubbleItem = Math.abs(rng.nextInt() % 8 + 1);
        } else if (rng.nextInt() % 100 > -50) {
            bubbleItem = 0;
        }
        bubbleX = x + 6;
        bubbleY = y + 12;
        fTimer = System.currentTimeMillis();
    }

    /**
     * Reads a whole resource into an array sized exactly. It reads once to count the bytes, then
     * reopens the stream and fills the array with readFully. A missing resource returns null, and
     * an IOException is printed.
     */
    private byte[] read(String path) {
        byte[] buffer = new byte[1024];
        byte[] result = null;
        int total = 0;
        try {
            InputStream in = getClass().getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            int count;
            do {
                count = in.read(buffer);
                if (count > 0) {
                    total += count;
                }
            } while (count > 0);
            in.close();
            result = new byte[total];
            InputStream in2 = getClass().getResourceAsStream(path);
            new DataInputStream(in2).readFully(result);
            in2.close();
        } catch (IOException e) {
            System.out.println("Error Nofile" + path + e.getMessage());
        }
        return result;
    }

    /**
     * Writes the save record, marks that a save exists, and sets the confirmation shown in the
     * shop.
     */
    private void save_save() {
        if (saving) {
            return;
        }
        saving = true;
        // The record is one digit string: chapter * 1000 + hp, five item digits, five flag digits,
        // then 100000 + gMoney. For example, chapter 3, hp 85, items 1,0,0,0,0, no flags and 250
        // money give "3085" "10000" "00000" "100250".
        RecordStorage.saveRecord("duelsave.dat",
                "" + (chapter * 1000 + hp) + "" + items[0] + "" + items[1] + "" + items[2] + "" + items[3]
                        + "" + items[4] + "" + item_check[0] + "" + item_check[1] + "" + item_check[2] + ""
                        + item_check[3] + "" + item_check[4] + "" + (100000 + gMoney));
        // duelCheck "1" tells reset on the next start that a save exists.
        RecordStorage.saveRecord("duelCheck", "1");
        saving = false;
        saved = true;
    }

    /**
     * Parses the save record by fixed positions: chapter at 0, hp at 1-3, items at 4-8, flags at
     * 9-13, money at 15-19. Position 14 is the leading 1 of 100000 + gMoney. It returns true.
     */
    private boolean save_load() {
        String s = new String(RecordStorage.loadRecord("duelsave.dat", "0"));
        chapter = Byte.parseByte(s.substring(0, 1));
        hp = Byte.parseByte(s.substring(1, 4));
        items[0] = Byte.parseByte(s.substring(4, 5));
        items[1] = Byte.parseByte(s.substring(5, 6));
        items[2] = Byte.parseByte(s.substring(6, 7));
        items[3] = Byte.parseByte(s.substring(7, 8));
        items[4] = Byte.parseByte(s.substring(8, 9));
        item_check[0] = Byte.parseByte(s.substring(9, 10));
        item_check[1] = Byte.parseByte(s.substring(10, 11));
        item_check[2] = Byte.parseByte(s.substring(11, 12));
        item_check[3] = Byte.parseByte(s.substring(12, 13));
        item_check[4] = Byte.parseByte(s.substring(13, 14));
        gMoney = Integer.parseInt(s.substring(15, 20));
        return true;
    }

    /**
     * Draws text with the bitmap font. Characters below U+0E01 use tile code - 31 (space is tile
     * 1) and advance nThai pixels. Thai characters use tile code - 0x0E00 + 129, and combining
     * marks are drawn over the previous glyph.
     */
    private void draw_Data(Graphics g, String text, int x, int y) {
        if (text == null) {
            return;
        }
        char[] buffer = new char[text.length()];
        int offset = 0;
        char[] chars = text.toCharArray();
        int count = text.length();
        for (int n = 0; n < count; n++) {
            // offset is reset, so a mark after a plain character is drawn at the current position.
            if (chars[n] < '\u0e01') {
                offset = 0;
                int glyph = chars[n] - 31;
                imgFont_thai.drawTile(g, x + offset, y, chars[n] - 31, false);
                x += nThai[glyph - 1];
            } else {
                // For example, U+0E01 maps to glyph 130. A mark such as U+0E34 maps to 0x34 + 129
                // = 181.
                int glyph = chars[n] - 3584 + 129;
                // combining Thai marks are drawn over the previous glyph without advancing
                if (glyph != 178 && (glyph < 181 || glyph > 188) && (glyph < 200 || glyph > 208)) {
                    offset = 0;
                }
                imgFont_thai.drawTile(g, x + offset, y, glyph, false);
                if (glyph != 178 && (glyph < 181 || glyph > 188) && (glyph < 200 || glyph > 208)) {
                    // Base glyphs 130-224 advance by their nThai width; other glyphs advance 6.
                    // offset is set to minus the advance, so a following mark lands back on this
                    // glyph: after glyph 130, a mark at 181 is drawn 5 px to the left of the new
                    // x.
                    if (glyph > 129 && glyph < 225) {
                        x += nThai[glyph - 1];
                        offset = -nThai[glyph - 1];
                    } else {
                        x += 6;
                        offset = -6;
                    }
                } else {
                    x += 0;
                }
            }
        }
    }
}
