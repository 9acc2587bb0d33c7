/*
 * Runs a vertically scrolling action game on a MIDP canvas: startMission or resume starts a thread
 * whose run loop calls update, asks for a repaint and sleeps 200 ms (100 ms in state 7) until
 * running is cleared. The static field state picks the phase, and update and paint both read and
 * change it. Besides drawing, paint drives the mission card, the retry screen, the entry and
 * completion scenes, the door animations, the draw-once life cycle of shots and thrown objects,
 * and the hand-off to the exit descent. The level is a 30-row by 7-column grid of 32 by 16 pixel
 * cells that loadMap builds from a per-mission resource. The player, enemies, elevator cabs,
 * projectiles and falling door objects are kept in parallel static arrays indexed by slot, and
 * input reaches update only through the bit set keys, which keyPressed and keyReleased maintain.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CanGame extends Canvas implements Runnable, CommandListener
{
    /**
     * Border images that drawFrame draws at fixed canvas positions after everything else, so they
     * cover whatever the playfield drew beneath them.
     */
    private Image topImage;
    private Image leftImage;
    private Image rightImage;
    private Image bottomImage;
    /**
     * Shift added to every playfield draw call. They are set to 24 and 8 only after all four
     * border images have loaded; if any load throws they stay 0 and the field is drawn at the
     * canvas origin.
     */
    private int offsetX;
    private int offsetY;

    /**
     * The only command that commandAction reacts to; choosing it clears running through pauseGame.
     */
    private Command pauseCommand = new Command("Pause", Command.OK, 0);

    /**
     * True while state 5 scrolls the camera back to a missed document; paint draws a two-line red
     * notice over the field for as long as it is set.
     */
    private boolean showDocumentsWarning = false;

    /**
     * Both start false and change only through setSoundEnabled and setEffectsEnabled; playSound
     * and stopSound test them before each call on sounds.
     */
    private boolean soundEnabled = false;
    private boolean effectsEnabled = false;

    /**
     * Set by markGameOver when the last life is lost; from then on keyPressed turns any key press
     * into exitGame.
     */
    private boolean exiting = false;

    /**
     * Set each time the death event is played and cleared when restartMission respawns the player;
     * resume leaves out EVENT_PLAY_START in state 2 while it is set.
     */
    private boolean soundQueued = false;

    /**
     * Small fixed-width font set at the start of every paint; centred text subtracts half of its
     * stringWidth from the screen centre.
     */
    private static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Thread gameThread = null;
    /**
     * Loop flag of run. pauseGame, exitGame and stopGame clear it, startThread sets it before
     * starting a new thread, and keyPressed ignores input while it is false.
     */
    public boolean running = true;
    /**
     * Sound and vibration object created in the constructor; release drops it together with the
     * image arrays.
     */
    private NokiaGameEffects sounds = null;
    /**
     * Event ids for playSound; EVENT_PLAY_START plays nothing.
     */
    private static final int EVENT_PLAY_START = 1;
    private static final int EVENT_ENTRY = 2;
    private static final int EVENT_THROW = 3;
    private static final int EVENT_DOOR_ENTER = 4;
    private static final int EVENT_DOOR_LEAVE = 5;
    private static final int EVENT_DEATH = 6;
    private static final int EVENT_DOOR_OBJECT_FALL = 7;
    private static final int EVENT_COMPLETE_LEAVE = 8;
    private static final int EVENT_COMPLETE_BONUS = 9;
    private static Image doorImages[];
    private static Image charImages[];
    private static int screenHeight = 0;
    private static int screenWidth = 0;
    private static ElevatorAction game;
    /**
     * Phase of the game. update and paint both test and change it, so a change made by one is seen
     * by the other on its next call; in state 0 paint draws only the side bars and the border.
     */
    public static int state = 0;
    /**
     * Only ever set to 2; paint shows the mission card in state 1 only when it equals 2.
     */
    private static byte hudMode;
    /**
     * Counts paint calls on the mission card, retry and game-over screens. The card moves on to
     * the entry scene once the count passes 15, the retry screen calls restartMission once it
     * passes 20, and its value modulo 5 makes the headline blink.
     */
    private static int frameCounter;
    /**
     * Chosen by the first phase of restartMission: 0 for the Retry screen while lives remain, 1
     * for the game-over screen.
     */
    private static int endState;
    /**
     * map[row][col] is the level grid, with row 0 at the top. Value 3 is a wall that stops walking
     * and throws, 2 a door holding a document, 1 a door enemies can come out of, and 19 such a
     * door while an enemy is coming out (drawn like 1); loadMap writes 4 into the bottom row under
     * the exit cab. The value plus the row's rowOffset is also the tile id given to drawTile.
     */
    private static byte map[][];
    /**
     * World y shown at the top of the screen; every world draw subtracts it. cameraTarget is the
     * wanted value before clamping, changed only while the player rides a cab or on respawn.
     */
    private static int cameraY;
    private static int cameraTarget;
    private static int lives;
    /**
     * Bit set of pressed keys: 0x10 left, 0x40 right, 4 up, 0x100 down, 0x20 or 0x400 fire, 1
     * jump, 2 and 8 jump left and right, 0x80 and 0x200 crouch facing left and right. update
     * clears jump and fire, and, when not riding inside a cab, up and the diagonal jumps, as it
     * acts on them, so holding those keys does not repeat the action; direction and crouch bits
     * act for as long as they are held.
     */
    public static int keys;
    /**
     * Current mission number. It names the map resource, sets the completion bonus of 1000 per
     * mission and ends the run after mission 16.
     */
    private static int mission;
    /**
     * Number of completed runs through every mission; while it is non-zero loadMap ignores the
     * map's enemy list and uses three enemies of profile 2.
     */
    private static int campaignCount;
    /**
     * Positions and pose used only by the completion scene in state 7, kept apart from the player
     * fields.
     */
    private static int iconX;
    private static int charX;
    private static int charY;
    private static int charPose;
    /**
     * World position of the exit tile drawn under the exit cab's shaft; goalY is 960, the first
     * pixel below row 29.
     */
    private static int goalX;
    private static int goalY;
    private static int charFacing;
    /**
     * In the entry scene startX is the x of the cab's column and baseY the cab's y; the completion
     * scene reuses baseY for its cab.
     */
    private static int startX;
    private static int baseY;
    /**
     * Step counter of the entry, completion and ending scenes. paint increments it after drawing
     * and update reads it to move the actors, so each step is one paint.
     */
    private static int animStep = 0;
    /**
     * Left x of each document door on the current floor, packed from index 0; the first 0 ends the
     * list. It is rebuilt when the floor changes and after a document is taken.
     */
    private static int floorSlots[];
    /**
     * World position of every document door in row order. A collected entry is set to 0, which
     * lets state 5 find the first one still left.
     */
    private static int documentX[];
    private static int documentY[];
    /**
     * Frame counter shared by the door animations in paint (playerState 9 and 10) and the wait
     * inside the door in update (playerState 8); each phase resets it to 0.
     */
    private static int effectStep;
    /**
     * Index into floorSlots of the door the player is using.
     */
    private static int selectedSlot;
    /**
     * Document doors not yet visited. loadMap counts the 2 cells and the door exit animation
     * subtracts one; reaching the ground with a non-zero value sends the player back through state
     * 5.
     */
    private static int documentsLeft;
    private static int elevatorCount;
    /**
     * Index of the cab the player arrives in; state 3 lowers it until it reaches its top stop.
     */
    private static int playerElevator;
    private static int cabRange;
    /**
     * Per-cab data. elevatorY is the cab's top edge in world pixels: feet on its roof stand at
     * elevatorY + 2, feet inside at elevatorY + 34, and its body ends at elevatorY + 36. It
     * travels between elevatorTopY and elevatorBottomY, both 32 * row - 5 from the map.
     * elevatorDir is 1 for up and 2 for down. elevatorState is 0 in travel, 1 while shaking after
     * a crush on the roof and 2 after a crush under the cab. elevatorTimer counts ticks at stops
     * and during a shake.
     */
    private static int elevatorX[];
    private static int elevatorY[];
    private static int prevElevatorY[];
    private static int elevatorTopY[];
    private static int elevatorBottomY[];
    private static int elevatorDir[];
    private static int elevatorState[];
    private static int elevatorTimer[];
    private static int elevatorStopped[];
    /**
     * Every award is followed by a cap at 999999.
     */
    private static int score;
    /**
     * Bonus shown in the completion scene; paint counts it up by 100 per frame to 1000 * mission.
     * The score itself already received the full bonus in state 8.
     */
    private static int bonusPoints;
    /**
     * 2 under control, 3 frozen inside a cab while a crushed enemy's shake runs, 4 and 5 crushed
     * on a roof or under a cab, 6 hit by a shot, 7 falling, 0 dead and waiting for restartMission,
     * 9 going into a document door, 8 inside it, 10 coming back out.
     */
    public static int playerState;
    /**
     * playerY is the foot row in world pixels; playerX is the reference column from which the
     * spriteTable offsets are measured for drawing and for the hit box.
     */
    private static int playerX;
    private static int playerY;
    /**
     * Row of spriteTable[0]: 0 to 2 walking, 3 and 4 in the air, 5 crouching, 6 to 11 the same
     * poses while throwing (frame + 6), 12 and 13 the crush shake, 14 to 21 falling or being shot,
     * 22 and 23 the entry scene.
     */
    private static int playerFrame;
    /**
     * 3 faces left and 4 right. The value minus 2 picks the throwTable column, and the value
     * modulo 4 picks spriteTable column 3 or 0 when drawing.
     */
    private static int playerDir;
    private static int prevPlayerX;
    private static int prevPlayerY;
    /**
     * Player hit box from updateHitbox: inclusive left and right x, top y and width; the bottom is
     * playerY.
     */
    private static int hitRight;
    private static int hitLeft;
    private static int hitTop;
    private static int hitWidth;
    /**
     * Holds spriteTable column 1, the vertical extent, set by updateHitbox. The collision code
     * uses it to place the head: y = top + hitHeight - 1.
     */
    private static int hitHeight;
    /**
     * Last tick's hitTop, taken at the start of update; head and landing tests compare it with the
     * new hitTop to catch a row boundary crossed during the tick.
     */
    private static int prevHitTop;
    /**
     * Walk cycle position 0 to 3; steps 1 and 3 pick frames 1 and 2, the others frame 0.
     */
    private static int stepIndex;
    /**
     * 0 when not jumping, otherwise 1 to 9, the jumpTable row to apply next.
     */
    private static int jumpStep;
    /**
     * 0 for a jump straight up, 3 or 4 for a jump to the left or right; every path that sets
     * jumpStep to 0 also sets this to 0.
     */
    private static int jumpDir;
    /**
     * Walkable x range on the current floor between the nearest walls, rebuilt when the floor
     * changes; walking and jumping clamp playerX to it.
     */
    private static int leftLimit;
    private static int rightLimit;
    /**
     * Throw cooldown: 0 allows a throw, a throw sets it to 1, and each later update adds 1 until 3
     * wraps to 0.
     */
    private static int throwCount;
    /**
     * Floor used to compare the player with enemies: (playerY - 17) / 32, clamped to 0 to 29. It
     * can differ from currentFloor, which is playerY >> 5: feet at 40 give currentFloor 1 but
     * playerFloor 0.
     */
    private static int playerFloor;
    /**
     * Counts the shot and fall sequences, advanced in paint, and then the ticks spent dead,
     * advanced in update; update picks frames from it.
     */
    private static int actionTimer;
    /**
     * Support under the player: 0 inside a shaft column before it is resolved, 1 on a cab roof, 2
     * inside a cab, 3 on the floor at the foot of a shaft, 4 on an ordinary floor. standElevator
     * names the cab for codes 0 to 3. The enemy arrays use the same codes.
     */
    private static int standingOn;
    private static int standElevator;
    private static int currentFloor;
    private static int prevStandingOn;
    private static int prevStandElevator;
    private static int prevFloor;
    /**
     * Three slots for the player's thrown objects. docState 3 means thrown this tick and not yet
     * drawn, 2 flying, and 1 stopped, drawn once as a hit and then freed to 0. docStartX is the x
     * at the start of the tick, so each move is tested as a segment. docLanding is where
     * findLanding says the object stops, and docTarget is the x of a door object it will release,
     * or 0 for none.
     */
    private static int throwRow[];
    private static int docPosX[];
    private static int docStartX[];
    private static int docState[];
    private static int docDir[];
    private static int docLanding[];
    private static int docTarget[];
    /**
     * Index into the door-object arrays.
     */
    private static int docTargetDoor[];
    /**
     * Shared generator for enemy spawns, enemy choices and the random placement of documents and
     * the exit.
     */
    private static Random rng = new Random();
    /**
     * Scratch value of every random draw; nextInt() >>> 1 clears the sign bit, so the remainder is
     * never negative.
     */
    private static int rollValue;
    /**
     * Scratch state of the enemy door search in update.
     */
    private static int slotCounter;
    private static int placed;
    private static int scanStart;
    private static int scanEnd;
    /**
     * Enemies in this level: the map's count on the first run through, 3 afterwards. It sizes
     * every enemy array.
     */
    private static int enemyCount;
    /**
     * Per-enemy arrays, index i being the same enemy in each; they mirror the player's position,
     * hit box, support and snapshot fields.
     */
    private static int enemyX[];
    private static int enemyPrevX[];
    private static int enemyY[];
    private static int enemyPose[];
    private static int enemyRight[];
    private static int enemyLeft[];
    private static int enemyTop[];
    private static int enemyWidth[];
    private static int enemyHeight[];
    private static int enemyStandingOn[];
    private static int enemyFloor[];
    private static int enemyPrevStandingOn[];
    private static int enemyPrevFloor[];
    private static int enemyCounter[];
    private static int enemyLeftLimit[];
    private static int enemyRightLimit[];
    /**
     * 0 waiting to spawn, 1 coming out of a door, 2 active, 4 and 5 crushed on a roof or under a
     * cab, 6 knocked out and blinking. Support and drawing also accept 3.
     */
    private static int enemyMode[];
    /**
     * Counts the spawn wait in mode 0, door frames in mode 1 and blink frames in mode 6; each
     * change of mode resets it.
     */
    private static int enemyTimer[];
    /**
     * Ticks to wait in mode 0 before picking a door. loadMap staggers it per enemy; after a
     * knock-out it is taken from enemyTiming column 0.
     */
    private static int enemyDelay[];
    private static int enemyDoorX[];
    private static int enemyDoorY[];
    /**
     * Row of enemyTiming and of chooseAction's table: profile plus spawn row / 10, so profile 1
     * spawning in row 23 is level 3. Both tables have five rows, so the value must stay within 0
     * to 4.
     */
    private static int enemyLevel[];
    /**
     * Tick count within the current action.
     */
    private static int enemyActionStep[];
    private static int enemyFloorIndex[];
    /**
     * 0 asks update to pick a new action this tick; 1 while an action runs.
     */
    private static int enemyAnimState[];
    /**
     * 0 idle, 1 and 2 walk, 3, 4 and 5 fire one, two or three shots.
     */
    private static int enemyAction[];
    /**
     * Difficulty base from the map data, or 2 after a full run.
     */
    private static int enemyProfile[];
    private static int enemyFacing[];
    /**
     * Situation relative to the player: 0 same floor and standing on a floor, 1 same floor and
     * riding a cab, 2 other floor on a floor, 3 other floor riding. A change from last tick's
     * value restarts the action.
     */
    private static int enemyNewState[];
    private static int enemyOldState[];
    /**
     * Cab index for support codes 0 to 3, with its snapshot from the start of the tick.
     */
    private static int enemyElevator[];
    private static int enemyPrevElevator[];
    /**
     * Three shot slots per enemy with the same 3, 2, 1, 0 life cycle as docState; shotEnd is where
     * findLanding says the shot stops.
     */
    private static int shotX[][];
    private static int shotStartX[][];
    private static int shotY[][];
    private static int shotState[][];
    private static int shotFacing[][];
    private static int shotEnd[][];
    /**
     * enemyTiming[level], in ticks: column 0 is the wait before respawning and 1 the idle length.
     * Column 2 is the walk length, with 3 the step where its four 4-pixel moves begin. Columns 4
     * and 5 are the single-shot length and firing step, 6 to 8 the double-shot length and its two
     * firing steps, and 9 to 12 the triple-shot length and its three firing steps.
     */
    private static byte enemyTiming[][] = {
        {25, 25, 25, 10, 20, 10, 20, 10, 14, 25, 8, 12, 16}, {20, 20, 20, 10, 20, 10, 20, 10, 14, 25, 8, 12, 16}, {15, 15, 15, 10, 20, 10, 20, 10, 14, 25, 8, 12, 16}, {10, 10, 10, 5 , 20, 10, 20, 10, 14, 25, 8, 12, 16}, {5 , 5 , 10, 5 , 20, 10, 20, 10, 14, 25, 8, 12, 16}
    };

    /**
     * 0 calm, 2 from the moment a throw releases a door object until it lands, 1 for the 30 ticks
     * after landing. While it is non-zero no other object can be released and cabs stop following
     * enemies. While it is 1, drawTile uses the second image set and knock-outs score more.
     * chooseAction turns enemies toward the player only when it is 0.
     */
    private static byte alarm;
    /**
     * Door objects hanging at the top of a row. doorState 0 is hanging, 2 released this tick, 1
     * falling, 3 landed with alarm at 1 for 30 ticks, and 4 spent. doorY is the falling position,
     * doorStartY the row top it hung from.
     */
    private static byte doorCount;
    private static int doorX[];
    private static int doorPrevY[];
    private static int doorY[];
    private static int doorStartY[];
    private static int doorState[];
    private static int doorTimer[];
    /**
     * 13 for each row listed at the end of the map data, else 0; adding it to a cell value turns
     * values 0 to 5 into tile ids 13 to 18.
     */
    private static byte rowOffset[];
    /**
     * Nine jump steps of {frame, dy}. The dy values add up to 0 (-4 - 4 - 3 + 0 + 0 + 0 + 3 + 4 +
     * 4), so a jump ends at its starting height. A jump with a direction also moves 3 pixels per
     * step, 27 in all.
     */
    private static byte jumpTable[][] = {
            {3, -4}, {4, -4}, {4, -3}, {4, 0}, {4, 0}, {4, 0}, {4, 3}, {3, 4},
            {0, 4}
    };
    /**
     * throwTable[0][playerFrame] and throwTable[1][enemyPose - 10] hold {height above the feet, x
     * offset facing left, x offset facing right}; the facing value 3 or 4 minus 2 selects column 1
     * or 2. throwTable[1] has five rows, for firing poses 10 to 14.
     */
    private static byte throwTable[][][] = {
        {
            {11, -9, 9}, {10, -9, 9}, {10, -10, 10}, {11, -10, 10}, {11, -10, 10}, {6 , -12, 12}
        }, {
            {11, -8, 8}, {10, -8, 8}, {10, -9, 9}, {5 , -9, 9}, {3 , -13, 13}
        }
    };

    /**
     * spriteTable[0] has a row per player frame and [1] a row per enemy pose. Column 0 is the x
     * offset to the front edge and the draw offset facing right, 1 the height, 2 the width, 3 the
     * draw offset facing left, and 6 the drop used when drawing falling or shot frames. The draw
     * code places the image at x - offset and y - height + 1.
     */
    private static byte spriteTable[][][] = {
        {
            {4, 18, 8, 4, 0, 0, 0}, {5, 17, 11, 10, 0, 0, 0}, {5, 17, 11, 10, 0, 0, 0}, {4, 18, 10, 11, 0, 0, 0}, {5, 17, 12, 10, 0, 0, 0}, {5, 12, 12, 10, 0, 0, 0}, {2, 18, 16, 13, 0, 0, 0}, {5, 17, 19, 18, 0, 0, 0}, {5, 17, 20, 18, 0, 0, 0}, {4, 18, 19, 19, 0, 0, 0}, {5, 17, 20, 18, 0, 0, 0}, {5, 12, 22, 18, 0, 0, 0}, {7, 15, 15, 8, 0, 0, 0}, {9, 12, 19, 14, 0, 0, 0}, {3, 17, 8, 4, 0, 0, 16}, {7, 15, 17, 16, 0, 0, 15}, {8, 8, 17, 15, 0, 0, 11}, {7, 17, 15, 8, 0, 0, 16}, {3, 17, 8, 4, 0, 0, 16}, {7, 15, 17, 16, 0, 0, 15}, {8, 8, 17, 15, 0, 0, 11}, {7, 17, 15, 8, 0, 0, 16}, {6, 6, 11, 14, 0, 0, 11},
            {6, 6, 11, 14, 0, 0, 11}
        }, {
            {4, 18, 9, 1, 0, 0, 0}, {5, 17, 11, 10, 0, 0, 0}, {5, 17, 11, 10, 0, 0, 0}, {5, 12, 12, 10, 0, 0, 0}, {9, 9, 18, 14, 0, 0, 0}, {4, 18, 10, 11, 0, 0, 0}, {5, 17, 11, 10, 0, 0, 0}, {5, 17, 12, 10, 0, 0, 0}, {5, 12, 12, 10, 0, 0, 0}, {9, 9, 20, 14, 0, 0, 0}, {4, 18, 16, 11, 9, 4, 0}, {5, 17, 17, 10, 10, 4, 0}, {5, 17, 18, 10, 11, 4, 0}, {5, 12, 18, 10, 11, 4, 0}, {9, 9, 26, 14, 19, 3, 0}, {7, 15, 15, 8, 0, 0, 0}, {9, 12, 19, 14, 0, 0, 0},
            {5, 16, 11, 10, 0, 0, 0}
        }
    };

    private static int soundId = 0;

    /**
     * Loads the border images and the shared sprite arrays from the owner and creates the sound
     * object. Both blocks swallow every exception, so the canvas is built even when loading fails.
     */
    public CanGame(ElevatorAction elevatorAction, Display display, int w, int h)
    {
        try
        {
            topImage = Image.createImage("/top.png");
            leftImage = Image.createImage("/left.png");
            rightImage = Image.createImage("/right.png");
            bottomImage = Image.createImage("/bottom.png");
            offsetX = 24;
            offsetY = 8;
        }catch(Exception e){}

        // Pause is offered as a command, with the canvas as its own listener.
        addCommand(pauseCommand);
        setCommandListener(this);

        try{
            screenWidth = w;
            screenHeight = h;
            game = elevatorAction;

            // Each new canvas starts on a first run, which uses each map's own enemy list.
            campaignCount = 0;

            System.gc();
            charImages = game.getCharImages();
            doorImages = game.getDoorImages();
            System.gc();

            // resume calls enableSounds again after a pause.
            sounds = new NokiaGameEffects();
            sounds.enableSounds();
        }catch(Exception exception)
        {
        }
    }

    /**
     * Advances the world one tick. In state 2 the order matters: snapshot last tick's values,
     * rebuild floor limits, apply input and animations, run enemies and cabs, and resolve what
     * everyone stands on. Thrown objects and shots then move against the new positions, and last
     * the camera moves and far enemies despawn. The other states run scripted moves.
     */
    private void update()
    {
        if(state == 2)
        {
            // The previous values let later tests treat each move as a segment from old to new, so
            // one tick's movement cannot skip past a floor line, a cab roof or a target.
            prevPlayerX = playerX;
            prevPlayerY = playerY;
            prevStandingOn = standingOn;
            prevStandElevator = standElevator;
            prevFloor = currentFloor;
            prevHitTop = hitTop;
            for(int i = 0; i < 3; i++)
            {
                if(docState[i] != 0)
                {
                    docStartX[i] = docPosX[i];
                }
            }
            // A throw at tick T sets 1 later in that update; T + 1 makes 2, T + 2 makes 3 and T +
            // 3 resets to 0, so the next throw can come at T + 3.
            if(throwCount >= 3)
            {
                throwCount = 0;
            } else if(throwCount > 0)
            {
                throwCount++;
            }
            for(int i = 0; i < enemyCount; i++)
            {
                enemyPrevX[i] = enemyX[i];
                enemyPrevStandingOn[i] = enemyStandingOn[i];
                enemyPrevElevator[i] = enemyElevator[i];
                enemyPrevFloor[i] = enemyFloor[i];
                enemyOldState[i] = enemyNewState[i];
                for(int j = 0; j < 3; j++)
                {
                    if(shotState[i][j] != 0)
                    {
                        shotStartX[i][j] = shotX[i][j];
                    }
                }
            }
            for(int i = 0; i < elevatorCount; i++)
            {
                prevElevatorY[i] = elevatorY[i];
            }
            for(int i = 0; i < doorCount; i++)
            {
                doorPrevY[i] = doorY[i];
            }
            // For non-negative y, >> 5 divides by 32: feet at 125 give floor 3. The clamp keeps
            // the index inside map on the ground strip below row 29.
            currentFloor = (playerY - 0) >> 5;
            if(29 < currentFloor)
            {
                currentFloor = 29;
            }
            // Limits and document doors are rebuilt only when the floor changes. loadMap and
            // restartMission set currentFloor to 30, which the clamp never produces, so the first
            // tick always rebuilds.
            if(prevFloor != currentFloor)
            {
                // Scanning right to left, the nearest wall (value 3) whose cell ends at or left of
                // the player sets leftLimit to 16 past that cell's left x. On a 120-pixel screen a
                // wall in column 2 (x 36) and the player at 60 give 52; with no wall the limit is
                // the edge, 6.
                leftLimit = 6 + (screenWidth - 120) / 2;
                for(int i = 6; i >= 0; i--)
                {
                    if(map[currentFloor][i] == 3 && 4 + (screenWidth - 120) / 2 + 16 * i + 14 <= playerX)
                    {
                        leftLimit = 6 + (screenWidth - 120) / 2 + 16 * i + 14;
                        break;
                    }
                }
                // Scanning left to right, the first wall whose left x + 1 is at or right of the
                // player sets rightLimit there; 115 is the field's right edge.
                rightLimit = 115 + (screenWidth - 120) / 2;
                for(int i = 0; i < 7; i++)
                {
                    if(map[currentFloor][i] == 3 && playerX <= 4 + (screenWidth - 120) / 2 + 16 * i + 1)
                    {
                        rightLimit = 4 + (screenWidth - 120) / 2 + 16 * i + 1;
                        break;
                    }
                }
                // floorSlots is cleared first so that stale entries never follow the packed list.
                for(int i = 0; i < 7; i++)
                {
                    floorSlots[i] = 0;
                }
                int slot = 0;
                for(int i = 0; i < 7; i++)
                {
                    if(map[currentFloor][i] == 2)
                    {
                        floorSlots[slot++] = 4 + (screenWidth - 120) / 2 + 16 * i;
                    }
                }
            }
            // The same limit search is done for each active enemy.
            for(int i = 0; i < enemyCount; i++)
            {
                if(enemyMode[i] == 2)
                {
                    enemyFloor[i] = (enemyY[i] - 0) >> 5;
                    if(29 < enemyFloor[i])
                    {
                        enemyFloor[i] = 29;
                    }
                    // Spawning and resets set enemyFloor to -1, so a new enemy always gets its
                    // limits on its first active tick.
                    if(enemyPrevFloor[i] != enemyFloor[i])
                    {
                        enemyLeftLimit[i] = 6 + (screenWidth - 120) / 2;
                        for(int j = 6; j >= 0; j--)
                        {
                            if(map[enemyFloor[i]][j] == 3 && 4 + (screenWidth - 120) / 2 + 16 * j + 14 <= enemyX[i])
                            {
                                enemyLeftLimit[i] = 6 + (screenWidth - 120) / 2 + 16 * j + 14;
                                break;
                            }
                        }
                        enemyRightLimit[i] = 116 + (screenWidth - 120) / 2;
                        for(int j = 0; j < 7; j++)
                        {
                            if(map[enemyFloor[i]][j] == 3 && enemyX[i] <= 4 + (screenWidth - 120) / 2 + 16 * j + 1)
                            {
                                enemyRightLimit[i] = 6 + (screenWidth - 120) / 2 + 16 * j + 1;
                                break;
                            }
                        }
                    }
                }
            }
            // Only one key branch runs per tick, in the order tested: jump, left, right, up,
            // diagonal jumps, down, crouches. The jump in progress and the throw are then applied
            // on top of it.
            if(playerState == 2)
            {
                if(keys == 0)
                {
                    stepIndex = 0;
                    playerFrame = 0;
                } else if((keys & 1) != 0)
                {
                    // The jump bit is consumed at once, even in the air where it does nothing. A
                    // held left or right picks the jump direction; otherwise jumpDir stays 0 and
                    // the jump goes straight up.
                    keys &= ~1;
                    if(jumpStep == 0)
                    {
                        stepIndex = 0;
                        jumpStep = 1;
                        if((keys & 0x10) != 0)
                        {
                            jumpDir = playerDir = 3;
                        } else if((keys & 0x40) != 0)
                        {
                            jumpDir = playerDir = 4;
                        }
                    }
                } else if((keys & 0x10) != 0)
                {
                    // A press against the current facing only turns the player this tick, and
                    // walking starts on the next. No walking happens in the air.
                    if(playerDir == 4)
                    {
                        stepIndex = 0;
                        playerDir = 3;
                    } else if(jumpStep == 0)
                    {
                        // stepIndex runs 1, 2, 3, 0, giving frames 1, 0, 2, 0. The player moves 4
                        // pixels and stops flush at leftLimit.
                        if(stepIndex == 3)
                        {
                            stepIndex = 0;
                        } else
                        {
                            stepIndex++;
                        }
                        if(stepIndex == 3)
                        {
                            playerFrame = 2;
                        } else if(stepIndex == 1)
                        {
                            playerFrame = 1;
                        } else
                        {
                            playerFrame = 0;
                        }
                        if(leftLimit < playerX - 4)
                        {
                            playerX -= 4;
                        } else
                        {
                            playerX = leftLimit;
                        }
                    }
                } else if((keys & 0x40) != 0)
                {
                    // Mirror of the left walk, clamped at rightLimit.
                    if(playerDir == 3)
                    {
                        stepIndex = 0;
                        playerDir = 4;
                    } else if(jumpStep == 0)
                    {
                        if(stepIndex == 3)
                        {
                            stepIndex = 0;
                        } else
                        {
                            stepIndex++;
                        }
                        if(stepIndex == 3)
                        {
                            playerFrame = 2;
                        } else if(stepIndex == 1)
                        {
                            playerFrame = 1;
                        } else
                        {
                            playerFrame = 0;
                        }
                        if(playerX + 4 < rightLimit)
                        {
                            playerX += 4;
                        } else
                        {
                            playerX = rightLimit;
                        }
                    }
                } else if((keys & 4) != 0)
                {
                    // Riding inside a cab, up turns a descending cab upward, otherwise it adds a
                    // 2-pixel lift while the cab is at least 4 pixels below its top stop. A timer
                    // of 10 lets the cab code later in this tick leave a floor stop at once
                    // instead of waiting out its 10 ticks.
                    if(prevStandingOn == 2)
                    {
                        if(elevatorDir[prevStandElevator] == 2)
                        {
                            elevatorDir[prevStandElevator] = 1;
                        } else if(elevatorTopY[prevStandElevator] <= elevatorY[prevStandElevator] - 4)
                        {
                            elevatorY[prevStandElevator] -= 2;
                        }
                        playerFrame = 0;
                        elevatorTimer[prevStandElevator] = 10;
                    } else
                    {
                        if(jumpStep == 0)
                        {
                            // Enter a door in front of the player, otherwise jump
                            int i = 0;
                            while(floorSlots[i] != 0)
                            {
                                // The player must be within 4 to 11 pixels of the door's left x: a
                                // door at 52 accepts x 56 to 63. Entering hands the animation to
                                // paint through playerState 9.
                                if(floorSlots[i] + 4 > playerX || playerX > floorSlots[i] + 11)
                                {
                                    i++;
                                    continue;
                                }
                                playerState = 9;
                                selectedSlot = i;
                                effectStep = 0;
                                playSound(EVENT_DOOR_ENTER);
                                break;
                            }
                            // With no document door in reach, up makes a straight jump.
                            if(playerState != 9)
                            {
                                jumpStep = 1;
                            }
                        }
                        // Up is cleared here, so one press makes one jump or one door entry.
                        keys &= ~4;
                    }
                } else if((keys & 2) != 0)
                {
                    // The diagonal jump keys also push a cab while riding inside it, without
                    // resetting its stop timer. Off a cab they start a jump to the left or right
                    // and are consumed.
                    if(prevStandingOn == 2)
                    {
                        if(elevatorDir[prevStandElevator] == 2)
                        {
                            elevatorDir[prevStandElevator] = 1;
                        } else if(elevatorTopY[prevStandElevator] <= elevatorY[prevStandElevator] - 4)
                        {
                            elevatorY[prevStandElevator] -= 2;
                        }
                    } else
                    {
                        if(jumpStep == 0)
                        {
                            jumpStep = 1;
                            jumpDir = playerDir = 3;
                        }
                        keys &= ~2;
                    }
                } else if((keys & 8) != 0)
                {
                    if(prevStandingOn == 2)
                    {
                        if(elevatorDir[prevStandElevator] == 2)
                        {
                            elevatorDir[prevStandElevator] = 1;
                        } else if(elevatorTopY[prevStandElevator] <= elevatorY[prevStandElevator] - 4)
                        {
                            elevatorY[prevStandElevator] -= 2;
                        }
                    } else
                    {
                        if(jumpStep == 0)
                        {
                            jumpStep = 1;
                            jumpDir = playerDir = 4;
                        }
                        keys &= ~8;
                    }
                } else if((keys & 0x100) != 0)
                {
                    // Down mirrors up for a cab: it turns an ascending cab downward or adds a
                    // 2-pixel drop while the cab is at least 4 pixels above its bottom stop. On a
                    // floor it only shows the crouch frame.
                    if(prevStandingOn == 2)
                    {
                        if(elevatorDir[prevStandElevator] == 1)
                        {
                            elevatorDir[prevStandElevator] = 2;
                        } else if(elevatorY[prevStandElevator] + 4 <= elevatorBottomY[prevStandElevator])
                        {
                            elevatorY[prevStandElevator] += 2;
                        }
                        playerFrame = 0;
                        elevatorTimer[prevStandElevator] = 10;
                    } else if(jumpStep == 0)
                    {
                        playerFrame = 5;
                    }
                } else if((keys & 0x80) != 0)
                {
                    // Crouch keys with a facing give the same cab push as down, or a crouch turned
                    // left (0x80) or right (0x200).
                    if(prevStandingOn == 2)
                    {
                        if(elevatorDir[prevStandElevator] == 1)
                        {
                            elevatorDir[prevStandElevator] = 2;
                        } else if(elevatorY[prevStandElevator] + 4 <= elevatorBottomY[prevStandElevator])
                        {
                            elevatorY[prevStandElevator] += 2;
                        }
                    } else if(jumpStep == 0)
                    {
                        playerFrame = 5;
                        playerDir = 3;
                    }
                } else if((keys & 0x200) != 0)
                {
                    if(prevStandingOn == 2)
                    {
                        if(elevatorDir[prevStandElevator] == 1)
                        {
                            elevatorDir[prevStandElevator] = 2;
                        } else if(elevatorY[prevStandElevator] + 4 <= elevatorBottomY[prevStandElevator])
                        {
                            elevatorY[prevStandElevator] += 2;
                        }
                    } else if(jumpStep == 0)
                    {
                        playerFrame = 5;
                        playerDir = 4;
                    }
                }
                // Each tick applies jumpTable row jumpStep - 1 for the frame and dy and moves 3
                // pixels sideways, clamped like walking; after row 9 the jump ends.
                if(jumpStep != 0)
                {
                    playerFrame = jumpTable[jumpStep - 1][0];
                    playerY += jumpTable[jumpStep - 1][1];
                    if(jumpDir == 3)
                    {
                        if(leftLimit < playerX - 3)
                        {
                            playerX -= 3;
                        } else
                        {
                            playerX = leftLimit;
                        }
                    } else if(jumpDir == 4)
                    {
                        if(playerX + 3 < rightLimit)
                        {
                            playerX += 3;
                        } else
                        {
                            playerX = rightLimit;
                        }
                    }
                    if(jumpStep < 9)
                    {
                        jumpStep++;
                    } else
                    {
                        jumpStep = 0;
                        jumpDir = 0;
                    }
                }
                // Fire (0x20 or 0x400) is consumed even when no throw happens. A throw needs the
                // cooldown at 0 and a frame below 6, which includes the jump frames, and it uses
                // the first free slot of the three.
                if((keys & 0x420) != 0)
                {
                    keys &= ~0x420;
                    if(throwCount == 0 && playerFrame < 6)
                    {
                        for(int i = 0; i < 3; i++)
                        {
                            if(docState[i] == 0)
                            {
                                throwRow[i] = playerY - throwTable[0][playerFrame][0];
                                // 10 * (7 - 2 * playerDir) is +10 facing left and -10 facing
                                // right, and it undoes the 10-pixel step the flight code makes
                                // later in this tick. Frame 0 facing right at x 60 starts at 60 +
                                // 9 - 10 = 59, is at 69 after that step, and flies 11 pixels above
                                // the feet.
                                docPosX[i] = docStartX[i] = playerX + throwTable[0][playerFrame][playerDir - 2] + 10 * (7 - playerDir * 2);
                                docState[i] = 3;
                                docDir[i] = playerDir;
                                // The stopping point and the door-object target are computed once,
                                // from the starting position; the flight code only tests whether a
                                // step crossed them.
                                docLanding[i] = findLanding(docPosX[i], throwRow[i], docDir[i]);
                                // Adding 6 switches to the throwing version of the current frame.
                                playerFrame += 6;
                                throwCount++;
                                findCollectTarget(docPosX[i], throwRow[i], docDir[i], i);
                                playSound(EVENT_THROW);
                                break;
                            }
                        }
                    }
                }
                // The hit box is refreshed for the frame and position chosen above before the
                // support code reads it.
                updateHitbox(0, 0, playerX, playerY, playerFrame, playerDir);
            } else if(playerState == 8)
            {
                // The wait inside the door ends on any key or once effectStep passes 25; paint
                // then plays the exit through playerState 10.
                if(keys != 0 || 25 < effectStep)
                {
                    keys = 0;
                    playerState = 10;
                    effectStep = 0;
                }
                effectStep++;
            } else if(playerState == 6)
            {
                // actionTimer is advanced by paint. Counts 1 to 4 show frames 21, 20, 19 and 20,
                // and 5 marks the player dead.
                if(actionTimer == 5)
                {
                    playerState = 0;
                    actionTimer = 0;
                } else
                {
                    switch(actionTimer)
                    {
                    case 1:
                        playerFrame = 21;
                        break;
                    case 2:
                        playerFrame = 20;
                        break;
                    case 3:
                        playerFrame = 19;
                        break;
                    case 4:
                        playerFrame = 20;
                        break;
                    default:
                        break;
                    }
                }
            } else if(playerState == 7)
            {
                // Falling drops 10 pixels a tick with frames 14 to 21 for 8 ticks, the count again
                // coming from paint; then the player is dead.
                if(actionTimer == 8)
                {
                    playerState = 0;
                    actionTimer = 0;
                } else
                {
                    playerY += 10;
                    playerFrame = 14 + actionTimer;
                }
            } else if(playerState == 0)
            {
                // After 10 ticks dead, restartMission runs with state still 2, which takes a life
                // and switches to the retry or game-over screen.
                if(actionTimer >= 10)
                {
                    restartMission();
                } else
                {
                    actionTimer++;
                }
            }
            // (playerY - 17) / 32 maps feet from pixel 17 of row r through pixel 16 of row r + 1
            // to r; below 17 is row 0 and from 960 on it is 29.
            if(960 <= playerY)
            {
                playerFloor = 29;
            } else if(playerY < 17)
            {
                playerFloor = 0;
            } else
            {
                playerFloor = (playerY - 0 - 17) / 32;
            }
            for(int i = 0; i < enemyCount; i++)
            {
                if(enemyMode[i] == 2)
                {
                    if(960 <= enemyY[i])
                    {
                        enemyFloorIndex[i] = 29;
                    } else if(enemyY[i] < 17)
                    {
                        enemyFloorIndex[i] = 0;
                    } else
                    {
                        enemyFloorIndex[i] = (enemyY[i] - 0 - 17) / 32;
                    }
                    // Each enemy compares its floor with the player's and notes whether it stands
                    // on a floor (support 3 or 4) or rides a cab.
                    if(enemyFloorIndex[i] == playerFloor)
                    {
                        if(3 <= enemyStandingOn[i])
                        {
                            enemyNewState[i] = 0;
                        } else
                        {
                            enemyNewState[i] = 1;
                        }
                    } else if(3 <= enemyStandingOn[i])
                    {
                        enemyNewState[i] = 2;
                    } else
                    {
                        enemyNewState[i] = 3;
                    }
                    // A new situation drops the running action, so an enemy that changes floor or
                    // support reacts at once.
                    if(enemyNewState[i] != enemyOldState[i])
                    {
                        enemyAnimState[i] = 0;
                        enemyAction[i] = 0;
                        enemyActionStep[i] = 0;
                        enemyCounter[i] = 0;
                    }
                    // chooseAction runs at most once per tick, and the step count restarts with
                    // the new action.
                    if(enemyAnimState[i] == 0)
                    {
                        chooseAction(i);
                        enemyAnimState[i] = 1;
                        enemyActionStep[i] = 0;
                    }
                    if(enemyAction[i] == 0)
                    {
                        // Idle: wait until the step count reaches column 1 of enemyTiming, then
                        // choose again.
                        if(enemyActionStep[i] >= enemyTiming[enemyLevel[i]][1])
                        {
                            enemyAnimState[i] = 0;
                            enemyActionStep[i] = 0;
                        } else
                        {
                            enemyActionStep[i]++;
                        }
                    } else if(enemyAction[i] <= 2)
                    {
                        // Walk: move 4 pixels per step on steps t3 to t3 + 3, one 16-pixel cell,
                        // showing pose 1 on the first step and pose 2 on the third, then wait out
                        // the action. At a limit the enemy is clamped, turns around and skips to
                        // the end of the moving steps. Level 0 walks on steps 10 to 13 of 25.
                        if(enemyActionStep[i] >= enemyTiming[enemyLevel[i]][2])
                        {
                            enemyAnimState[i] = 0;
                            enemyActionStep[i] = 0;
                        } else if(enemyFacing[i] == 4)
                        {
                            if(enemyTiming[enemyLevel[i]][3] <= enemyActionStep[i] && enemyActionStep[i] <= enemyTiming[enemyLevel[i]][3] + 3)
                            {
                                if(enemyRightLimit[i] < enemyX[i] + 4)
                                {
                                    enemyX[i] = enemyRightLimit[i];
                                    enemyPose[i] = 0;
                                    enemyFacing[i] = 3;
                                    enemyActionStep[i] = enemyTiming[enemyLevel[i]][3] + 3;
                                } else
                                {
                                    enemyX[i] += 4;
                                    if(enemyActionStep[i] == enemyTiming[enemyLevel[i]][3] + 2)
                                    {
                                        enemyPose[i] = 2;
                                    } else if(enemyActionStep[i] == enemyTiming[enemyLevel[i]][3])
                                    {
                                        enemyPose[i] = 1;
                                    } else
                                    {
                                        enemyPose[i] = 0;
                                    }
                                }
                            } else
                            {
                                enemyPose[i] = 0;
                            }
                            enemyActionStep[i]++;
                        } else
                        {
                            if(enemyTiming[enemyLevel[i]][3] <= enemyActionStep[i] && enemyActionStep[i] <= enemyTiming[enemyLevel[i]][3] + 3)
                            {
                                if(enemyX[i] - 4 < enemyLeftLimit[i])
                                {
                                    enemyX[i] = enemyLeftLimit[i];
                                    enemyPose[i] = 0;
                                    enemyFacing[i] = 4;
                                    enemyActionStep[i] = enemyTiming[enemyLevel[i]][3] + 3;
                                } else
                                {
                                    enemyX[i] -= 4;
                                    if(enemyActionStep[i] == enemyTiming[enemyLevel[i]][3] + 2)
                                    {
                                        enemyPose[i] = 2;
                                    } else if(enemyActionStep[i] == enemyTiming[enemyLevel[i]][3])
                                    {
                                        enemyPose[i] = 1;
                                    } else
                                    {
                                        enemyPose[i] = 0;
                                    }
                                }
                            } else
                            {
                                enemyPose[i] = 0;
                            }
                            enemyActionStep[i]++;
                        }
                    } else if(enemyAction[i] == 3)
                    {
                        // One shot: step 0 adds 5 to the pose to aim, fireEnemyShot at the step in
                        // column 5 adds 5 more, and the next step takes 10 off, back to the base
                        // pose. Level 0 aims at 0, fires at 10, lowers at 11 and ends at 20.
                        if(enemyActionStep[i] >= enemyTiming[enemyLevel[i]][4])
                        {
                            enemyAnimState[i] = 0;
                            enemyActionStep[i] = 0;
                        } else
                        {
                            if(enemyActionStep[i] == 0)
                            {
                                if(enemyPose[i] <= 4)
                                {
                                    enemyPose[i] += 5;
                                }
                            } else if(enemyActionStep[i] == enemyTiming[enemyLevel[i]][5] + 1)
                            {
                                if(10 <= enemyPose[i])
                                {
                                    enemyPose[i] -= 10;
                                }
                            } else if(enemyActionStep[i] == enemyTiming[enemyLevel[i]][5] && enemyPose[i] <= 9)
                            {
                                // The test for a pose of 9 or less keeps a shot from firing when
                                // the pose is not in its aiming range.
                                fireEnemyShot(i);
                            }
                            enemyActionStep[i]++;
                        }
                    } else if(enemyAction[i] == 4)
                    {
                        // Two shots, at the steps in columns 7 and 8: after the first the pose
                        // steps back 5 to aiming, and after the second 10 to the base. Level 0
                        // fires at 10 and 14 and ends at 20.
                        if(enemyActionStep[i] >= enemyTiming[enemyLevel[i]][6])
                        {
                            enemyAnimState[i] = 0;
                            enemyActionStep[i] = 0;
                        } else
                        {
                            if(enemyActionStep[i] == 0)
                            {
                                if(enemyPose[i] <= 4)
                                {
                                    enemyPose[i] += 5;
                                }
                            } else if(enemyActionStep[i] == enemyTiming[enemyLevel[i]][7] + 1)
                            {
                                if(10 <= enemyPose[i])
                                {
                                    enemyPose[i] -= 5;
                                }
                            } else if(enemyActionStep[i] == enemyTiming[enemyLevel[i]][8] + 1)
                            {
                                if(10 <= enemyPose[i])
                                {
                                    enemyPose[i] -= 10;
                                }
                            } else if((enemyActionStep[i] == enemyTiming[enemyLevel[i]][7] || enemyActionStep[i] == enemyTiming[enemyLevel[i]][8]) && enemyPose[i] <= 9)
                            {
                                fireEnemyShot(i);
                            }
                            enemyActionStep[i]++;
                        }
                    } else if(enemyAction[i] == 5)
                    {
                        // Three shots, at the steps in columns 10, 11 and 12: after the first two
                        // the pose steps back 5 to aim again, and after the third 10 to the base.
                        // Level 0 fires at 8, 12 and 16 and ends at 25.
                        if(enemyActionStep[i] >= enemyTiming[enemyLevel[i]][9])
                        {
                            enemyAnimState[i] = 0;
                            enemyActionStep[i] = 0;
                        } else
                        {
                            if(enemyActionStep[i] == 0)
                            {
                                if(enemyPose[i] <= 4)
                                {
                                    enemyPose[i] += 5;
                                }
                            } else if(enemyActionStep[i] != enemyTiming[enemyLevel[i]][10] + 1 && enemyActionStep[i] != enemyTiming[enemyLevel[i]][11] + 1)
                            {
                                if(enemyActionStep[i] == enemyTiming[enemyLevel[i]][12] + 1)
                                {
                                    if(10 <= enemyPose[i])
                                    {
                                        enemyPose[i] -= 10;
                                    }
                                } else if((enemyActionStep[i] == enemyTiming[enemyLevel[i]][10] || enemyActionStep[i] == enemyTiming[enemyLevel[i]][11] || enemyActionStep[i] == enemyTiming[enemyLevel[i]][12])
                                        && enemyPose[i] <= 9)
                                {
                                    fireEnemyShot(i);
                                }
                            } else if(10 <= enemyPose[i])
                            {
                                enemyPose[i] -= 5;
                            }
                            enemyActionStep[i]++;
                        }
                    }
                } else if(enemyMode[i] == 0)
                {
                    // An enemy that has waited out its delay picks a spawn door. The timer is
                    // reset first, so a failed search simply waits the delay again.
                    if(enemyTimer[i] >= enemyDelay[i])
                    {
                        // Pick a random free door near the player to spawn from
                        rollValue = (rng.nextInt() >>> 1) % 21 + 1;
                        enemyTimer[i] = 0;
                        placed = 0;
                        slotCounter = 0;
                        scanStart = currentFloor - 1;
                        scanEnd = currentFloor + 1;
                        if(scanStart < 0)
                        {
                            scanStart = 0;
                        } else if(scanEnd > 29)
                        {
                            scanEnd = 29;
                        }
                        // slotCounter keeps counting across passes, so a roll larger than the
                        // number of free doors wraps around: roll 5 with 3 doors takes the second
                        // door on the second pass. A pass that finds no value-1 door ends the
                        // search.
                        while(placed == 0)
                        {
                            for(int row = scanStart; row <= scanEnd && placed == 0; row++)
                            {
                                for(int col = 0; col < 7; col++)
                                {
                                    if(map[row][col] != 1)
                                    {
                                        continue;
                                    }
                                    slotCounter++;
                                    if(rollValue != slotCounter)
                                    {
                                        continue;
                                    }
                                    // 19 reserves the door so no other enemy picks it while paint
                                    // plays the opening; paint sets it back to 1 when the enemy
                                    // steps out.
                                    map[row][col] = 19;
                                    enemyDoorY[i] = 0 + 32 * row;
                                    enemyDoorX[i] = 4 + (screenWidth - 120) / 2 + 16 * col;
                                    for(int s = 0; s < 3; s++)
                                    {
                                        shotState[i][s] = 0;
                                    }
                                    // Enemies get one level harder for every 10 rows down the map.
                                    enemyLevel[i] = enemyProfile[i] + row / 10;
                                    enemyMode[i] = 1;
                                    placed = 1;
                                    break;
                                }
                            }
                            if(slotCounter == 0)
                            {
                                break;
                            }
                        }
                        // continue skips the timer increment, leaving it at 0 for the door
                        // animation in paint.
                        continue;
                    }
                    enemyTimer[i]++;
                }
            }
            // Cab loop. Floor stops are the positions a multiple of 32 below the top stop; cabs
            // wait 10 ticks at each stop.
            for(int i = 0; i < elevatorCount; i++)
            {
                if(elevatorState[i] == 0)
                {
                    elevatorStopped[i] = 0;
                    // While calm and not carrying the player inside, a cab with an enemy inside
                    // heads toward the player's height: up if the player is higher, down if lower,
                    // and it stays put when the heights are equal. Only the first such enemy found
                    // counts.
                    if(alarm == 0 && (prevStandElevator != i || prevStandingOn != 2))
                    {
                        for(int j = 0; j < enemyCount; j++)
                        {
                            if(enemyPrevElevator[j] == i && enemyPrevStandingOn[j] == 2)
                            {
                                if(playerY < enemyY[j])
                                {
                                    elevatorDir[i] = 1;
                                    break;
                                }
                                if(playerY > enemyY[j])
                                {
                                    elevatorDir[i] = 2;
                                    break;
                                }
                                if(playerY == enemyY[j])
                                {
                                    elevatorStopped[i] = 1;
                                }
                                break;
                            }
                        }
                    }
                    if(elevatorStopped[i] == 0)
                    {
                        // Going up: at the top stop the cab waits 10 ticks and turns down; at a
                        // floor stop it waits 10 ticks, then makes the first 2-pixel move, which
                        // takes it off the stop for the next tick.
                        if(elevatorDir[i] == 1)
                        {
                            if(elevatorY[i] <= elevatorTopY[i])
                            {
                                elevatorY[i] = elevatorTopY[i];
                                if(elevatorTimer[i] < 10)
                                {
                                    elevatorTimer[i]++;
                                } else
                                {
                                    elevatorDir[i] = 2;
                                    elevatorTimer[i] = 0;
                                }
                            } else if((elevatorY[i] - elevatorTopY[i]) % 32 == 0)
                            {
                                if(elevatorTimer[i] < 10)
                                {
                                    elevatorTimer[i]++;
                                } else
                                {
                                    elevatorY[i] -= 2;
                                    elevatorTimer[i] = 0;
                                }
                            } else
                            {
                                // Crush at the top stop. The space above the roof, elevatorY -
                                // elevatorTopY - 4, has become smaller than the rider's vertical
                                // extent (hitHeight). The rider is pinned with feet at elevatorTopY
                                // + 22 and the cab switches to the state 1 shake. The same test
                                // follows for enemies riding the roof.
                                if(standElevator == i && standingOn == 1 && elevatorY[i] - 2 + 2 - (elevatorTopY[i] + 5) + 1 < hitHeight)
                                {
                                    playerY = elevatorTopY[i] + 5 + 18 - 1;
                                    playerState = 4;
                                    playerFrame = 0;
                                    elevatorY[i] = playerY - 2;
                                    elevatorState[i] = 1;
                                    soundId = 10;
                                    playSound(EVENT_DEATH);
                                    soundQueued = true;
                                }
                                for(int j = 0; j < enemyCount; j++)
                                {
                                    if(enemyMode[j] == 2 && enemyPrevElevator[j] == i && enemyPrevStandingOn[j] == 1
                                            && elevatorY[i] - 2 + 2 - (elevatorTopY[i] + 5) + 1 < enemyHeight[j])
                                    {
                                        enemyY[j] = elevatorTopY[i] + 5 + 18 - 1;
                                        enemyMode[j] = 4;
                                        enemyPose[j] = 0;
                                        elevatorY[i] = enemyY[j] - 2;
                                        elevatorState[i] = 1;
                                        // If the player rides inside this cab when it crushes an
                                        // enemy, playerState 3 freezes the player until the shake
                                        // ends, when 300 points are added.
                                        if(prevStandElevator == i && prevStandingOn == 2)
                                        {
                                            playerState = 3;
                                            soundId = 10;
                                        }
                                    }
                                }
                                // A cab that crushed someone this tick does not move further; the
                                // shake takes over on the next tick.
                                if(elevatorState[i] != 1)
                                {
                                    elevatorY[i] -= 2;
                                    // A cab more than cabRange rows above the player turns back
                                    // down: 96 pixels with speed 3, 160 with 5.
                                    if(32 * cabRange < playerY - (elevatorY[i] + 34))
                                    {
                                        elevatorDir[i] = 2;
                                    }
                                }
                                elevatorTimer[i] = 0;
                            }
                        } else if(elevatorY[i] >= elevatorBottomY[i])
                        {
                            // Going down, the bottom stop and the floor stops work like the top
                            // ones, and the cab turns upward after 10 ticks at the bottom.
                            elevatorY[i] = elevatorBottomY[i];
                            if(elevatorTimer[i] < 10)
                            {
                                elevatorTimer[i]++;
                            } else
                            {
                                elevatorDir[i] = 1;
                                elevatorTimer[i] = 0;
                            }
                        } else if((elevatorY[i] - elevatorTopY[i]) % 32 == 0)
                        {
                            if(elevatorTimer[i] < 10)
                            {
                                elevatorTimer[i]++;
                            } else
                            {
                                elevatorY[i] += 2;
                                elevatorTimer[i] = 0;
                            }
                        } else
                        {
                            // Crush under the cab: a rider at the foot of the shaft (support 3,
                            // feet at elevatorBottomY + 34) is crushed when the gap above it,
                            // elevatorBottomY - elevatorY - 3, is less than its height. With
                            // hitHeight 18 that happens once elevatorY passes elevatorBottomY -
                            // 21; the cab is then set to elevatorBottomY - 19 and shakes in state
                            // 2.
                            if(standElevator == i && standingOn == 3 && elevatorBottomY[i] + 5 + 29 - (elevatorY[i] + 2 + 36) + 1 < hitHeight)
                            {
                                playerY = elevatorBottomY[i] + 5 + 29;
                                playerState = 5;
                                playerFrame = 0;
                                elevatorState[i] = 2;
                                elevatorY[i] = elevatorBottomY[i] + 5 + 29 - 18 + 1 - 36;
                                soundId = 10;
                                playSound(EVENT_DEATH);
                                soundQueued = true;
                            }
                            for(int j = 0; j < enemyCount; j++)
                            {
                                if(enemyMode[j] == 2 && enemyPrevElevator[j] == i && enemyPrevStandingOn[j] == 3
                                        && elevatorBottomY[i] + 5 + 29 - (elevatorY[i] + 2 + 36) + 1 < enemyHeight[j])
                                {
                                    enemyY[j] = elevatorBottomY[i] + 5 + 29;
                                    enemyMode[j] = 5;
                                    enemyPose[j] = 0;
                                    elevatorState[i] = 2;
                                    elevatorY[i] = elevatorBottomY[i] + 5 + 29 - 18 + 1 - 36;
                                    if(prevStandElevator == i && prevStandingOn == 2)
                                    {
                                        playerState = 3;
                                        soundId = 10;
                                    }
                                }
                            }
                            if(elevatorState[i] != 2)
                            {
                                elevatorY[i] += 2;
                                // A cab more than cabRange rows below the player turns back up.
                                if(32 * cabRange < elevatorY[i] + 34 - playerY)
                                {
                                    elevatorDir[i] = 1;
                                }
                            }
                            elevatorTimer[i] = 0;
                        }
                    }
                } else if(elevatorState[i] == 1)
                {
                    // Top-crush shake: at timer 0 the cab goes to elevatorTopY + 17 with the
                    // victims on its roof, then odd ticks lift it 3 and even ticks lower it 3, so
                    // it is left at elevatorTopY + 14. At 10 the crushed player dies and crushed
                    // enemies return to waiting, scoring 300 if the player was frozen inside.
                    if(elevatorTimer[i] >= 10)
                    {
                        if(playerState == 4)
                        {
                            playerState = 0;
                            standingOn = 4;
                        }
                        for(int j = 0; j < enemyCount; j++)
                        {
                            if(enemyMode[j] == 4)
                            {
                                enemyMode[j] = 0;
                                enemyTimer[j] = 0;
                                enemyStandingOn[j] = 4;
                                if(playerState == 3)
                                {
                                    playerState = 2;
                                    if(alarm == 1)
                                    {
                                        score += 300;
                                    } else
                                    {
                                        score += 300;
                                    }
                                    if(999999 < score)
                                    {
                                        score = 999999;
                                    }
                                }
                            }
                        }
                        elevatorState[i] = 0;
                        elevatorTimer[i] = 0;
                    } else if(elevatorTimer[i] == 0)
                    {
                        elevatorY[i] = elevatorTopY[i] + 5 + 15 - 1 - 2;
                        if(playerState == 4)
                        {
                            playerY = elevatorY[i] + 2;
                            playerDir = 4;
                            playerFrame = 12;
                        }
                        for(int j = 0; j < enemyCount; j++)
                        {
                            if(enemyMode[j] == 4)
                            {
                                enemyY[j] = elevatorY[i] + 2;
                                enemyFacing[j] = 4;
                                enemyPose[j] = 15;
                            }
                        }
                        elevatorTimer[i]++;
                    } else if(elevatorTimer[i] % 2 == 1)
                    {
                        elevatorY[i] -= 3;
                        if(playerState == 4)
                        {
                            playerY = elevatorY[i] + 2;
                            playerFrame = 13;
                        }
                        for(int j = 0; j < enemyCount; j++)
                        {
                            if(enemyMode[j] == 4)
                            {
                                enemyY[j] = elevatorY[i] + 2;
                                enemyPose[j] = 16;
                            }
                        }
                        elevatorTimer[i]++;
                    } else if(elevatorTimer[i] % 2 == 0)
                    {
                        elevatorY[i] += 3;
                        if(playerState == 4)
                        {
                            playerY = elevatorY[i] + 2;
                            playerFrame = 12;
                        }
                        for(int j = 0; j < enemyCount; j++)
                        {
                            if(enemyMode[j] == 4)
                            {
                                enemyY[j] = elevatorY[i] + 2;
                                enemyPose[j] = 15;
                            }
                        }
                        elevatorTimer[i]++;
                    }
                } else if(elevatorState[i] == 2)
                {
                    // Under-cab shake: it starts at elevatorBottomY - 16 and alternates 3 pixels
                    // down and up while the victims stay on the floor; on release the cab rises
                    // one pixel per victim.
                    if(elevatorTimer[i] >= 10)
                    {
                        if(playerState == 5)
                        {
                            elevatorY[i]--;
                            playerState = 0;
                            standingOn = 4;
                        }
                        for(int j = 0; j < enemyCount; j++)
                        {
                            if(enemyMode[j] == 5)
                            {
                                elevatorY[i]--;
                                enemyMode[j] = 0;
                                enemyTimer[j] = 0;
                                enemyStandingOn[j] = 4;
                                if(playerState == 3)
                                {
                                    playerState = 2;
                                    if(alarm == 1)
                                    {
                                        score += 300;
                                    } else
                                    {
                                        score += 300;
                                    }
                                    if(999999 < score)
                                    {
                                        score = 999999;
                                    }
                                }
                            }
                        }
                        elevatorState[i] = 0;
                        elevatorTimer[i] = 0;
                    } else if(elevatorTimer[i] == 0)
                    {
                        elevatorY[i] = elevatorBottomY[i] + 5 + 29 - 15 + 1 - 36;
                        if(playerState == 5)
                        {
                            playerDir = 4;
                            playerFrame = 12;
                        }
                        for(int j = 0; j < enemyCount; j++)
                        {
                            if(enemyMode[j] == 5)
                            {
                                enemyFacing[j] = 4;
                                enemyPose[j] = 15;
                            }
                        }
                        elevatorTimer[i]++;
                    } else if(elevatorTimer[i] % 2 == 1)
                    {
                        elevatorY[i] += 3;
                        if(playerState == 5)
                        {
                            playerFrame = 13;
                        }
                        for(int j = 0; j < enemyCount; j++)
                        {
                            if(enemyMode[j] == 5)
                            {
                                enemyPose[j] = 16;
                            }
                        }
                        elevatorTimer[i]++;
                    } else if(elevatorTimer[i] % 2 == 0)
                    {
                        elevatorY[i] -= 3;
                        if(playerState == 5)
                        {
                            playerFrame = 12;
                        }
                        for(int j = 0; j < enemyCount; j++)
                        {
                            if(enemyMode[j] == 5)
                            {
                                enemyPose[j] = 15;
                            }
                        }
                        elevatorTimer[i]++;
                    }
                }
            }
            // Support is resolved for playerState 2, 3 and 6. A falling player (7) can only land,
            // and in the crushed, dead and door states the position is left alone.
            if(playerState != 2 && playerState != 3 && playerState != 6)
            {
                if(playerState == 7)
                {
                    updateHitbox(0, 0, playerX, playerY, playerFrame, playerDir);
                    // A faller in the shaft it last stood in lands on the cab roof if it passed
                    // the roof this tick, or on the floor at the shaft's foot if it passed that;
                    // the hit box is refreshed before and after.
                    if(prevPlayerY <= prevElevatorY[standElevator] + 2 && elevatorY[standElevator] + 2 < playerY)
                    {
                        playerY = elevatorY[standElevator] + 2;
                        standingOn = 1;
                    } else if(prevPlayerY <= elevatorBottomY[standElevator] + 5 + 29 && elevatorBottomY[standElevator] + 5 + 29 + 2 < playerY)
                    {
                        playerY = elevatorBottomY[standElevator] + 5 + 29;
                        standingOn = 3;
                    }
                    updateHitbox(0, 0, playerX, playerY, playerFrame, playerDir);
                }
            } else
            {
                updateHitbox(0, 0, playerX, playerY, playerFrame, playerDir);
                standingOn = 4;
                // The player is in a shaft when x is within the cab's 16-pixel column and the body
                // lies between the top stop + 5 and the floor at the shaft's foot; the last
                // matching cab wins.
                for(int i = 0; i < elevatorCount; i++)
                {
                    if(elevatorX[i] <= playerX && playerX < elevatorX[i] + 16 && elevatorTopY[i] + 5 <= hitTop && playerY <= elevatorBottomY[i] + 5 + 29)
                    {
                        standingOn = 0;
                        standElevator = i;
                    }
                }
                if(standingOn == 4)
                {
                    if(jumpStep == 0)
                    {
                        // Floors are at y = row * 32 + 29. Feet that pass the floor line of the
                        // row holding last tick's head land on it: prevHitTop 100 is in row 3, so
                        // the floor is at 125. Landing at a shaft's foot counts as support 3.
                        if(prevHitTop <= (prevHitTop - 0) / 32 * 32 + 29 && (prevHitTop - 0) / 32 * 32 + 29 < playerY)
                        {
                            playerY = (prevHitTop - 0) / 32 * 32 + 29;
                            jumpStep = 0;
                            jumpDir = 0;
                            for(int i = 0; i < elevatorCount; i++)
                            {
                                if(elevatorX[i] <= playerX && playerX < elevatorX[i] + 16 && playerY == elevatorBottomY[i] + 5 + 29)
                                {
                                    standingOn = 3;
                                    standElevator = i;
                                }
                            }
                        } else if((hitTop - 0) / 32 * 32 + 29 < playerY && hitTop < ((hitTop - 0) / 32 + 1) * 32)
                        {
                            // Feet below the floor line of the head's row mean the move ran into a
                            // floor edge, so it is undone.
                            revertPlayer();
                        } else
                        {
                            // Otherwise the feet are held on the current floor's line.
                            playerY = currentFloor * 32 + 29;
                        }
                    } else if((prevHitTop - 0) / 32 * 32 <= prevHitTop && hitTop < (prevHitTop - 0) / 32 * 32)
                    {
                        // Head rising past the top of its row: the feet go hitHeight - 1 below
                        // that row top, so with row top 96 and hitHeight 18 they are set to 113,
                        // and the jump continues.
                        playerY = (prevHitTop - 0) / 32 * 32 + hitHeight - 1;
                    } else if(prevHitTop <= (prevHitTop - 0) / 32 * 32 + 29 && (prevHitTop - 0) / 32 * 32 + 29 < playerY)
                    {
                        playerY = (prevHitTop - 0) / 32 * 32 + 29;
                        jumpStep = 0;
                        jumpDir = 0;
                        for(int i = 0; i < elevatorCount; i++)
                        {
                            if(elevatorX[i] <= playerX && playerX < elevatorX[i] + 16 && playerY == elevatorBottomY[i] + 5 + 29)
                            {
                                standingOn = 3;
                                standElevator = i;
                            }
                        }
                    } else if((hitTop - 0) / 32 * 32 + 29 < playerY && hitTop < ((hitTop - 0) / 32 + 1) * 32)
                    {
                        revertPlayer();
                        jumpDir = 0;
                    }
                } else if(jumpStep == 0)
                {
                    // Riding continues from last tick: the rider follows the cab's new position
                    // without any crossing test.
                    if(standElevator == prevStandElevator && prevStandingOn == 1)
                    {
                        playerY = elevatorY[standElevator] + 2;
                        standingOn = 1;
                    } else if(standElevator == prevStandElevator && prevStandingOn == 2)
                    {
                        playerY = elevatorY[standElevator] + 34;
                        standingOn = 2;
                    } else if(standElevator == prevStandElevator && prevStandingOn == 3)
                    {
                        playerY = elevatorBottomY[standElevator] + 5 + 29;
                        standingOn = 3;
                    } else if((elevatorY[standElevator] + 2 < playerY && hitTop < elevatorY[standElevator] + 4
                            || elevatorY[standElevator] + 34 < playerY && hitTop < elevatorY[standElevator] + 36) && playerX != prevPlayerX)
                    {
                        // Walking sideways into the cab's roof or floor band is undone.
                        revertPlayer();
                    } else if(prevElevatorY[standElevator] + 4 <= prevHitTop && hitTop < elevatorY[standElevator] + 4)
                    {
                        // A cab moving onto the head pushes the feet down to keep the head just
                        // under the cab's inside ceiling (elevatorY + 4) or its underside
                        // (elevatorY + 36).
                        playerY = elevatorY[standElevator] + 4 + hitHeight - 1;
                    } else if(prevElevatorY[standElevator] + 36 <= prevHitTop && hitTop < elevatorY[standElevator] + 36)
                    {
                        playerY = elevatorY[standElevator] + 36 + hitHeight - 1;
                    } else if(prevPlayerY <= prevElevatorY[standElevator] + 2 && elevatorY[standElevator] + 2 < playerY)
                    {
                        playerY = elevatorY[standElevator] + 2;
                        standingOn = 1;
                    } else if(prevPlayerY <= prevElevatorY[standElevator] + 34 && elevatorY[standElevator] + 34 < playerY)
                    {
                        playerY = elevatorY[standElevator] + 34;
                        standingOn = 2;
                    } else if(playerY <= elevatorY[standElevator] + 2)
                    {
                        // Less than 32 pixels above the roof, the player is set on it; any farther
                        // means the cab has gone, and the player falls.
                        if(elevatorY[standElevator] + 2 - playerY < 32)
                        {
                            playerY = elevatorY[standElevator] + 2;
                            standingOn = 1;
                        } else
                        {
                            startFall();
                        }
                    } else if(playerY <= elevatorY[standElevator] + 34)
                    {
                        playerY = elevatorY[standElevator] + 34;
                        standingOn = 2;
                    } else if(elevatorBottomY[standElevator] + 5 + 29 - playerY < 32)
                    {
                        // Below the cab, feet within 32 pixels of the shaft's floor land there;
                        // otherwise the player falls.
                        playerY = elevatorBottomY[standElevator] + 5 + 29;
                        standingOn = 3;
                    } else
                    {
                        startFall();
                    }
                } else if(prevElevatorY[standElevator] + 4 <= prevHitTop && hitTop <= elevatorY[standElevator] + 4)
                {
                    // During a jump the head is stopped under the cab's ceiling or underside in
                    // the same way.
                    playerY = elevatorY[standElevator] + 4 + hitHeight - 1;
                } else if(prevElevatorY[standElevator] + 36 <= prevHitTop && hitTop <= elevatorY[standElevator] + 36)
                {
                    // Jumping into the underside of a cab that is going down and is less than 32
                    // pixels above its bottom stop crushes the player under it; any other hit on
                    // the underside knocks the player into a fall.
                    if(elevatorBottomY[standElevator] - elevatorY[standElevator] < 32 && elevatorDir[standElevator] == 2)
                    {
                        elevatorState[standElevator] = 2;
                        elevatorY[standElevator] = elevatorBottomY[standElevator] + 5 + 29 - 18 + 1 - 36;
                        elevatorTimer[standElevator] = 0;
                        playerY = elevatorBottomY[standElevator] + 5 + 29;
                        playerState = 5;
                        playerFrame = 0;
                        jumpStep = 0;
                        jumpDir = 0;
                        soundId = 10;
                        playSound(EVENT_DEATH);
                        soundQueued = true;
                    } else
                    {
                        startFall();
                    }
                } else if(prevPlayerY <= prevElevatorY[standElevator] + 2 && elevatorY[standElevator] + 2 <= playerY)
                {
                    // A jump that crosses the roof or the inside floor this tick lands on it and
                    // ends the jump.
                    playerY = elevatorY[standElevator] + 2;
                    standingOn = 1;
                    jumpStep = 0;
                    jumpDir = 0;
                } else if(prevPlayerY <= prevElevatorY[standElevator] + 34 && elevatorY[standElevator] + 34 <= playerY)
                {
                    playerY = elevatorY[standElevator] + 34;
                    standingOn = 2;
                    jumpStep = 0;
                    jumpDir = 0;
                } else if(elevatorY[standElevator] + 2 < playerY && hitTop < elevatorY[standElevator] + 4
                        || elevatorY[standElevator] + 34 < playerY && hitTop < elevatorY[standElevator] + 36)
                {
                    revertPlayer();
                    jumpDir = 0;
                }
                updateHitbox(0, 0, playerX, playerY, playerFrame, playerDir);
            }
            // Enemies resolve support like the player on the ground, but they never jump or fall:
            // where the player would fall, revertEnemy puts the enemy back.
            for(int i = 0; i < enemyCount; i++)
            {
                if(enemyMode[i] == 2 || enemyMode[i] == 3)
                {
                    updateHitbox(1, i, enemyX[i], enemyY[i], enemyPose[i], enemyFacing[i]);
                    enemyStandingOn[i] = 4;
                    for(int j = 0; j < elevatorCount; j++)
                    {
                        if(elevatorX[j] <= enemyX[i] && enemyX[i] < elevatorX[j] + 16 && elevatorTopY[j] + 5 <= enemyTop[i] && enemyY[i] <= elevatorBottomY[j] + 5 + 29)
                        {
                            enemyStandingOn[i] = 0;
                            enemyElevator[i] = j;
                        }
                    }
                    if(enemyStandingOn[i] == 4)
                    {
                        if((enemyTop[i] - 0) / 32 * 32 + 29 < enemyY[i] && enemyTop[i] < ((enemyTop[i] - 0) / 32 + 1) * 32)
                        {
                            revertEnemy(i);
                        } else
                        {
                            // Away from the shafts an enemy is held on its floor's line.
                            enemyY[i] = 0 + enemyFloor[i] * 32 + 29;
                        }
                    } else if(enemyElevator[i] == enemyPrevElevator[i] && enemyPrevStandingOn[i] == 1)
                    {
                        enemyY[i] = elevatorY[enemyElevator[i]] + 2;
                        enemyStandingOn[i] = 1;
                    } else if(enemyElevator[i] == enemyPrevElevator[i] && enemyPrevStandingOn[i] == 2)
                    {
                        enemyY[i] = elevatorY[enemyElevator[i]] + 34;
                        enemyStandingOn[i] = 2;
                    } else if(enemyElevator[i] == enemyPrevElevator[i] && enemyPrevStandingOn[i] == 3)
                    {
                        enemyY[i] = elevatorBottomY[enemyElevator[i]] + 5 + 29;
                        enemyStandingOn[i] = 3;
                    } else if(elevatorY[enemyElevator[i]] + 2 < enemyY[i] && enemyTop[i] < elevatorY[enemyElevator[i]] + 4
                            || elevatorY[enemyElevator[i]] + 34 < enemyY[i] && enemyTop[i] < elevatorY[enemyElevator[i]] + 36)
                    {
                        revertEnemy(i);
                    } else if(enemyY[i] <= elevatorY[enemyElevator[i]] + 2)
                    {
                        if(elevatorY[enemyElevator[i]] + 2 - enemyY[i] < 32)
                        {
                            enemyY[i] = elevatorY[enemyElevator[i]] + 2;
                            enemyStandingOn[i] = 1;
                        } else
                        {
                            revertEnemy(i);
                        }
                    } else if(enemyY[i] <= elevatorY[enemyElevator[i]] + 34)
                    {
                        enemyY[i] = elevatorY[enemyElevator[i]] + 34;
                        enemyStandingOn[i] = 2;
                    } else if(elevatorBottomY[enemyElevator[i]] + 5 + 29 - enemyY[i] < 32)
                    {
                        enemyY[i] = elevatorBottomY[enemyElevator[i]] + 5 + 29;
                        enemyStandingOn[i] = 3;
                    } else
                    {
                        revertEnemy(i);
                    }
                    updateHitbox(1, i, enemyX[i], enemyY[i], enemyPose[i], enemyFacing[i]);
                }
            }
            // Jumping onto an enemy knocks it out
            if(playerState == 2 && jumpStep != 0)
            {
                for(int i = 0; i < enemyCount; i++)
                {
                    // Only the player's foot point is tested, and it must lie inside an active
                    // enemy's box. The knock-out scores 200 while alarm is 1 and 150 otherwise.
                    if(enemyMode[i] == 2 && playerY <= enemyY[i] && enemyTop[i] <= playerY && playerX <= enemyRight[i] && enemyLeft[i] <= playerX)
                    {
                        enemyStandingOn[i] = 4;
                        enemyMode[i] = 6;
                        enemyTimer[i] = 0;
                        if(alarm == 1)
                        {
                            score += 200;
                        } else
                        {
                            score += 150;
                        }
                        if(999999 < score)
                        {
                            score = 999999;
                        }
                    }
                }
            }
            for(int i = 0; i < doorCount; i++)
            {
                // State 2 lasts one tick, so the release sound plays once before the object starts
                // falling.
                if(doorState[i] == 2)
                {
                    doorState[i] = 1;
                    playSound(EVENT_DOOR_OBJECT_FALL);
                } else if(doorState[i] == 1)
                {
                    doorY[i] += 6;
                    // It lands when its bottom, doorY + 5, crosses the floor line doorStartY + 29
                    // this tick. Falling 6 pixels a tick from the row top, that happens on the
                    // fourth tick, at doorStartY + 24.
                    if(doorPrevY[i] + 6 - 1 < doorStartY[i] + 29 && doorStartY[i] + 29 <= doorY[i] + 6 - 1)
                    {
                        doorState[i] = 3;
                        doorTimer[i] = 0;
                    } else
                    {
                        for(int j = 0; j < enemyCount; j++)
                        {
                            // An active enemy whose box spans the object's y, and whose x range
                            // widened by 1 on each side contains its x, is knocked out and the
                            // object stops; no points are added.
                            if(enemyMode[j] == 2 && enemyTop[j] <= doorY[i] && doorY[i] <= enemyY[j] && enemyLeft[j] - 1 <= doorX[i]
                                    && doorX[i] <= enemyRight[j] + 1)
                            {
                                doorState[i] = 3;
                                doorTimer[i] = 0;
                                enemyStandingOn[j] = 4;
                                enemyMode[j] = 6;
                                enemyTimer[j] = 0;
                            }
                        }
                    }
                } else if(doorState[i] == 3)
                {
                    // A landed object keeps alarm at 1 for 30 ticks, then clears it and is spent.
                    if(doorTimer[i] < 30)
                    {
                        alarm = 1;
                        doorTimer[i]++;
                    } else
                    {
                        alarm = 0;
                        doorTimer[i] = 0;
                        doorState[i] = 4;
                    }
                }
            }
            // Thrown objects in flight (state 3 or 2) move 10 pixels a tick, and each test below
            // uses the segment from docStartX to docPosX.
            for(int i = 0; i < 3; i++)
            {
                if(docState[i] >= 2)
                {
                    if(docDir[i] == 4)
                    {
                        docPosX[i] += 10;
                        // A target door object is released only while alarm is 0 and its x lies on
                        // this tick's segment. The throw then stops there, the object goes to
                        // state 2 and 300 points are added.
                        if(docTarget[i] != 0 && alarm == 0 && docStartX[i] <= docTarget[i] && docTarget[i] <= docPosX[i])
                        {
                            doorState[docTargetDoor[i]] = 2;
                            docPosX[i] = docTarget[i];
                            docState[i] = 1;
                            alarm = 2;
                            score += 300;
                            if(999999 < score)
                            {
                                score = 999999;
                            }
                        }
                        // Otherwise the throw stops at its landing x once the segment reaches it.
                        if(docState[i] != 1 && docStartX[i] <= docLanding[i] && docLanding[i] <= docPosX[i])
                        {
                            docPosX[i] = docLanding[i];
                            docState[i] = 1;
                        }
                        for(int j = 0; j < enemyCount; j++)
                        {
                            // An enemy at the throw's height that stood at or ahead of the
                            // segment's start and is now at or behind its end is hit, so one
                            // walking toward the throw cannot pass through it; enemies behind the
                            // thrower are ignored. A hit scores 150 while alarm is 1 and 100
                            // otherwise.
                            if(enemyMode[j] == 2 && throwRow[i] <= enemyY[j] && enemyTop[j] + 1 <= throwRow[i] && docStartX[i] <= enemyPrevX[j]
                                    && enemyX[j] <= docPosX[i] && playerX <= enemyX[j])
                            {
                                docPosX[i] = enemyX[j];
                                docState[i] = 1;
                                enemyStandingOn[j] = 4;
                                enemyMode[j] = 6;
                                enemyTimer[j] = 0;
                                if(alarm == 1)
                                {
                                    score += 150;
                                } else
                                {
                                    score += 100;
                                }
                                if(999999 < score)
                                {
                                    score = 999999;
                                }
                            }
                        }
                        if(docState[i] != 1)
                        {
                            // A throw still flying stops when its height is inside a cab's roof or
                            // floor band and its x is inside the cab; flying right it stops at the
                            // cab's left edge.
                            for(int j = 0; j < elevatorCount; j++)
                            {
                                if((elevatorY[j] + 2 <= throwRow[i] && throwRow[i] <= elevatorY[j] + 4
                                        || elevatorY[j] + 34 <= throwRow[i] && throwRow[i] <= elevatorY[j] + 36) && elevatorX[j] <= docPosX[i]
                                        && docPosX[i] <= elevatorX[j] + 16 - 1)
                                {
                                    docPosX[i] = elevatorX[j];
                                    docState[i] = 1;
                                }
                            }
                        }
                    } else
                    {
                        // Leftward flight mirrors the rightward one, and cabs stop it at their
                        // right edge, x + 15.
                        docPosX[i] -= 10;
                        if(docTarget[i] != 0 && alarm == 0 && docPosX[i] <= docTarget[i] && docTarget[i] <= docStartX[i])
                        {
                            doorState[docTargetDoor[i]] = 2;
                            docPosX[i] = docTarget[i];
                            docState[i] = 1;
                            alarm = 2;
                            score += 300;
                            if(999999 < score)
                            {
                                score = 999999;
                            }
                        }
                        if(docState[i] != 1 && docPosX[i] <= docLanding[i] && docLanding[i] <= docStartX[i])
                        {
                            docPosX[i] = docLanding[i];
                            docState[i] = 1;
                        }
                        for(int j = 0; j < enemyCount; j++)
                        {
                            if(enemyMode[j] == 2 && throwRow[i] <= enemyY[j] && enemyTop[j] + 1 <= throwRow[i] && enemyPrevX[j] <= docStartX[i]
                                    && docPosX[i] <= enemyX[j] && enemyX[j] <= playerX)
                            {
                                docPosX[i] = enemyX[j];
                                docState[i] = 1;
                                enemyStandingOn[j] = 4;
                                enemyMode[j] = 6;
                                enemyTimer[j] = 0;
                                if(alarm == 1)
                                {
                                    score += 150;
                                } else
                                {
                                    score += 100;
                                }
                                if(999999 < score)
                                {
                                    score = 999999;
                                }
                            }
                        }
                        if(docState[i] != 1)
                        {
                            for(int j = 0; j < elevatorCount; j++)
                            {
                                if((elevatorY[j] + 2 <= throwRow[i] && throwRow[i] <= elevatorY[j] + 4
                                        || elevatorY[j] + 34 <= throwRow[i] && throwRow[i] <= elevatorY[j] + 36) && elevatorX[j] <= docPosX[i]
                                        && docPosX[i] <= elevatorX[j] + 16 - 1)
                                {
                                    docPosX[i] = elevatorX[j] + 16 - 1;
                                    docState[i] = 1;
                                }
                            }
                        }
                    }
                }
            }
            // Enemy shots move 10 pixels a tick and stop at shotEnd; they can hit only a player
            // who is under control.
            for(int i = 0; i < enemyCount; i++)
            {
                for(int j = 0; j < 3; j++)
                {
                    if(shotState[i][j] >= 2)
                    {
                        if(shotFacing[i][j] == 4)
                        {
                            if(shotX[i][j] + 10 < shotEnd[i][j])
                            {
                                shotX[i][j] += 10;
                            } else
                            {
                                shotX[i][j] = shotEnd[i][j];
                                shotState[i][j] = 1;
                            }
                            if(playerState == 2)
                            {
                                // In the airborne frame 4 a shot must be at least 3 pixels above
                                // the feet to hit, so a low shot passes under a jump.
                                if(playerFrame != 4)
                                {
                                    // Same swept test as for throws: a player who was at or ahead
                                    // of the shot's start last tick, is now at or behind its new x
                                    // and is in front of the shooter is hit if the shot is between
                                    // hitTop + 1 and the feet.
                                    if(shotY[i][j] <= playerY && hitTop + 1 <= shotY[i][j] && shotStartX[i][j] <= prevPlayerX && playerX <= shotX[i][j]
                                            && enemyX[i] <= playerX)
                                    {
                                        shotX[i][j] = playerX;
                                        shotState[i][j] = 1;
                                        startShotDeath();
                                    }
                                } else if(shotY[i][j] <= playerY - 3 && hitTop + 1 <= shotY[i][j] && shotStartX[i][j] <= prevPlayerX && playerX <= shotX[i][j]
                                        && enemyX[i] <= playerX)
                                {
                                    shotX[i][j] = playerX;
                                    shotState[i][j] = 1;
                                    startShotDeath();
                                }
                            }
                            // Shots that hit nothing are stopped by cabs just as throws are.
                            if(shotState[i][j] != 1)
                            {
                                for(int k = 0; k < elevatorCount; k++)
                                {
                                    if((elevatorY[k] + 2 <= shotY[i][j] && shotY[i][j] <= elevatorY[k] + 4
                                            || elevatorY[k] + 34 <= shotY[i][j] && shotY[i][j] <= elevatorY[k] + 36) && elevatorX[k] <= shotX[i][j]
                                            && shotX[i][j] <= elevatorX[k] + 16 - 1)
                                    {
                                        shotX[i][j] = elevatorX[k];
                                        shotState[i][j] = 1;
                                    }
                                }
                            }
                        } else
                        {
                            if(shotEnd[i][j] < shotX[i][j] - 10)
                            {
                                shotX[i][j] -= 10;
                            } else
                            {
                                shotX[i][j] = shotEnd[i][j];
                                shotState[i][j] = 1;
                            }
                            if(playerState == 2)
                            {
                                if(playerFrame != 4)
                                {
                                    if(shotY[i][j] <= playerY && hitTop + 1 <= shotY[i][j] && prevPlayerX <= shotStartX[i][j] && shotX[i][j] <= playerX
                                            && playerX <= enemyX[i])
                                    {
                                        shotX[i][j] = playerX;
                                        shotState[i][j] = 1;
                                        startShotDeath();
                                    }
                                } else if(shotY[i][j] <= playerY - 3 && hitTop + 1 <= shotY[i][j] && prevPlayerX <= shotStartX[i][j] && shotX[i][j] <= playerX
                                        && playerX <= enemyX[i])
                                {
                                    shotX[i][j] = playerX;
                                    shotState[i][j] = 1;
                                    startShotDeath();
                                }
                            }
                            if(shotState[i][j] != 1)
                            {
                                for(int k = 0; k < elevatorCount; k++)
                                {
                                    if((elevatorY[k] + 2 <= shotY[i][j] && shotY[i][j] <= elevatorY[k] + 4
                                            || elevatorY[k] + 34 <= shotY[i][j] && shotY[i][j] <= elevatorY[k] + 36) && elevatorX[k] <= shotX[i][j]
                                            && shotX[i][j] <= elevatorX[k] + 16 - 1)
                                    {
                                        shotX[i][j] = elevatorX[k] + 16 - 1;
                                        shotState[i][j] = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The camera follows only a rider: 62 above the cab for the roof, 30 above for the
            // inside. It is clamped to 0 .. 960 - screenHeight + 32, where 960 is the 30 rows and
            // the extra 32 shows the ground strip. cabRange is 3 inside the clamp and 5 at
            // either end.
            if(playerState != 7 && playerState != 0)
            {
                if(standingOn == 1)
                {
                    cameraTarget = elevatorY[standElevator] - 62;
                } else if(standingOn == 2)
                {
                    cameraTarget = elevatorY[standElevator] - 30;
                }
                cabRange = 5;
                if(cameraTarget > 0)
                {
                    if(cameraTarget < 960 - screenHeight + 32)
                    {
                        cameraY = cameraTarget;
                        cabRange = 3;
                    } else
                    {
                        cameraY = 960 - screenHeight + 32;
                    }
                } else
                {
                    cameraY = 0;
                }
            }
            // Active enemies more than 32 pixels above or below the view go back to waiting, so
            // they can spawn again near the player.
            for(int i = 0; i < enemyCount; i++)
            {
                if(enemyMode[i] == 2 && (enemyY[i] - cameraY < -32 || screenHeight + 32 < enemyTop[i] - cameraY))
                {
                    enemyMode[i] = 0;
                    enemyTimer[i] = 0;
                    enemyStandingOn[i] = 4;
                }
            }
        } else if(state == 3)
        {
            // The arrival cab starts at y -27 and drops 2 pixels a tick with the player inside
            // until it reaches its top stop; then play starts.
            if(elevatorY[playerElevator] < elevatorTopY[playerElevator])
            {
                elevatorY[playerElevator] += 2;
            } else
            {
                state = 2;
            }
            playerY = elevatorY[playerElevator] + 34;
        } else if(state == 5)
        {
            // This state is reached from state 8 with jumpStep 1, so the player first does one
            // jump in place; then the camera moves up 10 pixels a tick toward the first document
            // still left.
            if(jumpStep == 0)
            {
                // Scroll the camera to the first uncollected document
                int i = 0;
                while(documentX.length > i && documentX[i] == 0)
                {
                    i++;
                }
                if(documentY[i] - 30 < cameraY - 10)
                {
                    cameraY -= 10;
                    showDocumentsWarning = true;
                } else
                {
                    cameraY = documentY[i] - 30;
                    cameraTarget = documentY[i] - 30;
                    playerX = documentX[i] + 7;
                    playerY = documentY[i] + 29;
                    standElevator = 0;
                    standingOn = 4;
                    state = 2;
                    showDocumentsWarning = false;
                }
            } else
            {
                playerFrame = jumpTable[jumpStep - 1][0];
                playerY += jumpTable[jumpStep - 1][1];
                if(jumpStep < 9)
                {
                    jumpStep++;
                } else
                {
                    jumpStep = 0;
                    jumpDir = 0;
                }
            }
        } else if(state == 6)
        {
            if(animStep >= 65)
            {
                animStep = 0;
                loadMap(mission);
            } else if(animStep == 0)
            {
                playSound(EVENT_ENTRY);
            } else if(8 <= animStep && animStep <= 16)
            {
                playerX = -10 + (screenWidth - 120) / 2 + (animStep - 8) * 5;
                playerY = screenHeight - 81 + (animStep - 8) * 5 * 35 / 48;
                playerFrame = 22;
            } else if(18 <= animStep && animStep <= 24)
            {
                playerX = -10 + (screenWidth - 120) / 2 + 40 + (animStep - 18) * 2;
                playerY = screenHeight - 81 + 29 + (animStep - 18) * 2 * 35 / 48;
                if(animStep % 2 != 1)
                {
                    playerFrame = 22;
                } else
                {
                    playerFrame = 23;
                }
            } else if(animStep == 26)
            {
                playerX -= 5;
                playerY += 30;
                charFacing = 4;
                playerFrame = 3;
            } else if(27 <= animStep && animStep <= 28)
            {
                playerY = baseY + 34;
                playerFrame = 5;
            } else if(animStep == 29)
            {
                charFacing = 3;
            } else if(animStep == 31)
            {
                charFacing = 4;
            } else if(animStep == 33)
            {
                playerFrame = 0;
            } else if(35 <= animStep && animStep <= 42)
            {
                playerX += 4;
                charFacing = 4;
                if((animStep - 34) % 4 == 2)
                {
                    playerFrame = 0;
                } else if((animStep - 34) % 4 == 3)
                {
                    playerFrame = 2;
                } else
                {
                    playerFrame = (animStep - 34) % 4;
                }
                if(playerX >= startX + 8)
                {
                    playerX = startX + 8;
                    playerFrame = 0;
                }
            } else if(44 <= animStep)
            {
                playerY += 2;
                baseY += 2;
            }
        } else if(state == 7)
        {
            if(animStep == 1) {}
            if(1 <= animStep && animStep <= 6)
            {
                baseY += 2;
                charY += 2;
            } else if(8 <= animStep && animStep <= 13)
            {
                charX -= 4;
                charFacing = 3;
                if((animStep - 8) % 4 == 3)
                {
                    charPose = 2;
                } else if((animStep - 8) % 4 == 2)
                {
                    charPose = 0;
                } else
                {
                    charPose = (animStep - 8) % 4;
                }
            } else if(14 <= animStep && animStep <= 27)
            {
                if(animStep % 2 == 1)
                {
                    charX -= 4;
                    if(animStep <= 19)
                    {
                        charY -= 5;
                    } else if(animStep != 21)
                    {
                        charY += 5;
                    }
                    if(animStep != 15 && animStep != 25)
                    {
                        if(animStep == 27)
                        {
                            charPose = 0;
                        } else
                        {
                            charPose = 4;
                        }
                    } else
                    {
                        charPose = 3;
                    }
                    charFacing = 3;
                }
            } else if(animStep == 28)
            {
                soundId = 42 + 1000 * mission / 100;
            } else if(animStep == 39)
            {
                playSound(EVENT_COMPLETE_BONUS);
            } else if(animStep == 63)
            {
                playSound(EVENT_COMPLETE_LEAVE);
            } else if(64 <= animStep && animStep <= 70)
            {
                charX -= 12;
                iconX -= 12;
            }
        } else if(state == 8)
        {
            if(elevatorY[standElevator] > 955 && playerY == elevatorY[standElevator] + 34)
            {
                if(documentsLeft > 0)
                {
                    state = 5;
                    jumpStep = 1;
                    standingOn = 4;
                } else
                {
                    score += 1000 * mission;
                    if(999999 < score)
                    {
                        score = 999999;
                    }
                    baseY = 0;
                    iconX = 42 + (screenWidth - 120) / 2;
                    charX = screenWidth - (screenWidth - 120) / 2 - 8;
                    charY = baseY + 34;
                    charFacing = 3;
                    charPose = 0;
                    animStep = 0;
                    bonusPoints = 0;
                    state = 7;
                    stopSound(1);
                }
                return;
            }
            elevatorY[standElevator] += 2;
            playerY += 2;
        }
    }

    // Spawns a shot from the enemy's gun in the first free slot
    private void fireEnemyShot(int i)
    {
        for(int j = 0; j < 3; j++)
        {
            if(shotState[i][j] == 0)
            {
                enemyPose[i] += 5;
                shotY[i][j] = enemyY[i] - throwTable[1][enemyPose[i] - 10][0];
                shotX[i][j] = shotStartX[i][j] = enemyX[i] + throwTable[1][enemyPose[i] - 10][enemyFacing[i] - 2]
                        + 10 * (7 - enemyFacing[i] * 2);
                shotState[i][j] = 3;
                shotFacing[i][j] = enemyFacing[i];
                shotEnd[i][j] = findLanding(shotX[i][j], shotY[i][j], shotFacing[i][j]);
                break;
            }
        }
    }

    // Puts the player back where he stood in the previous frame
    private void revertPlayer()
    {
        playerX = prevPlayerX;
        standingOn = prevStandingOn;
        standElevator = prevStandElevator;
        if(standingOn == 1)
        {
            playerY = elevatorY[standElevator] + 2;
        } else if(standingOn == 2)
        {
            playerY = elevatorY[standElevator] + 34;
        } else if(standingOn == 3)
        {
            playerY = elevatorBottomY[standElevator] + 5 + 29;
        }
    }

    // Puts the enemy back where it stood in the previous frame
    private void revertEnemy(int i)
    {
        enemyX[i] = enemyPrevX[i];
        enemyStandingOn[i] = enemyPrevStandingOn[i];
        enemyElevator[i] = enemyPrevElevator[i];
        if(enemyStandingOn[i] == 1)
        {
            enemyY[i] = elevatorY[enemyElevator[i]] + 2;
        } else if(enemyStandingOn[i] == 2)
        {
            enemyY[i] = elevatorY[enemyElevator[i]] + 34;
        } else if(enemyStandingOn[i] == 3)
        {
            enemyY[i] = elevatorBottomY[enemyElevator[i]] + 5 + 29;
        }
    }

    /**
     * Starts the 8-tick fall (state 7). EVENT_DEATH also vibrates when effects are enabled.
     */
    private void startFall()
    {
        playerState = 7;
        playerFrame = 14;
        standingOn = 4;
        actionTimer = 0;
        playSound(EVENT_DEATH);
        soundQueued = true;
        soundId = 8;
    }

    private void startShotDeath()
    {
        playerState = 6;
        playerFrame = 14;
        actionTimer = 0;
        standingOn = 4;
        soundId = 5;
        playSound(EVENT_DEATH);
        soundQueued = true;
    }

    public final void paint(Graphics graphics)
    {
        graphics.setFont(font);
        if(state != 2 && state != 3 && state != 5 && state != 8)
        {
            if(state == 1)
            {
                if(hudMode == 2)
                {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0 + offsetX, 0 + offsetY, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    // Subtracting half of stringWidth centres the text.
                    graphics.drawString("Mission: ".concat(String.valueOf(String.valueOf(Integer.toString(mission)))), offsetX + screenWidth / 2 - font.stringWidth("Mission: ".concat(String.valueOf(String.valueOf(Integer.toString(mission))))) / 2, 35 + offsetY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("Score: ".concat(String.valueOf(String.valueOf(Integer.toString(score)))), offsetX + screenWidth / 2 - font.stringWidth("Score: ".concat(String.valueOf(String.valueOf(Integer.toString(score))))) / 2, 75 + offsetY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("Life: ".concat(String.valueOf(String.valueOf(Integer.toString(lives)))), offsetX + screenWidth / 2 - font.stringWidth("Life: ".concat(String.valueOf(String.valueOf(Integer.toString(lives))))) / 2, 95 + offsetY, Graphics.TOP | Graphics.LEFT);
                    if(15 < frameCounter && hudMode == 2)
                    {
                        startX = 52 + (screenWidth - 120) / 2;
                        baseY = screenHeight - 32 - 5;
                        alarm = 0;
                        playerX = -50;
                        playerY = -50;
                        animStep = 0;
                        state = 6;
                    } else
                    {
                        frameCounter++;
                    }
                }
            } else if(state == 4)
            {
                if(endState == 0)
                {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0 + offsetX, 0 + offsetY, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    if(frameCounter % 5 < 3)
                    {
                        graphics.drawString("Retry", offsetX + screenWidth / 2 - font.stringWidth("Retry") / 2, 35 + offsetY, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.drawString("Score: ".concat(String.valueOf(String.valueOf(Integer.toString(score)))), offsetX + screenWidth / 2 - font.stringWidth("Score: ".concat(String.valueOf(String.valueOf(Integer.toString(score))))) / 2, offsetY + 75, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("Life: ".concat(String.valueOf(String.valueOf(Integer.toString(lives)))), offsetX + screenWidth / 2 - font.stringWidth("Life: ".concat(String.valueOf(String.valueOf(Integer.toString(lives))))) / 2, offsetY + 95, Graphics.TOP | Graphics.LEFT);
                    if(20 < frameCounter)
                    {
                        restartMission();
                    } else
                    {
                        frameCounter++;
                    }
                } else if(endState == 1)
                {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0 + offsetX, 0 + offsetY, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    if(frameCounter % 5 < 3)
                    {
                        graphics.drawString("Game over", offsetX + screenWidth / 2 - font.stringWidth("Game over") / 2, offsetY + 35, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.drawString("Score: ".concat(String.valueOf(String.valueOf(Integer.toString(score)))), offsetX + screenWidth / 2 - font.stringWidth("Score: ".concat(String.valueOf(String.valueOf(Integer.toString(score))))) / 2, offsetY + 75, Graphics.TOP | Graphics.LEFT);
                    frameCounter++;
                }
            } else if(state == 6)
            {
                graphics.drawImage(charImages[44], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                if(animStep >= 8)
                {
                    graphics.setColor(255, 255, 255);
                    graphics.drawLine((screenWidth - 120) / 2 - 1 + offsetX, screenHeight - 72 + offsetY, (screenWidth - 120) / 2 + 47 + offsetX, screenHeight - 37 + offsetY);
                }
                drawTile(graphics, startX, screenHeight - 32, 4);
                drawTile(graphics, startX, baseY, 8);
                if(animStep >= 1 && animStep <= 7)
                {
                    for(int i = 0; i < animStep; i++)
                    {
                        drawEffect((screenWidth - 120) / 2 - 1 + i * 7, screenHeight - 72 + i * 5, 4, graphics);
                    }
                }
                if(playerFrame != 22 && playerFrame != 23)
                {
                    if(charFacing == 4)
                    {
                        drawSprite(0, playerX - spriteTable[0][playerFrame][0], playerY - spriteTable[0][playerFrame][1] + 1, playerFrame, 4, graphics);
                    } else
                    {
                        drawSprite(0, playerX - spriteTable[0][playerFrame][3], playerY - spriteTable[0][playerFrame][1] + 1, playerFrame, 3, graphics);
                    }
                } else
                {
                    drawSprite(0, playerX - spriteTable[0][playerFrame][3], playerY - spriteTable[0][playerFrame][1] + 1, playerFrame, 4, graphics);
                }
                animStep++;
            } else if(state == 7)
            {
                int k = -24 + (screenWidth - 120) / 2;
                int l = -24;
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0 + offsetX, 0 + offsetY, screenWidth, screenHeight);
                graphics.setColor(140, 140, 128);
                graphics.fillRect((screenWidth - 120) / 2 + 0 + offsetX, 15 + offsetY, 128 - k, 32);
                graphics.setColor(92, 92, 96);
                graphics.fillRect((screenWidth - 120) / 2 + 0 + offsetX, 45 + offsetY, 128 - k, 2);
                graphics.drawLine(k + 0, 43, 124 - k, 43);
                graphics.drawLine(k + 0, 17, 124 + k, 17);
                graphics.drawLine(k + 3, 15, k + 3, 47);
                graphics.drawLine(k + 19, 15, k + 19, 47);
                graphics.drawLine(k + 35, 15, k + 35, 47);
                graphics.drawLine(k + 51, 15, k + 51, 47);
                graphics.drawLine(k + 67, 15, k + 67, 47);
                graphics.drawLine(k + 83, 15, k + 83, 47);
                graphics.drawLine(k + 99, 15, k + 99, 47);
                graphics.drawLine(k + 115, 15, k + 115, 47);
                graphics.setColor(180, 196, 192);
                graphics.fillRect((screenWidth - 120) / 2 + 0 + offsetX, 47 + offsetY, 128 - k, 3);
                graphics.drawLine((screenWidth - 120) / 2 + 0, 19, 123 + k, 19);
                graphics.setColor(135, 147, 144);
                graphics.drawLine(k + 0, 18, 124 + k, 18);
                int i1;
                for(i1 = 26 + l; i1 <= 90 + l; i1 += 32)
                {
                    graphics.setColor(92, 92, 96);
                    graphics.drawLine(i1, 15, i1, 18);
                    graphics.setColor(135, 147, 144);
                    graphics.drawLine(i1, 17, i1, 17);
                    graphics.setColor(92, 92, 96);
                    graphics.drawLine(i1 + 1, 18, i1 + 1, 18);
                    graphics.setColor(135, 147, 144);
                    graphics.drawLine(i1 + 1, 15, i1 + 1, 15);
                    graphics.setColor(180, 196, 192);
                    graphics.drawLine(i1 + 1, 16, i1 + 1, 17);
                    graphics.setColor(92, 92, 96);
                    graphics.drawLine(i1 + 2, 15, i1 + 2, 18);
                    graphics.setColor(135, 147, 144);
                    graphics.drawLine(i1 + 2, 17, i1 + 2, 17);
                }
                graphics.setColor(92, 92, 96);
                graphics.drawLine(i1 - 2, 17, i1 - 2, 18);
                graphics.setColor(135, 147, 144);
                graphics.drawLine(i1 - 2, 19, i1 - 2, 19);
                graphics.setColor(92, 92, 96);
                graphics.drawLine(i1, 15, i1, 16);
                graphics.setColor(135, 147, 144);
                graphics.drawLine(i1, 17, i1, 18);
                graphics.setColor(135, 147, 144);
                graphics.drawLine(i1 + 1, 15, i1 + 1, 19);
                graphics.setColor(180, 196, 192);
                graphics.drawLine(i1 + 1, 16, i1 + 1, 18);
                graphics.setColor(92, 92, 96);
                graphics.drawLine(i1 + 2, 15, i1 + 2, 16);
                graphics.setColor(135, 147, 144);
                graphics.drawLine(i1 + 2, 17, i1 + 2, 18);
                if(animStep >= 30)
                {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("Mission completed.", offsetX + screenWidth / 2, offsetY + 70, Graphics.TOP | Graphics.HCENTER);
                }
                if(animStep >= 40 && 1000 * mission >= bonusPoints)
                {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0 + offsetX, 90 + offsetY, screenWidth, screenHeight - 90);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("Bonus: ", 20 + (screenWidth - 120) / 2 + offsetX, 90 + offsetY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(Integer.toString(bonusPoints), 100 + (screenWidth - 120) / 2 + offsetX, 90 + offsetY, Graphics.TOP | Graphics.RIGHT);
                    if(1000 * mission - 100 >= bonusPoints)
                    {
                        bonusPoints += 100;
                        animStep--;
                    }
                }
                drawTile(graphics, screenWidth - (screenWidth - 120) / 2 - 16, 15, 4);
                drawTile(graphics, screenWidth - (screenWidth - 120) / 2 - 16, baseY, 8);
                drawSprite(0, charX - spriteTable[0][charPose][3], charY - spriteTable[0][charPose][1] + 1, charPose, 3, graphics);
                drawEffect(iconX, 33, 5, graphics);
                if(animStep == 100)
                {
                    soundId = 0;
                    if(16 <= mission)
                    {
                        state = 10;
                    } else
                    {
                        mission++;
                        saveProgress();
                        state = 1;
                        hudMode = 2;
                        frameCounter = 0;
                    }
                    animStep = 0;
                    return;
                }
                animStep++;
            } else if(state == 10)
            {
                if(50 < animStep)
                {
                    campaignCount++;
                    mission = 1;
                    state = 1;
                    hudMode = 2;
                    frameCounter = 0;
                    animStep = 0;
                } else
                {
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0 + offsetX, 0 + offsetY, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("Congratulations!", screenWidth / 2 + offsetX, 10 + offsetY, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("All mission", screenWidth / 2 + offsetX, 40 + offsetY, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("completed!", screenWidth / 2 + offsetX, 55 + offsetY, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("The end.", screenWidth / 2 + offsetX, 100 + offsetY, Graphics.TOP | Graphics.HCENTER);
                    drawEffect((screenWidth - 36) / 2, 80, 5, graphics);
                }
                animStep++;
            } else if(state == 0) {}
        } else
        {
            if(960 - cameraY < screenHeight)
            {
                graphics.setColor(156, 156, 156);
                graphics.fillRect(0 + offsetX, offsetY + 960 - cameraY, screenWidth, 32);
            }

            for(int row = cameraY / 32; row < cameraY / 32 + (screenHeight / 32 + 2) && 30 > row; row++)
            {
                int rowY = row * 32 - cameraY;
                if(rowY < screenHeight && -32 < rowY)
                {
                    drawTile(graphics, 0 + (screenWidth - 120) / 2, rowY, 6);
                    drawTile(graphics, 116 + (screenWidth - 120) / 2, rowY, 7);
                }
            }

            for(int row = cameraY / 32; row < cameraY / 32 + (screenHeight / 32 + 2) && 30 > row; row++)
            {
                int rowY = row * 32 - cameraY;
                if(rowY < screenHeight && -32 < rowY)
                {
                    int col = 4 + (screenWidth - 120) / 2;
                    for(int slot = 0; slot < 7; slot++)
                    {
                        if(map[row][slot] == 19)
                        {
                            drawTile(graphics, col, rowY, 1 + rowOffset[row]);
                        } else
                        {
                            drawTile(graphics, col, rowY, map[row][slot] + rowOffset[row]);
                        }
                        col += 16;
                    }
                }
            }

            if(goalY - cameraY < screenHeight)
            {
                drawTile(graphics, goalX, goalY - cameraY, 4);
            }
            if(state == 2 || state == 3)
            {
                if(playerState == 9)
                {
                    if(effectStep == 5)
                    {
                        drawTile(graphics, floorSlots[selectedSlot], 0 + 32 * currentFloor - cameraY, 2 + rowOffset[currentFloor]);
                        playerState = 8;
                        effectStep = 0;
                    } else
                    {
                        graphics.drawImage(doorImages[21 + effectStep], floorSlots[selectedSlot] + 3 + offsetX, offsetY + 0 + 32 * currentFloor - cameraY + 8, Graphics.TOP | Graphics.LEFT);
                        effectStep++;
                    }
                } else if(playerState == 10)
                {
                    if(effectStep == 5)
                    {
                        drawTile(graphics, floorSlots[selectedSlot], 0 + 32 * currentFloor - cameraY, 2 + rowOffset[currentFloor]);
                        playerX = floorSlots[selectedSlot] + 7;
                        playerDir = 3;
                        playerState = 2;
                        map[currentFloor][(floorSlots[selectedSlot] - (4 + (screenWidth - 120) / 2)) / 16] = 1;
                        score += 500;
                        if(999999 < score)
                        {
                            score = 999999;
                        }
                        for(int slot = 0; slot <= documentX.length; slot++)
                        {
                            if(documentX[slot] == floorSlots[selectedSlot] && documentY[slot] == 0 + 32 * currentFloor)
                            {
                                documentX[slot] = 0;
                                documentY[slot] = 0;
                                break;
                            }
                        }
                        for(int j = 0; j < 7; j++)
                        {
                            floorSlots[j] = 0;
                        }
                        int slot = 0;
                        for(int j = 0; j < 7; j++)
                        {
                            if(map[currentFloor][j] == 2)
                            {
                                floorSlots[slot++] = 4 + (screenWidth - 120) / 2 + 16 * j;
                            }
                        }
                        selectedSlot = 0;
                        effectStep = 0;
                        documentsLeft--;
                    } else
                    {
                        graphics.drawImage(doorImages[25 + effectStep], floorSlots[selectedSlot] + 3 + offsetX, offsetY + 0 + 32 * currentFloor + 8 - cameraY, Graphics.TOP | Graphics.LEFT);
                        effectStep++;
                        if(effectStep == 2)
                        {
                            playSound(EVENT_DOOR_LEAVE);
                        }
                    }
                }
                for(int j = 0; j < enemyCount; j++)
                {
                    if(enemyMode[j] == 1)
                    {
                        if(enemyTimer[j] == 5)
                        {
                            enemyY[j] = enemyDoorY[j] + 29;
                            enemyX[j] = enemyDoorX[j] + 7;
                            enemyPose[j] = 0;
                            enemyFacing[j] = 3;
                            enemyFloor[j] = -1;
                            enemyOldState[j] = -1;
                            enemyActionStep[j] = 0;
                            enemyMode[j] = 2;
                            map[(enemyDoorY[j] - 0) / 32][(enemyDoorX[j] - (4 + (screenWidth - 120) / 2)) / 16] = 1;
                            enemyTimer[j] = 0;
                            enemyDoorY[j] = 0;
                            enemyDoorX[j] = 0;
                        } else
                        {
                            graphics.drawImage(doorImages[30 + enemyTimer[j]], enemyDoorX[j] + 3 + offsetX, offsetY + enemyDoorY[j] + 8 - cameraY, Graphics.TOP | Graphics.LEFT);
                            enemyTimer[j]++;
                        }
                    }
                }
            }
            for(int j = 0; j < elevatorCount; j++)
            {
                int elevatorScreenY = elevatorY[j] - cameraY;
                if(-39 < elevatorScreenY && elevatorScreenY < screenHeight)
                {
                    drawTile(graphics, elevatorX[j], elevatorScreenY, 8);
                }
            }
            for(int j = 0; j < doorCount; j++)
            {
                int doorScreenY = doorStartY[j] - cameraY;
                if(doorScreenY < screenHeight && -32 < doorScreenY)
                {
                    if(doorState[j] == 0)
                    {
                        drawDoorIcon(doorX[j], doorStartY[j] - cameraY, 11, graphics);
                    } else if(doorState[j] == 2)
                    {
                        drawDoorIcon(doorX[j], doorStartY[j] - cameraY, 12, graphics);
                    } else if(doorState[j] != 3 && doorState[j] != 4)
                    {
                        if(doorState[j] == 1)
                        {
                            drawDoorIcon(doorX[j], doorStartY[j] - cameraY, 9, graphics);
                            drawDoorIcon(doorX[j], doorY[j] - cameraY, 10, graphics);
                        }
                    } else
                    {
                        drawDoorIcon(doorX[j], doorStartY[j] - cameraY, 9, graphics);
                    }
                }
            }
            if(state == 2 || state == 3)
            {
                for(int j = 0; j < enemyCount; j++)
                {
                    for(int l = 0; l < 3; l++)
                    {
                        if(shotState[j][l] == 2)
                        {
                            drawEffect(shotX[j][l] - 2, shotY[j][l] - 1 - cameraY, 0, graphics);
                        } else if(shotState[j][l] == 1)
                        {
                            drawEffect(shotX[j][l] - (shotFacing[j][l] / 4 * 3 + 2), shotY[j][l] - 5 - cameraY, shotFacing[j][l] - 2, graphics);
                            shotState[j][l] = 0;
                        } else if(shotState[j][l] == 3)
                        {
                            shotState[j][l] = 2;
                        }
                    }
                }
                for(int j = 0; j < enemyCount; j++)
                {
                    if(2 <= enemyMode[j] && enemyMode[j] <= 5)
                    {
                        drawCharacter(graphics, 1, enemyX[j] - spriteTable[1][enemyPose[j]][enemyFacing[j] % 4], enemyY[j] - spriteTable[1][enemyPose[j]][1] + 1 - cameraY, enemyPose[j], enemyFacing[j]);
                    } else if(enemyMode[j] == 6)
                    {
                        if(enemyTimer[j] == 5)
                        {
                            enemyDelay[j] = enemyTiming[enemyLevel[j]][0];
                            enemyMode[j] = 0;
                        } else
                        {
                            if(enemyTimer[j] % 2 == 1)
                            {
                                drawCharacter(graphics, 1, enemyX[j] - spriteTable[1][17][enemyFacing[j] % 4], enemyY[j] - spriteTable[1][17][1] + 1 - cameraY, 17, enemyFacing[j]);
                            }
                            enemyTimer[j]++;
                        }
                    }
                }
                for(int j = 0; j < 3; j++)
                {
                    if(docState[j] == 2)
                    {
                        drawEffect(docPosX[j] - 2, throwRow[j] - 1 - cameraY, 0, graphics);
                    } else if(docState[j] == 1)
                    {
                        drawEffect(docPosX[j] - (docDir[j] / 4 * 3 + 2), throwRow[j] - 5 - cameraY, docDir[j] - 2, graphics);
                        docState[j] = 0;
                    } else if(docState[j] == 3)
                    {
                        docState[j] = 2;
                    }
                }
            }
            if(2 <= playerState && playerState <= 5)
            {
                drawSprite(0, playerX - spriteTable[0][playerFrame][playerDir % 4], playerY - spriteTable[0][playerFrame][1] + 1 - cameraY, playerFrame, playerDir, graphics);
            } else if(playerState == 6)
            {
                if(actionTimer == 5)
                {
                    playerState = 0;
                } else
                {
                    drawSprite(0, playerX - spriteTable[0][playerFrame][playerDir % 4], playerY - spriteTable[0][playerFrame][6] - cameraY, playerFrame, playerDir, graphics);
                    actionTimer++;
                }
            } else if(playerState == 7)
            {
                drawSprite(0, playerX - spriteTable[0][playerFrame][playerDir % 4], playerY - spriteTable[0][playerFrame][6] - cameraY, playerFrame, playerDir, graphics);
                actionTimer++;
            }
            if((state == 2 || state == 3) && elevatorY[standElevator] > 923 && playerY >= elevatorY[standElevator] + 34 && playerState == 2)
            {
                stepIndex = 0;
                playerFrame = 0;
                state = 8;
            }
        }

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0 + offsetX, 0 + offsetY, (screenWidth - 120) / 2, screenHeight);
        graphics.fillRect(offsetX + screenWidth - (screenWidth - 120) / 2, offsetY + 0, (screenWidth - 120) / 2, screenHeight);

        if(showDocumentsWarning){
            graphics.setColor(0xE73030);
            graphics.drawString("Documents", screenWidth / 2 + offsetX, 40 + offsetY, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString("not collected", screenWidth / 2 + offsetX, 55 + offsetY, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0x000000);
        }

        drawFrame(graphics);
    }

    private void drawDoorIcon(int x, int y, int iconType, Graphics g)
    {
        int x1 = x + offsetX;
        int y1 = y + offsetY;
        if(alarm != 1)
        {
            switch(iconType)
            {
            case 9:
                g.drawImage(charImages[29], x1, y1, 0);
                break;

            case 10:
                g.drawImage(charImages[30], x1, y1, 0);
                break;

            case 11:
                g.drawImage(charImages[27], x1, y1, 0);
                break;

            case 12:
                g.drawImage(charImages[28], x1, y1, 0);
                break;

            default:
                break;
            }
        } else
        {
            switch(iconType)
            {
            case 9:
                g.drawImage(charImages[29], x1, y1, 0);
                break;

            case 10:
                g.drawImage(charImages[30], x1, y1, 0);
                break;

            case 11:
                g.drawImage(charImages[27], x1, y1, 0);
                break;

            case 12:
                g.drawImage(charImages[28], x1, y1, 0);
                break;

            default:
                break;
            }
        }
    }

    private void drawFrame(Graphics g)
    {
        g.drawImage(topImage, 0, 0, 0);
        g.drawImage(leftImage, 0, 8, 0);
        g.drawImage(rightImage, 148, 8, 0);
        g.drawImage(bottomImage, 28, 136, 0);
    }

    private void drawTile(Graphics g, int x, int y, int tileType)
    {
        int x1 = x + offsetX;
        int y1 = y + offsetY;
        if(alarm != 1)
        {
            switch(tileType)
            {
            case 0:
                g.drawImage(doorImages[0], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 1:
                g.drawImage(doorImages[1], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:
                g.drawImage(doorImages[2], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 3:
                g.drawImage(doorImages[3], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 4:
            case 17:
                g.drawImage(doorImages[4], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 5:
            case 18:
                g.drawImage(doorImages[5], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 6:
                g.drawImage(doorImages[6], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 7:
                g.drawImage(doorImages[7], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 8:
                g.drawImage(doorImages[8], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 13:
            case 14:
                g.drawImage(doorImages[18], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 15:
                g.drawImage(doorImages[19], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 16:
                g.drawImage(doorImages[20], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            default:
                break;
            }
        } else
        {
            switch(tileType)
            {
            case 0:
                g.drawImage(doorImages[9], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 1:
                g.drawImage(doorImages[10], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:
                g.drawImage(doorImages[11], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 3:
                g.drawImage(doorImages[12], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 4:
            case 17:
                g.drawImage(doorImages[13], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 5:
            case 18:
                g.drawImage(doorImages[14], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 6:
                g.drawImage(doorImages[15], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 7:
                g.drawImage(doorImages[16], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 8:
                g.drawImage(doorImages[17], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 13:
            case 14:
                g.drawImage(doorImages[18], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 15:
                g.drawImage(doorImages[19], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            case 16:
                g.drawImage(doorImages[20], x1, y1, Graphics.TOP | Graphics.LEFT);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Player sprites. Facing left (3) draws through DirectGraphics, flipped horizontally, 4
     * pixels to the right. Poses 12 and 13 are drawn unflipped. Anchor 0 in Graphics.drawImage
     * means TOP|LEFT.
     */
    private void drawSprite(int groupIndex, int x, int y, int poseIndex, int dir, Graphics graphics)
    {
        int x1 = x + offsetX;
        int y1 = y + offsetY;
        if(groupIndex == 0)
        {
            if(dir == 3)
            {
                int x2 = x1 + 4;
                DirectGraphics directgraphics = DirectUtils.getDirectGraphics(graphics);
                switch(poseIndex)
                {
                case 0:
                    directgraphics.drawImage(charImages[5], x2, y1, Graphics.TOP | Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 1:
                    directgraphics.drawImage(charImages[11], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 2:
                    directgraphics.drawImage(charImages[3], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 3:
                    directgraphics.drawImage(charImages[11], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 4:
                    directgraphics.drawImage(charImages[6], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 5:
                    directgraphics.drawImage(charImages[1], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 6:
                    directgraphics.drawImage(charImages[7], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 7:
                    directgraphics.drawImage(charImages[8], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 8:
                    directgraphics.drawImage(charImages[9], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 9:
                    directgraphics.drawImage(charImages[10], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 10:
                    directgraphics.drawImage(charImages[12], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 11:
                    directgraphics.drawImage(charImages[13], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 12:
                    graphics.drawImage(charImages[22], x2, y1, 0);
                    break;

                case 13:
                    graphics.drawImage(charImages[23], x2, y1, 0);
                    break;

                case 14:
                    directgraphics.drawImage(charImages[14], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 15:
                    directgraphics.drawImage(charImages[15], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 16:
                    directgraphics.drawImage(charImages[16], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 17:
                    directgraphics.drawImage(charImages[17], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 18:
                    directgraphics.drawImage(charImages[18], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 19:
                    directgraphics.drawImage(charImages[19], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 20:
                    directgraphics.drawImage(charImages[20], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 21:
                    directgraphics.drawImage(charImages[21], x2, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                default:
                    break;
                }
            } else
            {
                switch(poseIndex)
                {
                case 0:
                    graphics.drawImage(charImages[5], x1, y1, 0);
                    break;

                case 1:
                    graphics.drawImage(charImages[3], x1, y1, 0);
                    break;

                case 2:
                    graphics.drawImage(charImages[11], x1, y1, 0);
                    break;

                case 3:
                    graphics.drawImage(charImages[11], x1, y1, 0);
                    break;

                case 4:
                    graphics.drawImage(charImages[6], x1, y1, 0);
                    break;

                case 5:
                    graphics.drawImage(charImages[1], x1, y1, 0);
                    break;

                case 6:
                    graphics.drawImage(charImages[7], x1, y1, 0);
                    break;

                case 7:
                    graphics.drawImage(charImages[8], x1, y1, 0);
                    break;

                case 8:
                    graphics.drawImage(charImages[9], x1, y1, 0);
                    break;

                case 9:
                    graphics.drawImage(charImages[10], x1, y1, 0);
                    break;

                case 10:
                    graphics.drawImage(charImages[12], x1, y1, 0);
                    break;

                case 11:
                    graphics.drawImage(charImages[13], x1, y1, 0);
                    break;

                case 12:
                    graphics.drawImage(charImages[22], x1, y1, 0);
                    break;

                case 13:
                    graphics.drawImage(charImages[23], x1, y1, 0);
                    break;

                case 14:
                    graphics.drawImage(charImages[14], x1, y1, 0);
                    break;

                case 15:
                    graphics.drawImage(charImages[15], x1, y1, 0);
                    break;

                case 16:
                    graphics.drawImage(charImages[16], x1, y1, 0);
                    break;

                case 17:
                    graphics.drawImage(charImages[17], x1, y1, 0);
                    break;

                case 18:
                    graphics.drawImage(charImages[18], x1, y1, 0);
                    break;

                case 19:
                    graphics.drawImage(charImages[19], x1, y1, 0);
                    break;

                case 20:
                    graphics.drawImage(charImages[20], x1, y1, 0);
                    break;

                case 21:
                    graphics.drawImage(charImages[21], x1, y1, 0);
                    break;

                case 22:
                    graphics.drawImage(charImages[0], x1, y1, 0);
                    break;

                case 23:
                    graphics.drawImage(charImages[2], x1, y1, 0);
                    break;

                default:
                    break;
                }
            }
        }
    }

    private void drawCharacter(Graphics g, int groupIndex, int x, int y, int poseIndex, int dir)
    {
        int x1 = x + offsetX;
        int y1 = y + offsetY;
        if(groupIndex == 1)
        {
            if(dir == 3)
            {
                DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
                if(poseIndex >= 10 && poseIndex <= 14)
                {
                    int flashX = x1 - 1;
                    int flashY = y1 + spriteTable[1][poseIndex][5];
                }
                switch(poseIndex)
                {
                case 0:
                    directgraphics.drawImage(charImages[33], x1, y1, Graphics.TOP | Graphics.HCENTER, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 1:
                    directgraphics.drawImage(charImages[34], x1 + 4, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 2:
                    directgraphics.drawImage(charImages[35], x1 + 4, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 3:
                    directgraphics.drawImage(charImages[36], x1 + 4, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 4:
                    directgraphics.drawImage(charImages[37], x1 + 4, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 5:
                case 10:
                    directgraphics.drawImage(charImages[38], x1 + 4, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 8:
                case 13:
                    directgraphics.drawImage(charImages[39], x1 + 4, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 9:
                case 14:
                    directgraphics.drawImage(charImages[40], x1 + 4, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 15:
                    directgraphics.drawImage(charImages[31], x1, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 16:
                    directgraphics.drawImage(charImages[32], x1, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                case 17:
                    directgraphics.drawImage(charImages[41], x1 + 4, y1, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;

                default:
                    break;
                }
            } else
            {
                if(poseIndex >= 10 && poseIndex <= 14)
                {
                    int flashX = x1 + spriteTable[1][poseIndex][4];
                    int flashY = y1 + spriteTable[1][poseIndex][5];
                }
                switch(poseIndex)
                {
                case 0:
                    g.drawImage(charImages[33], x1, y1, 0);
                    break;

                case 1:
                    g.drawImage(charImages[34], x1, y1, 0);
                    break;

                case 2:
                    g.drawImage(charImages[35], x1, y1, 0);
                    break;

                case 3:
                    g.drawImage(charImages[36], x1, y1, 0);
                    break;

                case 4:
                    g.drawImage(charImages[37], x1, y1, 0);
                    break;

                case 5:
                case 10:
                    g.drawImage(charImages[38], x1, y1, 0);
                    break;

                case 8:
                case 13:
                    g.drawImage(charImages[39], x1, y1, 0);
                    break;

                case 9:
                case 14:
                    g.drawImage(charImages[40], x1, y1, 0);
                    break;

                case 15:
                    g.drawImage(charImages[31], x1, y1, 0);
                    break;

                case 16:
                    g.drawImage(charImages[32], x1, y1, 0);
                    break;

                case 17:
                    g.drawImage(charImages[41], x1, y1, 0);
                    break;

                default:
                    break;
                }
            }
        }
    }

    private void drawEffect(int x, int y, int type, Graphics graphics)
    {
        int x1 = x + offsetX;
        int y1 = y + offsetY;
        switch(type)
        {
        case 0:
            graphics.drawImage(charImages[25], x1, y1, 0);
            break;

        case 1:
            graphics.drawImage(charImages[24], x1, y1, 0);
            break;

        case 2:
            graphics.drawImage(charImages[24], x1, y1, 0);
            break;

        case 5:
            graphics.drawImage(charImages[43], x1, y1, 0);
            break;

        default:
            break;
        }
    }

    /**
     * Derives a hit box from the sprite row. Facing left the front edge is the left one, x -
     * column 0; facing right it is x + column 0. top = y - column 1 + 1, so the foot row counts:
     * frame 0 (18) with feet at 125 gives top 108. hitHeight and the enemy height arrays receive
     * column 1, the vertical extent, and the width fields receive column 2. The head checks in
     * update rely on the height.
     */
    private void updateHitbox(int groupIndex, int entityIndex, int x, int y, int poseIndex, int direction)
    {
        if(groupIndex == 0)
        {
            if(direction == 3)
            {
                hitLeft = x - spriteTable[groupIndex][poseIndex][0];
                hitRight = hitLeft + spriteTable[groupIndex][poseIndex][2] - 1;
            } else
            {
                hitRight = x + spriteTable[groupIndex][poseIndex][0];
                hitLeft = hitRight - spriteTable[groupIndex][poseIndex][2] + 1;
            }
            hitTop = y - spriteTable[groupIndex][poseIndex][1] + 1;
            hitWidth = spriteTable[groupIndex][poseIndex][2];
            hitHeight = spriteTable[groupIndex][poseIndex][1];
        } else
        {
            if(direction == 3)
            {
                enemyLeft[entityIndex] = x - spriteTable[groupIndex][poseIndex][0];
                enemyRight[entityIndex] = enemyLeft[entityIndex] + spriteTable[groupIndex][poseIndex][2] - 1;
            } else
            {
                enemyRight[entityIndex] = x + spriteTable[groupIndex][poseIndex][0];
                enemyLeft[entityIndex] = enemyRight[entityIndex] - spriteTable[groupIndex][poseIndex][2] + 1;
            }
            enemyTop[entityIndex] = y - spriteTable[groupIndex][poseIndex][1] + 1;
            enemyWidth[entityIndex] = spriteTable[groupIndex][poseIndex][2];
            enemyHeight[entityIndex] = spriteTable[groupIndex][poseIndex][1];
        }
    }

    private static int findLanding(int startX, int y, int facing)
    {
        int row = (y - 0) / 32;
        int result;
        if(facing == 3)
        {
            result = 4 + (screenWidth - 120) / 2 - 2;
            for(int slot = 6; slot >= 0; slot--)
                if(map[row][slot] == 3 && 4 + (screenWidth - 120) / 2 + 16 * slot + 14 - 2 <= startX)
                {
                    result = 4 + (screenWidth - 120) / 2 + 16 * slot + 14 - 2;
                    break;
                }

            if(0 + 32 * row + 28 <= y && y <= 0 + 32 * row + 30)
                for(int slot = 6; slot >= 0; slot--)
                    if(map[row][slot] != 4 && 4 + (screenWidth - 120) / 2 + 16 * (slot + 1) - 1 <= startX)
                    {
                        result = 4 + (screenWidth - 120) / 2 + 16 * (slot + 1) - 1;
                        break;
                    }

        } else
        {
            result = 115 + (screenWidth - 120) / 2 + 2;
            for(int slot = 0; slot < 7; slot++)
                if(map[(y - 0) / 32][slot] == 3 && startX <= 4 + (screenWidth - 120) / 2 + 16 * slot + 1 + 2)
                {
                    result = 4 + (screenWidth - 120) / 2 + 16 * slot + 1 + 2;
                    break;
                }

            if(0 + 32 * row + 28 <= y && y <= 0 + 32 * row + 30)
                for(int slot = 0; slot < 7; slot++)
                    if(map[row][slot] != 4 && startX <= 4 + (screenWidth - 120) / 2 + 16 * slot)
                    {
                        result = 4 + (screenWidth - 120) / 2 + 16 * slot;
                        break;
                    }

        }
        return result;
    }

    /**
     * Nearest door object still hanging (doorState 0) ahead of the throw, whose top 6 pixels span
     * y. Its edge x goes to docTarget and its index to docTargetDoor; docTarget 0 means there is
     * none.
     */
    private static void findCollectTarget(int startX, int y, int facing, int shotIdx)
    {
        docTarget[shotIdx] = 0;
        if(facing == 3)
        {
            int nearestX = 4 + (screenWidth - 120) / 2;
            for(int door = 0; door < doorCount; door++)
                if(doorState[door] == 0 && doorStartY[door] <= y && y < doorStartY[door] + 6 && doorX[door] + 4 - 1 <= startX && nearestX < doorX[door] + 4 - 1)
                {
                    docTarget[shotIdx] = nearestX = doorX[door] + 4 - 1;
                    docTargetDoor[shotIdx] = door;
                }

        } else
        {
            int nearestX = 115 + (screenWidth - 120) / 2;
            for(int door = 0; door < doorCount; door++)
                if(doorState[door] == 0 && doorStartY[door] <= y && y < doorStartY[door] + 6 && startX <= doorX[door] + 4 && doorX[door] + 4 < nearestX)
                {
                    docTarget[shotIdx] = nearestX = doorX[door] + 4;
                    docTargetDoor[shotIdx] = door;
                }

        }
    }

    private static void chooseAction(int entityIndex)
    {
        int probabilities[][][] = {
            {
                {40, 60, 60, 100, 100, 100, 100, 100, 100, 50}, {40, 80, 80, 100, 100, 100, 100, 100, 100, 40}
            }, {
                {30, 60, 60, 100, 100, 100, 70, 100, 100, 60}, {40, 80, 80, 100, 100, 100, 100, 100, 100, 40}
            }, {
                {30, 40, 50, 70, 100, 100, 60, 100, 100, 70}, {40, 80, 80, 100, 100, 100, 100, 100, 100, 40}
            }, {
                {20, 40, 50, 60, 90, 100, 50, 80, 100, 100}, {40, 80, 80, 100, 100, 100, 100, 100, 100, 40}
            }, {
                {10, 30, 40, 50, 80, 100, 40, 70, 100, 100}, {40, 80, 80, 100, 100, 100, 100, 100, 100, 40}
            }
        };
        if(enemyNewState[entityIndex] == 2)
        {
            enemyAction[entityIndex] = 1;
        } else
        if(enemyNewState[entityIndex] == 3)
        {
            enemyAction[entityIndex] = 0;
            enemyPose[entityIndex] = 0;
            rollValue = (rng.nextInt() >>> 1) % 100;
            if(rollValue < 50)
                enemyFacing[entityIndex] = 4;
            else
                enemyFacing[entityIndex] = 3;
        } else
        {
            rollValue = (rng.nextInt() >>> 1) % 100;
            if(rollValue < probabilities[enemyLevel[entityIndex]][enemyNewState[entityIndex]][0])
                enemyAction[entityIndex] = 0;
            else if(rollValue < probabilities[enemyLevel[entityIndex]][enemyNewState[entityIndex]][1])
                enemyAction[entityIndex] = 1;
            else if(rollValue < probabilities[enemyLevel[entityIndex]][enemyNewState[entityIndex]][2])
                enemyAction[entityIndex] = 2;
            else if(rollValue < probabilities[enemyLevel[entityIndex]][enemyNewState[entityIndex]][3])
                enemyAction[entityIndex] = 3;
            else if(rollValue < probabilities[enemyLevel[entityIndex]][enemyNewState[entityIndex]][4])
                enemyAction[entityIndex] = 4;
            else if(rollValue < probabilities[enemyLevel[entityIndex]][enemyNewState[entityIndex]][5])
                enemyAction[entityIndex] = 5;
            if(enemyAction[entityIndex] != 1)
            {
                if(enemyAction[entityIndex] != 2)
                {
                    rollValue = (rng.nextInt() >>> 1) % 100;
                    if(rollValue < probabilities[enemyLevel[entityIndex]][enemyNewState[entityIndex]][6])
                        enemyPose[entityIndex] = 0;
                    else if(rollValue < probabilities[enemyLevel[entityIndex]][enemyNewState[entityIndex]][7])
                        enemyPose[entityIndex] = 3;
                    else if(rollValue < probabilities[enemyLevel[entityIndex]][enemyNewState[entityIndex]][8])
                        enemyPose[entityIndex] = 4;
                }
                rollValue = (rng.nextInt() >>> 1) % 100;
                if(alarm == 0)
                {
                    if(rollValue < probabilities[enemyLevel[entityIndex]][enemyNewState[entityIndex]][9])
                    {
                        if(enemyX[entityIndex] < playerX)
                            enemyFacing[entityIndex] = 4;
                        else
                            enemyFacing[entityIndex] = 3;
                    } else
                    if(enemyX[entityIndex] < playerX)
                        enemyFacing[entityIndex] = 3;
                    else
                        enemyFacing[entityIndex] = 4;
                } else
                if(rollValue < 50)
                    enemyFacing[entityIndex] = 4;
                else
                    enemyFacing[entityIndex] = 3;
            }
        }
    }

    /**
     * Presses are recorded only in state 2, and after game over any press exits. Opposite
     * directions clear each other, so only the last one pressed is held.
     */
    public final void keyPressed(int keyCode)
    {
        if(running)
        {
            if(exiting)
            {
                exitGame();
                return;
            }
            if(state == 2)
            {
                switch(keyCode)
                {
                case -5:
                case KEY_NUM5:
                    keys |= 0x20;
                    break;

                case FullCanvas.KEY_RIGHT_ARROW:
                case 5:
                case KEY_NUM6:
                    keys |= 0x40;
                    keys &= ~0x10;
                    break;

                case FullCanvas.KEY_LEFT_ARROW:
                case 2:
                case KEY_NUM4:
                    keys |= 0x10;
                    keys &= ~0x40;
                    break;

                case FullCanvas.KEY_DOWN_ARROW:
                case 6:
                case KEY_NUM8:
                    keys |= 0x100;
                    keys &= ~4;
                    break;

                case FullCanvas.KEY_UP_ARROW:
                case 1:
                case KEY_NUM2:
                    keys |= 4;
                    keys &= ~0x100;
                    break;

                case 8:
                    keys |= 0x400;
                    break;

                case KEY_POUND:
                    keys |= 0x1000;
                    break;

                case KEY_STAR:
                    keys |= 0x800;
                    break;

                case KEY_NUM0:
                    keys |= 1;
                    break;

                case KEY_NUM1:
                    keys |= 2;
                    break;

                case KEY_NUM3:
                    keys |= 8;
                    break;

                case KEY_NUM7:
                    keys |= 0x80;
                    break;

                case KEY_NUM9:
                    keys |= 0x200;
                    break;

                default:
                    break;
                }
            }
        }
    }

    public final void keyReleased(int keyCode)
    {
        switch(keyCode)
        {
        case -5:
        case KEY_NUM5:
            keys &= ~0x20;
            break;

        case FullCanvas.KEY_RIGHT_ARROW:
        case 5:
        case KEY_NUM6:
            keys &= ~0x40;
            break;

        case FullCanvas.KEY_LEFT_ARROW:
        case 2:
        case KEY_NUM4:
            keys &= ~0x10;
            break;

        case FullCanvas.KEY_DOWN_ARROW:
        case 6:
        case KEY_NUM8:
            keys &= ~0x100;
            break;

        case FullCanvas.KEY_UP_ARROW:
        case 1:
        case KEY_NUM2:
            keys &= ~4;
            break;

        case 8:
            keys &= ~0x400;
            break;

        case KEY_POUND:
            keys &= ~0x1000;
            break;

        case KEY_STAR:
            keys &= ~0x800;
            break;

        case KEY_NUM0:
            keys &= ~1;
            break;

        case KEY_NUM1:
            keys &= ~2;
            break;

        case KEY_NUM3:
            keys &= ~8;
            break;

        case KEY_NUM7:
            keys &= ~0x80;
            break;

        case KEY_NUM9:
            keys &= ~0x200;
            break;

        default:
            break;
        }
    }

    private void loadMap(int missionNumber)
    {
        byte dataAll[] = null;
        InputStream dataStream = null;
        DataInputStream dataInputStream = null;
        System.gc();
        try
        {
            dataStream = game.getClass().getResourceAsStream(String.valueOf(String.valueOf(new StringBuffer("/dat/map").append(Integer.toString(missionNumber)).append(".dat"))));
            dataInputStream = new DataInputStream(dataStream);
            StringBuffer stringBuffer = new StringBuffer();
            int value;
            while((value = dataInputStream.read()) != -1)
                stringBuffer.append((char)value);
            dataAll = stringBuffer.toString().getBytes();
        }
        catch(Exception exception)
        {
        }
        finally
        {
            try
            {
                if(dataInputStream != null)
                    dataInputStream.close();
            }
            catch(Exception e) { }
        }
        map = new byte[30][7];
        floorSlots = new int[7];
        documentsLeft = 0;
        selectedSlot = 0;
        effectStep = 0;
        int pos = 0;
        for(int row = 0; row < 30; row++)
        {
            for(int col = 0; col < 7; col++)
                map[row][col] = dataAll[pos++];
        }

        // Each group puts one document at a random candidate position
        int placedInGroup = 0;
        byte groupCount = dataAll[pos++];
        for(int group = 0; group < groupCount; group++)
        {
            byte candidateCount = dataAll[pos++];
            int candidates[][] = new int[candidateCount][2];
            for(int c = 0; c < candidateCount; c++)
            {
                candidates[c][0] = dataAll[pos++];
                candidates[c][1] = dataAll[pos++];
            }
            rollValue = (rng.nextInt() >>> 1) % candidateCount;
            map[candidates[rollValue][0]][candidates[rollValue][1]] = 2;
        }

        // These groups place two documents each
        byte pairGroupCount = dataAll[pos++];
        int group = 0;
        while(group < pairGroupCount)
        {
            byte candidateCount = dataAll[pos++];
            int positions[][] = new int[candidateCount][2];
            for(int c = 0; c < candidateCount; c++)
            {
                positions[c][0] = dataAll[pos++];
                positions[c][1] = dataAll[pos++];
            }
            placedInGroup = 0;
            while(true)
            {
                rollValue = (rng.nextInt() >>> 1) % candidateCount;
                if(map[positions[rollValue][0]][positions[rollValue][1]] != 2)
                {
                    map[positions[rollValue][0]][positions[rollValue][1]] = 2;
                    if(++placedInGroup == 2)
                    {
                        group++;
                        break;
                    }
                }
            }
        }

        for(int row = 0; row < 30; row++)
        {
            for(int col = 0; col < 7; col++)
                if(map[row][col] == 2)
                    documentsLeft++;
        }

        documentX = new int[documentsLeft];
        documentY = new int[documentsLeft];
        int docIndex = 0;
        for(int row = 0; row < 30; row++)
        {
            for(int col = 0; col < 7; col++)
                if(map[row][col] == 2 && docIndex < documentsLeft)
                {
                    documentX[docIndex] = 4 + (screenWidth - 120) / 2 + 16 * col;
                    documentY[docIndex] = 0 + 32 * row;
                    docIndex++;
                }
        }

        elevatorCount = dataAll[pos++];
        elevatorX = new int[elevatorCount];
        elevatorY = new int[elevatorCount];
        prevElevatorY = new int[elevatorCount];
        elevatorTopY = new int[elevatorCount];
        elevatorBottomY = new int[elevatorCount];
        elevatorDir = new int[elevatorCount];
        elevatorState = new int[elevatorCount];
        elevatorTimer = new int[elevatorCount];
        elevatorStopped = new int[elevatorCount];
        for(int i = 0; i < elevatorCount; i++)
        {
            elevatorX[i] = 4 + (screenWidth - 120) / 2 + 16 * dataAll[pos++];
            elevatorY[i] = 0 + 32 * dataAll[pos++] - 5;
            elevatorTopY[i] = 0 + 32 * dataAll[pos++] - 5;
            elevatorBottomY[i] = 0 + 32 * dataAll[pos++] - 5;
            if(dataAll[pos] == 0)
            {
                // The elevator the player arrives with
                elevatorY[i] = -27;
                elevatorDir[i] = 2;
                playerElevator = i;
                pos++;
            } else
            {
                elevatorDir[i] = dataAll[pos++];
            }
            elevatorTimer[i] = 0;
            elevatorState[i] = 0;
            elevatorStopped[i] = 0;
        }

        byte exitCount = dataAll[pos++];
        int exits[] = new int[exitCount];
        for(int i = 0; i < exitCount; i++)
            exits[i] = dataAll[pos++];

        rollValue = (rng.nextInt() >>> 1) % exitCount;
        elevatorBottomY[exits[rollValue]] = 955;
        map[29][(elevatorX[exits[rollValue]] - (4 + (screenWidth - 120) / 2)) / 16] = 4;
        goalX = elevatorX[exits[rollValue]];
        goalY = 960;
        byte mapEnemyCount = dataAll[pos++];
        if(campaignCount != 0)
            enemyCount = 3;
        else
            enemyCount = mapEnemyCount;
        enemyX = new int[enemyCount];
        enemyY = new int[enemyCount];
        enemyPose = new int[enemyCount];
        enemyRight = new int[enemyCount];
        enemyLeft = new int[enemyCount];
        enemyTop = new int[enemyCount];
        enemyWidth = new int[enemyCount];
        enemyHeight = new int[enemyCount];
        enemyStandingOn = new int[enemyCount];
        enemyFloor = new int[enemyCount];
        enemyPrevX = new int[enemyCount];
        enemyPrevStandingOn = new int[enemyCount];
        enemyPrevFloor = new int[enemyCount];
        enemyCounter = new int[enemyCount];
        enemyRightLimit = new int[enemyCount];
        enemyLeftLimit = new int[enemyCount];
        enemyMode = new int[enemyCount];
        enemyTimer = new int[enemyCount];
        enemyDelay = new int[enemyCount];
        enemyDoorX = new int[enemyCount];
        enemyDoorY = new int[enemyCount];
        enemyActionStep = new int[enemyCount];
        enemyFloorIndex = new int[enemyCount];
        enemyLevel = new int[enemyCount];
        enemyAnimState = new int[enemyCount];
        enemyAction = new int[enemyCount];
        enemyProfile = new int[enemyCount];
        enemyFacing = new int[enemyCount];
        enemyNewState = new int[enemyCount];
        enemyOldState = new int[enemyCount];
        enemyElevator = new int[enemyCount];
        enemyPrevElevator = new int[enemyCount];
        shotX = new int[enemyCount][3];
        shotStartX = new int[enemyCount][3];
        shotY = new int[enemyCount][3];
        shotState = new int[enemyCount][3];
        shotFacing = new int[enemyCount][3];
        shotEnd = new int[enemyCount][3];
        for(int i = 0; i < enemyCount; i++)
        {
            enemyPrevX[i] = enemyX[i] = 64;
            enemyY[i] = 20;
            enemyPose[i] = 0;
            enemyFacing[i] = 3;
            enemyRight[i] = 0;
            enemyLeft[i] = 0;
            enemyTop[i] = 0;
            enemyWidth[i] = 0;
            enemyHeight[i] = 0;
            enemyPrevStandingOn[i] = enemyStandingOn[i] = 0;
            enemyPrevElevator[i] = enemyElevator[i] = 0;
            enemyPrevFloor[i] = enemyFloor[i] = -1;
            enemyOldState[i] = enemyNewState[i] = -1;
            enemyCounter[i] = 0;
            enemyRightLimit[i] = 0;
            enemyLeftLimit[i] = 0;
            enemyMode[i] = 0;
            enemyTimer[i] = 0;
            enemyDoorX[i] = 0;
            enemyDoorY[i] = 0;
            enemyActionStep[i] = 0;
            enemyAction[i] = 0;
            enemyAnimState[i] = 0;
            enemyFloorIndex[i] = 0;
            enemyLevel[i] = 0;
            for(int j = 0; j < 3; j++)
            {
                shotX[i][j] = 0;
                shotStartX[i][j] = 0;
                shotY[i][j] = 0;
                shotState[i][j] = 0;
                shotFacing[i][j] = 0;
                shotEnd[i][j] = 0;
            }

            if(campaignCount != 0)
                enemyProfile[i] = 2;
            else
                enemyProfile[i] = dataAll[pos++];
            enemyDelay[i] = enemyTiming[enemyProfile[i]][0] + 5 * i;
        }

        if(campaignCount != 0)
            pos += mapEnemyCount;
        doorCount = dataAll[pos++];
        doorX = new int[doorCount];
        doorStartY = new int[doorCount];
        doorPrevY = new int[doorCount];
        doorY = new int[doorCount];
        doorState = new int[doorCount];
        doorTimer = new int[doorCount];
        for(int i = 0; i < doorCount; i++)
        {
            doorY[i] = doorPrevY[i] = doorStartY[i] = 0 + 32 * dataAll[pos++];
            doorX[i] = 6 + (screenWidth - 120) / 2 + 16 * dataAll[pos++] + 12;
            doorState[i] = 0;
            doorTimer[i] = 0;
        }

        rowOffset = new byte[30];
        for(int i = 0; i < 30; i++)
            rowOffset[i] = 0;

        byte markedRows = dataAll[pos++];
        for(int i = 0; i < markedRows; i++)
            rowOffset[dataAll[pos++]] = 13;

        standingOn = 2;
        standElevator = playerElevator;
        playerX = elevatorX[standElevator] + 8;
        playerY = elevatorY[standElevator] + 34;
        playerFrame = 0;
        playerDir = 4;
        currentFloor = 30;
        hitTop = 0;
        jumpStep = 0;
        jumpDir = 0;
        playerState = 2;
        throwCount = 0;
        actionTimer = 0;
        throwRow = new int[3];
        docPosX = new int[3];
        docStartX = new int[3];
        docState = new int[3];
        docDir = new int[3];
        docLanding = new int[3];
        docTarget = new int[3];
        docTargetDoor = new int[3];
        for(int i = 0; i < 3; i++)
        {
            docPosX[i] = 0;
            docStartX[i] = 0;
            throwRow[i] = 0;
            docState[i] = 0;
            docDir[i] = 0;
            docLanding[i] = 0;
            docTarget[i] = 0;
            docTargetDoor[i] = 0;
        }
        cameraTarget = 0;
        cameraY = 0;
        cabRange = 0;
        playSound(EVENT_PLAY_START);
        System.gc();
        state = 3;
    }

    private void restartMission()
    {
        System.gc();
        if(state != 2)
        {
            int col = 0;
            int row = currentFloor / 5 * 5;
            for(int k = 0; k < 7; k++)
                if(map[row][k] == 0 || map[row][k] == 1 || map[row][k] == 2)
                {
                    col = k;
                    break;
                }

            playerX = 4 + (screenWidth - 120) / 2 + 16 * col + 7;
            playerY = 0 + 32 * row + 29;
            playerFrame = 0;
            playerDir = 4;
            currentFloor = 30;
            jumpStep = 0;
            jumpDir = 0;
            playerState = 2;
            throwCount = 0;
            actionTimer = 0;
            for(int k = 0; k < 3; k++)
            {
                docPosX[k] = 0;
                docStartX[k] = 0;
                throwRow[k] = 0;
                docState[k] = 0;
                docDir[k] = 0;
                docLanding[k] = 0;
                docTarget[k] = 0;
                docTargetDoor[k] = 0;
            }

            for(int k = 0; k < enemyCount; k++)
            {
                enemyPrevX[k] = enemyX[k] = 60;
                enemyY[k] = 20;
                enemyPose[k] = 0;
                enemyFacing[k] = 3;
                enemyRight[k] = 0;
                enemyLeft[k] = 0;
                enemyTop[k] = 0;
                enemyWidth[k] = 0;
                enemyHeight[k] = 0;
                enemyPrevStandingOn[k] = enemyStandingOn[k] = 0;
                enemyPrevElevator[k] = enemyElevator[k] = 0;
                enemyPrevFloor[k] = enemyFloor[k] = -1;
                enemyOldState[k] = enemyNewState[k] = -1;
                enemyCounter[k] = 0;
                enemyRightLimit[k] = 0;
                enemyLeftLimit[k] = 0;
                enemyMode[k] = 0;
                enemyTimer[k] = 0;
                enemyDoorX[k] = 0;
                enemyDoorY[k] = 0;
                enemyActionStep[k] = 0;
                enemyAction[k] = 0;
                enemyAnimState[k] = 0;
                enemyFloorIndex[k] = 0;
                enemyLevel[k] = 0;
                for(int j = 0; j < 3; j++)
                {
                    shotX[k][j] = 0;
                    shotStartX[k][j] = 0;
                    shotY[k][j] = 0;
                    shotState[k][j] = 0;
                    shotFacing[k][j] = 0;
                    shotEnd[k][j] = 0;
                }

            }

            alarm = 0;
            cameraTarget = playerY - 62;
            state = 2;
            playSound(EVENT_PLAY_START);
            soundQueued = false;
            return;
        }
        stopSound(1);
        state = 4;
        lives--;
        frameCounter = 0;
        if(lives > 0)
        {
            endState = 0;
        } else
        {
            markGameOver();
            endState = 1;
        }
    }

    private void markGameOver()
    {
        exiting = true;
        saveProgress();
    }

    private void saveProgress()
    {
        if(mission > game.getMissionProgress())
        {
            game.setMissionProgress(mission);
        }

        if(score > game.getHighScore())
        {
            game.setHighScore(score);
        }
    }

    public final void run()
    {
        try
        {
            while(running)
            {
                update();
                if(running)
                {
                    repaint();
                }
                try
                {
                    if(state == 2)
                        Thread.sleep(200L);
                    else if(state == 6)
                        Thread.sleep(200L);
                    else if(state == 7)
                        Thread.sleep(100L);
                    else
                        Thread.sleep(200L);
                }
                catch(InterruptedException interruptedexception) { }
            }
        } catch(Exception exception)
        {
        }
    }

    private void startNewGame()
    {
        System.gc();
        score = 0;
        lives = 3;
        frameCounter = 0;
        hudMode = 2;
        state = 1;
    }

    private void stopSound(int type)
    {
        switch(type)
        {
        case 1:
            if(soundEnabled) {
                sounds.stopSound1();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Sounds play only when enabled. EVENT_DEATH and EVENT_COMPLETE_LEAVE also vibrate when effects
     * are enabled, and vibration failures are ignored. EVENT_ENTRY plays only during the entry
     * sequence.
     */
    private void playSound(int soundType)
    {
        switch(soundType)
        {
        case EVENT_PLAY_START:
            // no sound is played for this event
            break;

        case EVENT_ENTRY:
            if(soundEnabled && state == 6)
            {
                sounds.playSound2();
            }
            break;

        case EVENT_THROW:
            if(soundEnabled)
            {
                sounds.playSound3();
            }
            break;

        case EVENT_DOOR_ENTER:
            if(soundEnabled)
            {
                sounds.playSound4();
            }
            break;

        case EVENT_DOOR_LEAVE:
            if(soundEnabled)
            {
                sounds.playSound5();
            }
            break;

        case EVENT_DEATH:
            if(soundEnabled)
            {
                sounds.playSound6();
            }
            if(effectsEnabled)
            {
                try
                {
                    sounds.vibrateShort();
                }catch(Exception e){}
            }
            break;

        case EVENT_DOOR_OBJECT_FALL:
            if(soundEnabled)
            {
                sounds.playSound7();
            }
            break;

        case EVENT_COMPLETE_LEAVE:
            if(soundEnabled)
            {
                sounds.playSound8();
            }
            if(effectsEnabled)
            {
                try
                {
                    sounds.vibrateLong();
                }catch(Exception e){}
            }
            break;

        case EVENT_COMPLETE_BONUS:
            if(soundEnabled)
            {
                sounds.playSound9();
            }
            break;

        default:
            break;
        }
    }

    public final void setSoundEnabled(boolean enabled)
    {
        soundEnabled = enabled;
    }

    public final void setEffectsEnabled(boolean enabled)
    {
        effectsEnabled = enabled;
    }

    private void startThread()
    {
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final void startMission(int mission)
    {
        CanGame.mission = mission;
        startNewGame();
        startThread();
    }

    /**
     * Starts a new game thread. EVENT_PLAY_START is sent again in play states, except in state 2
     * when soundQueued is set.
     */
    public final void resume()
    {
        startThread();
        sounds.enableSounds();
        if(state == 2 && !soundQueued || state == 3 || state == 5 || state == 8)
        {
            playSound(EVENT_PLAY_START);
        }
    }

    private void pauseGame()
    {
        if(running)
        {
            running = false;
        }
        game.showResultLogo();
    }

    private void exitGame()
    {
        if(running)
        {
            running = false;
        }
        sounds.stopAll();
        game.returnToLogo();
    }

    public final void stopGame(boolean tryAgain)
    {
        if(running)
        {
            running = false;
        }
        saveProgress();
    }

    protected final void hideNotify()
    {
        try{
            if(running)
            {
                pauseGame();
            }
        }catch(Exception e){}
    }

    protected final void showNotify()
    {
    }

    public final void release()
    {
        sounds = null;
        doorImages = null;
        charImages = null;
        System.gc();
    }

    public final void commandAction(Command c, Displayable d)
    {
        if(c == pauseCommand) {
            pauseGame();
            return;
        }
    }
}
