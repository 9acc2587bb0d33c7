/*
 * Runs the application lifecycle and screen navigation. The constructor shows an animated splash,
 * decodes two packed image sets and loads persisted settings; after that, the menu screens call
 * back into the show, back and start methods to change what Display shows. Menu screens are built
 * fresh on each visit and their fields set to null on return, while the game canvas is released
 * and rebuilt whenever a new game or mission begins. The settings setters write through to the
 * record store at once. Shared commands and labels are public constants, so every screen compares
 * against the same objects.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class ElevatorAction extends MIDlet
{
    /**
     * Screens test incoming commands against these shared instances with ==, so each must remain a
     * single object.
     */
    public static final Command backCommand = new Command("Back", Command.BACK, 0);
    public static final Command changeCommand = new Command("Change", Command.OK, 0);
    public static final Command startCommand = new Command("Start", Command.OK, 0);
    public static final String missionSelectText = "Mission select";
    public static final String missionPrefix = "Mission ";
    public static final String gameTitle = "Elevator action";
    /**
     * In MIDP a lower priority value marks a more important command; Mission select and Settings
     * both use 3.
     */
    public static final Command continueCommand = new Command("Continue", Command.OK, 1);
    public static final Command newGameCommand = new Command("New game", Command.OK, 2);
    public static final Command missionSelectCommand = new Command("Mission select", Command.OK, 3);
    public static final Command settingsCommand = new Command("Settings", Command.OK, 3);
    public static final Command instructionsCommand = new Command("Instructions", Command.OK, 4);
    public static final Command aboutCommand = new Command("About", Command.OK, 5);
    public static final Command exitCommand = new Command("Exit", Command.BACK, 1);
    public static final String highScorePrefix = "High-score ";
    /**
     * Passed to LogoScreen.updateCommands to pick its command set: modeNormal at start and after
     * returnToLogo, modeResult from showResultLogo.
     */
    public static final int modeNormal = 0;
    public static final int modeResult = 1;
    public static final String aboutLabel = "About";
    public static final String aboutText = "Elevator action\nVersion 1.0\n\n(C) Bluefield Games";
    public static final String settingsLabel = "Settings";
    public static final String soundOnLabel = "Sound on";
    public static final String soundOffLabel = "Sound off";
    public static final String vibrationOnLabel = "Vibration on";
    public static final String vibrationOffLabel = "Vibration off";
    public static final String missionLabel = "Mission: ";
    public static final String scoreLabel = "Score: ";
    public static final String lifeLabel = "Life: ";
    public static final String retryLabel = "Retry";
    public static final String gameOverText = "Game over";
    public static final String missionCompletedText = "Mission completed.";
    public static final String bonusLabel = "Bonus: ";
    public static final String congratulationsText = "Congratulations!";
    public static final String allMissionText = "All mission";
    public static final String completedText = "completed!";
    public static final String endText = "The end.";
    public static final String documentsText = "Documents";
    public static final String notCollectedText = "not collected";
    public static final String pauseText = "Pause";
    /**
     * One static store holds settings, mission progress and the high score for the whole MIDlet.
     */
    private static final RMSStore settingsStore = new RMSStore("taito.ea");
    private static Display display;
    private static Thread gameThread = null;
    private SplashScreen splashScreen;
    private static CanGame gameCanvas;
    private AboutScreen aboutScreen;
    private InstructionsScreen instructionsScreen;
    private SettingsScreen settingsScreen;
    private LogoScreen logoScreen;
    private SelectMissonScreen missionSelectScreen;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    private List missionList = null;
    private static Image[] doorImages;
    private static Image[] charImages;
    
    public ElevatorAction()
    {
        // The display is fetched first, and the splash is made current and animated before the
        // slow image decoding, so something is on screen during it.
        display = Display.getDisplay( this );
        
        splashScreen = new SplashScreen( this );
        
        display.setCurrent( splashScreen );
        splashScreen.startAnimation();
        
        // Failures are swallowed here; loadImages also catches its own errors and returns an array
        // that may hold null slots, so later screens can meet null images.
        try
        {   
            doorImages = loadImages( 35, "/dat/img_door.dat" );
            System.gc();
            
            charImages = loadImages( 45, "/dat/img_char.dat" );
            System.gc();
        } catch ( Exception e )
        {
        }             
        
        // A nonzero result from loadSettings counts as failure; the store is then deleted and
        // reset, so the two flags below read default values.
        if ( settingsStore.loadSettings() != 0 )
        {
            settingsStore.deleteStore();
            settingsStore.resetSettings();
        }
        
        // Copied once at startup; only sound has a setter, so vibrationEnabled keeps its loaded
        // value for the life of the MIDlet.
        soundEnabled = settingsStore.isSoundOn();
        vibrationEnabled = settingsStore.isVibrationOn();
    }

    protected final void startApp() { }
    protected final void pauseApp() {  }
    /**
     * Only the game canvas needs stopping; the unconditional flag is passed straight through to
     * it.
     */
    protected final void destroyApp( boolean unc )
    { 
        if ( gameCanvas != null )
        {
            gameCanvas.stopGame( unc );
        }
    }   
    
    /**
     * Expects splashScreen to still be set; it is released and nulled only after the logo screen
     * is already current.
     */
    public final void showLogo()
    {
        logoScreen = new LogoScreen( this );
        logoScreen.updateCommands( modeNormal );
        
        display.setCurrent( logoScreen );
        
        splashScreen.release();
        splashScreen = null;
    }
    
    public final void startGame()
    { 
        // Resumes the canvas left by an earlier newGame or startMission; if none exists, the first
        // call throws and the catch leaves the current screen unchanged.
        try
        {
            gameCanvas.setSoundEnabled( soundEnabled );
            gameCanvas.setEffectsEnabled( vibrationEnabled );
            display.setCurrent( gameCanvas );
            gameCanvas.resume();            
            logoScreen = null;
           
        } catch ( Exception e) { }
    }
    
    public final void newGame()
    {
        // The old canvas is released before a new one is built, so both are not held at once; the
        // new canvas gets the current sound and vibration flags before it is shown and mission 1
        // begins.
        try
        { 
            if ( gameCanvas != null ) gameCanvas.release();
            gameCanvas = null;            
            gameCanvas = new CanGame( this, display, 128, 128 );
            gameCanvas.setSoundEnabled( soundEnabled );
            gameCanvas.setEffectsEnabled( vibrationEnabled );
            display.setCurrent( gameCanvas );
            gameCanvas.startMission( 1 );            
            logoScreen = null;
            
        } catch ( Exception e) { }
    }    
  
    /**
     * Each visit builds a new screen; the matching back method nulls the field again.
     */
    public final void showMissionSelect()
    {
        missionSelectScreen = new SelectMissonScreen(this);
        display.setCurrent(missionSelectScreen);
    }        
    
    public final void showSettings()
    {
        settingsScreen = new SettingsScreen(this);
        display.setCurrent( settingsScreen );
    }
    
    public final void showInstructions()
    {
        instructionsScreen = new InstructionsScreen( this );
        display.setCurrent( instructionsScreen );
    }        
    
    public final void showAbout()
    {
        aboutScreen = new AboutScreen( this );
        display.setCurrent( aboutScreen );
    }     
    
    /**
     * MIDP's notifyDestroyed does not call destroyApp itself, so destroyApp runs first to stop the
     * game.
     */
    public final void exitApp()
    {      
        destroyApp( true );
        notifyDestroyed();
    }
    
    /**
     * Unlike returnToLogo, this keeps gameCanvas and shows the logo menu in result mode.
     */
    public final void showResultLogo()
    {
        logoScreen = new LogoScreen( this );
        logoScreen.updateCommands( modeResult );
        
        display.setCurrent( logoScreen );
    }
    
    /**
     * Releases the game and replaces logoScreen with a fresh menu in normal mode.
     */
    public final void returnToLogo()
    {
        if ( gameCanvas != null ) gameCanvas.release();
        gameCanvas = null;
        
        logoScreen = new LogoScreen( this );
        logoScreen.updateCommands( modeNormal );
        
        display.setCurrent( logoScreen );
    }
    
    /**
     * Same sequence as newGame, but with a chosen mission and no catch, so any exception from
     * CanGame reaches the caller.
     */
    public final void startMission( int mission )
    {      
        if ( gameCanvas != null ) gameCanvas.release();
        gameCanvas = null;            
            
        gameCanvas =  new CanGame( this, display, 128, 128 );
        gameCanvas.setSoundEnabled( soundEnabled );
        gameCanvas.setEffectsEnabled( vibrationEnabled );
        
        display.setCurrent( gameCanvas );        
        gameCanvas.startMission( mission );
 
        missionSelectScreen = null;
    }     
    
    /**
     * Each back method shows whatever logoScreen references; startGame and newGame set that field
     * to null, so these expect the logo screen that opened the menu to still be held.
     */
    public final void backFromMissionSelect()
    {
        display.setCurrent( logoScreen );
        missionSelectScreen = null;
    }
    
    public final void backFromSettings()
    {
        display.setCurrent( logoScreen );
        settingsScreen = null;
    }
    
    public final void backFromInstructions()
    {
        display.setCurrent(logoScreen);
        instructionsScreen = null;
    }    
    
    public final void backFromAbout()
    {
        display.setCurrent(logoScreen);
        aboutScreen = null;
    }    

    /**
     * Hands out the shared static arrays themselves, not copies; slots may be null if loading
     * failed.
     */
    public final Image[] getDoorImages()
    {       
        return doorImages;
    }
    
     public final Image[] getCharImages()
    {       
        return charImages;
    }         
    
    /**
     * Writes through to the store on each call; a canvas picks up the new value the next time
     * startGame, newGame or startMission configures it.
     */
    public final void setSoundEnabled(boolean bValue)
    {
        soundEnabled = bValue;
        settingsStore.setSoundOn(soundEnabled);
        settingsStore.saveSettings();
    }
    
    public final boolean isSoundEnabled()
    {
        return soundEnabled;
    }
    
    /**
     * Returns the stored high score in points.
     */
    public final int getHighScore()
    {
        return settingsStore.getHighScore();
    }

    /**
     * Stores the value as given and saves at once; nothing here compares it with the current high
     * score.
     */
    public final void setHighScore(int iScore)
    {
        settingsStore.setHighScore(iScore);
        settingsStore.saveSettings();
    }
    
    public final int getMissionProgress()
    {
        return settingsStore.getProgress();
    }
    
    /**
     * Saves immediately, as the other setters do.
     */
    public final void setMissionProgress(int iMission)
    {
        settingsStore.setProgress(iMission);
        settingsStore.saveSettings();
    }           
    
    /**
     * Reads a packed file: an int count N, then N int byte lengths, then the N PNG blobs back to
     * back. For N = 2 with lengths 300 and 500, the header takes 12 bytes, the first image bytes
     * 12 to 311 and the second bytes 312 to 811. The result always has count slots, and any slot
     * not reached stays null.
     */
    public final Image[] loadImages(int count, String fileName)
    {
        Image imgs[]=new Image[count];
        InputStream is = null;

        try
        {
            // One buffer is reused for all blobs; a blob longer than 2400 bytes makes readFully
            // throw, which leaves that slot and all later slots null.
            byte data[] = new byte[2400];
            
            is = getClass().getResourceAsStream(fileName);
            DataInputStream  dis = new DataInputStream(is);

            // If pngCount exceeds count, the store into imgs throws once i reaches count; images
            // decoded before that point are kept.
            int pngCount = dis.readInt();
            int[] pngSize = new int[pngCount];

            for (int i = 0; i < pngCount; i++)
                pngSize[i] = dis.readInt();

            for (int i = 0; i < pngCount; i++)
            {
               dis.readFully(data, 0, pngSize[i]);
               // createImage decodes into a new image, so the shared buffer can be overwritten by
               // the next blob; the gc calls ask the VM to collect between decodes.
               imgs[i] = Image.createImage(data, 0, pngSize[i]);
               System.gc();
            }

            System.gc();

        } catch ( Exception e )
        {
            e.printStackTrace();; 
        } finally
        {
            // Closing in finally releases the resource stream even when decoding stops partway.
            try { if (is != null) is.close(); } catch ( Exception e ) { }
        }

        return imgs;
    }
}
