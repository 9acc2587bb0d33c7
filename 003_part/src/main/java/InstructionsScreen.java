/*
 * Draws a fourteen-page help screen on a canvas. Each paint clears to white, draws a titled
 * header, and then draws one page chosen by currentPage. Up and Down game actions move currentPage
 * within 1 to 14 and repaint. A background thread also calls repaint every 100 ms until running is
 * cleared. The Back command stops that thread and hands control to ElevatorAction; pictures come
 * from the shared door and character arrays plus two arrow images loaded at construction.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InstructionsScreen extends Canvas implements Runnable, CommandListener
{
    public static final int slot16 = 16;
    public static final int slot17 = 17;
    public static final int slot18 = 18;
    public static final int slot19 = 19;
    public static final int slot20 = 20;
    /**
     * Small monospace font; all row spacing comes from its height through nextLineY.
     */
    private static final Font font = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    /**
     * Layout uses these fixed sizes, not getWidth or getHeight, so all centering and image
     * placement assume a 176 by 208 area.
     */
    private int canvasWidth = 176;
    private int canvasHeight = 208;
    private Thread thread = null;
    private ElevatorAction elevatorAction;
    /**
     * A 1-based page number; keyPressed keeps it between 1 and 14, and paint draws only the header
     * for any other value.
     */
    private int currentPage = 1;
    private Image[] doorImages;
    private Image[] charImages;
    private Image upImage;
    private Image downImage;
    /**
     * Loop flag for run, cleared by stopThread.
     */
    private boolean running = true;

    public InstructionsScreen(ElevatorAction elevatorAction)
    {
        this.elevatorAction = elevatorAction;
        
        // Loading runs in order, so if the up arrow resource fails, the catch also skips the down
        // arrow and both stay null; the image arrays are shared references from ElevatorAction.
        try
        {
            doorImages = elevatorAction.getDoorImages();
            charImages = elevatorAction.getCharImages();
            upImage = Image.createImage("/up.png");
            downImage = Image.createImage("/dn.png");
        }
        catch(Exception e)
        {
        }
        
        addCommand(ElevatorAction.backCommand);
        setCommandListener(this);
        // The repaint thread starts as soon as the screen is built, before ElevatorAction makes it
        // current.
        startThread();
    }

    public final void startThread()
    {          
        // The null check stops a second call from starting another thread while one is still
        // referenced.
        if ( thread == null ) { thread = new Thread( this ); thread.start(); }
    }

    public final void paint(Graphics graphics)
    {        
        // The white fill clears the previous page, because every repaint redraws the whole screen.
        graphics.setColor( 0xff, 0xff, 0xff );
        graphics.setFont( font );
        graphics.fillRect( 0, 0, canvasWidth, canvasHeight );
        
        graphics.setColor( 0x00, 0x00, 0x00 );
        // Two rules at y 7 frame the title drawn at x 58; MIDP treats anchor 0 as TOP|LEFT.
        graphics.drawLine( 0, 7, 50, 7);
        graphics.drawLine( 120, 7, 172, 7 );      
	graphics.drawString("Instructions", 58, 2, 0x0);

	// Pages 2 to 4 share the General purpose heading and pages 5 to 12 the Building heading; page
	// 1, page 13 and page 14 have their own headings.
	switch (currentPage)
        {
	case 1:
		keyControlsPage( graphics );
		break;
	case 2:
		generalPurposePage( graphics );
		break;
	case 3:
		combatPage( graphics );
		break;
	case 4:
		paralysisPage( graphics );
		break;
	case 5:
		redDoorPage( graphics );
		break;
	case 6:
		documentsPage( graphics );
		break;
	case 7:
		blueDoorPage( graphics );
		break;
	case 8:
		gangstersPage( graphics );
		break;
	case 9:
		elevatorPage( graphics );
		break;
	case 10:
		elevatorControlPage( graphics );
		break;
	case 11:
		lightPage( graphics );
		break;
	case 12:
		blackoutPage( graphics );
		break;
	case 13:
		missionSelectPage( graphics );
		break;
	case 14:
		othersPage( graphics );
		break;
	default:
		break;
        }
    }

    public final void stopThread()
    {
        // Clearing running ends the loop after its current sleep; dropping the reference lets
        // startThread create a new thread object later.
        running = false;
        
        if ( thread != null )
        {
              thread = null;
        }
    }
    
    public final void refresh()
    {      
        repaint();
    }    
    
    /**
     * Repaints every 100 ms, about ten times a second, even without input. An interrupted sleep is
     * ignored, while any exception from refresh leaves the loop through the outer catch.
     */
    public final void run()
    {
        try
        {   
            while ( running )
            { 
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception ex) { }
                
               refresh();
            }
        }
        catch(Exception e) { }
    }
    
    public final void keyPressed( int key )
    {
        int gameKey = 0;

        try
        {
            // getGameAction throws for invalid key codes; the catch leaves gameKey at 0, which
            // matches no case, so the key is ignored.
            gameKey = getGameAction( key );
        }
        catch ( Exception e) { }

        switch ( gameKey )
        {
             case Canvas.UP: 
                 
                  // From page 1 this gives 0, which is clamped back to 1, so Up on the first page
                  // only repaints.
                  currentPage--;
                        
                  if (currentPage <= 0) currentPage = 1;
                  
                  repaint();
                  
                  break;
                  
             case Canvas.DOWN: 

                 // From page 14 this gives 15, which is clamped back to 14; the last page also
                 // leaves out the down arrow.
                 currentPage++;
                        
                 if  ( currentPage >= 14 ) currentPage = 14;                                
                 
                 repaint();
                                      
                 break;
        }
    }
    
    public final void keyReleased(int i)
    {
    }
    
    /**
     * Advances by the font height plus a 2-pixel gap; with a height of 12, y 15 becomes 29, then
     * 43, 57 and so on.
     */
    private int nextLineY(int y)
    {
        return y + font.getHeight() + 2;
    }

    public final void commandAction(Command cmd, Displayable disp)
    {
         // Repainting stops before the screen is switched away, so the thread does not keep
         // calling repaint on a hidden canvas.
         if (disp == this && cmd == ElevatorAction.backCommand)
        {
            stopThread();
            elevatorAction.backFromInstructions();
        }
    }
    
    /**
     * Body text starts at x 0. The heading is centered by subtracting half its string width from
     * 88, so a 72-pixel heading starts at x 52.
     */
    private void keyControlsPage(Graphics graphics)
    {
	int i = 0;
	int l = 15;

	graphics.drawString("Key controls", canvasWidth / 2 - font.stringWidth("Key controls") / 2, l, 0x0);
	int lineY = nextLineY(l);
	// Each row is a separate literal split by hand to fit the 176-pixel width; the code does no
	// wrapping.
	graphics.drawString("4,6: Move to the left or right.", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("2: Jump or enter the red room.", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("1,3: Jump to the left or right.", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("7, 8 & 9: Squat down or exit ", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("from the red door.", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("5: Shoot.", i, lineY, 0x0);
        
	// Arrows sit at x 86, with up at y 135 and down at y 140. The first
	// page has only the down arrow.
	graphics.drawImage( downImage, 86, 140, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Middle pages draw both arrows to show that paging works in both directions.
     */
    private void generalPurposePage(Graphics graphics)
    {
	int i = 0;
	int l = 15;

	graphics.drawString("General purpose", canvasWidth / 2 - font.stringWidth("General purpose") / 2, l, 0x0);
	int lineY = nextLineY(l);
	// Six body rows follow the heading; with a font height of 12 they sit at y 29 to 99.
	graphics.drawString("You are a spy whose mission is to", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("eliminate evil in the name of world", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("peace. Reclaim the secret", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("documents from the gangster's ", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("headquarters, and escape safely", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("from the basement.", i, lineY, 0x0);
        
	graphics.drawImage( upImage, 86, 135, Graphics.TOP | Graphics.LEFT);
	graphics.drawImage( downImage, 86, 140, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Second page under the General purpose heading; only the four body rows differ from page 2.
     */
    private void combatPage(Graphics graphics)
    {
	int i = 0;
	int l = 15;

	graphics.drawString("General purpose", canvasWidth / 2 - font.stringWidth("General purpose") / 2, l, 0x0);
	int lineY = nextLineY(l);
	graphics.drawString("You can defeat the gangsters by ", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("shooting and kicking them. Jump", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("near the gangsters in order to", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("kick them.", i, lineY, 0x0);
        
	graphics.drawImage( upImage, 86, 135, Graphics.TOP | Graphics.LEFT);
	graphics.drawImage( downImage, 86, 140, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Third and last General purpose page, with five body rows.
     */
    private void paralysisPage(Graphics graphics)
    {
	int i = 0;
	int l = 15;

	graphics.drawString("General purpose", canvasWidth / 2 - font.stringWidth("General purpose") / 2, l, 0x0);
	int lineY = nextLineY(l);
	graphics.drawString("You will be paralyzed if you are", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("shot, fall from high floors or are", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("smashed by an elevator. When", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("you get paralyzed 3 times, the", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("game is over.", i, lineY, 0x0);
        
	graphics.drawImage( upImage, 86, 135, Graphics.TOP | Graphics.LEFT);
	graphics.drawImage( downImage, 86, 140, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Picture pages place a second heading one font height plus 10 pixels below the first, rather
     * than using the 2-pixel gap from nextLineY.
     */
    private void redDoorPage(Graphics graphics)
    {
	int i = 0;
	int l = 15;

	graphics.drawString("Building", canvasWidth / 2 - font.stringWidth("Building") / 2, l, 0x0);
	l += font.getHeight() + 10;
	graphics.drawString("Red door", canvasWidth / 2 - font.stringWidth("Red door") / 2, l, 0x0);
	// Offsets by half the image size and anchors TOP|LEFT. If the door images failed to
	// load, the entry is null and this draw throws.
	graphics.drawImage(doorImages[2], canvasWidth / 2 - doorImages[2].getWidth() / 2, canvasHeight / 2 - doorImages[2].getHeight() / 2, Graphics.TOP | Graphics.LEFT);

	graphics.drawImage( upImage, 86, 135, Graphics.TOP | Graphics.LEFT);
	graphics.drawImage( downImage, 86, 140, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Text page between the red and blue door pictures, under the same Building heading.
     */
    private void documentsPage(Graphics graphics)
    {
	int i = 0;
	int l = 15;

	graphics.drawString("Building", canvasWidth / 2 - font.stringWidth("Building") / 2, l, 0x0);
	int lineY = nextLineY(l);
	graphics.drawString("You can enter the room by ", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("standing in front of the red door", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("and pressing 2 or Up key to take", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("the secret documents.The door", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("will change from red to blue after", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("you leave the room.", i, lineY, 0x0);
	// The door image arrays are not used on this text page; only the arrows are drawn after the
	// text.
	lineY = nextLineY(lineY);
        
	graphics.drawImage( upImage, 86, 135, Graphics.TOP | Graphics.LEFT);
	graphics.drawImage( downImage, 86, 140, Graphics.TOP | Graphics.LEFT);
    }

    private void blueDoorPage(Graphics graphics)
    {
	int i = 0;
	int l = 15;

	graphics.drawString("Building", canvasWidth / 2 - font.stringWidth("Building") / 2, l, 0x0);
	l += font.getHeight() + 10;
	graphics.drawString("Blue door", canvasWidth / 2 - font.stringWidth("Blue door") / 2, l, 0x0);
	// Position offsets come from doorImages[2], the image page 5 draws, so the pictures on pages
	// 5, 7, 9 and 11 share one top-left corner.
	graphics.drawImage(doorImages[1], canvasWidth / 2 - doorImages[2].getWidth() / 2, canvasHeight / 2 - doorImages[2].getHeight() / 2, Graphics.TOP | Graphics.LEFT);

	graphics.drawImage( upImage, 86, 135, Graphics.TOP | Graphics.LEFT);
	graphics.drawImage( downImage, 86, 140, Graphics.TOP | Graphics.LEFT);
    }

    private void gangstersPage(Graphics graphics)
    {
	int i = 0;
	int l = 15;

	graphics.drawString("Building", canvasWidth / 2 - font.stringWidth("Building") / 2, l, 0x0);
	int lineY = nextLineY(l);
	// Three body rows describe the blue doors shown on page 7.
	graphics.drawString("Gangsters come out from the", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("blue doors, which you cannot", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("open.", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	// This row draws a single space, which leaves nothing visible.
	graphics.drawString(" ", i, lineY, 0x0);
        
	graphics.drawImage( upImage, 86, 135, Graphics.TOP | Graphics.LEFT);
	graphics.drawImage( downImage, 86, 140, Graphics.TOP | Graphics.LEFT);
    }

    private void elevatorPage(Graphics graphics)
    {
	int i = 0;
	int l = 15;

	graphics.drawString("Building", canvasWidth / 2 - font.stringWidth("Building") / 2, l, 0x0);
	l += font.getHeight() + 10;
	graphics.drawString("Elevator", canvasWidth / 2 - font.stringWidth("Elevator") / 2, l, 0x0);
	// Index 8 of the door array, which is loaded with 35 slots.
	graphics.drawImage(doorImages[8], canvasWidth / 2 - doorImages[2].getWidth() / 2, canvasHeight / 2 - doorImages[2].getHeight() / 2, Graphics.TOP | Graphics.LEFT);

	graphics.drawImage( upImage, 86, 135, Graphics.TOP | Graphics.LEFT);
	graphics.drawImage( downImage, 86, 140, Graphics.TOP | Graphics.LEFT);
    }

    private void elevatorControlPage(Graphics graphics)
    {
	int i = 0;
	int l = 15;

	graphics.drawString("Building", canvasWidth / 2 - font.stringWidth("Building") / 2, l, 0x0);
	int lineY = nextLineY(l);
	// With a font height of 12, the six body rows end at y 99, above the up arrow at 135.
	graphics.drawString("You can take the elevator and", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("operate it by using 2 and 8 and", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("the Up and Down keys. You can ", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("operate the elevator to smash ", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("gangsters.You will be paralyzed if", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("you are smashed by the elevator.", i, lineY, 0x0);
	lineY = nextLineY(lineY);

	graphics.drawImage( upImage, 86, 135, Graphics.TOP | Graphics.LEFT);
	graphics.drawImage( downImage, 86, 140, Graphics.TOP | Graphics.LEFT);
    }

    private void lightPage(Graphics graphics)
    {
	int i = 0;
	int l = 15;

	graphics.drawString("Building", canvasWidth / 2 - font.stringWidth("Building") / 2, l, 0x0);
	l += font.getHeight() + 10;
	graphics.drawString("Light", canvasWidth / 2 - font.stringWidth("Light") / 2, l, 0x0);

	// Takes its picture from the character array, loaded with 45 slots, while its placement still
	// uses the door image size.
	graphics.drawImage(charImages[27], canvasWidth / 2 - doorImages[2].getWidth() / 2, canvasHeight / 2 - doorImages[2].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
	graphics.drawImage( upImage, 86, 135, Graphics.TOP | Graphics.LEFT);
	graphics.drawImage( downImage, 86, 140, Graphics.TOP | Graphics.LEFT);
    }

    private void blackoutPage(Graphics graphics)
    {
	int i = 0;
	int l = 15;

	graphics.drawString("Building", canvasWidth / 2 - font.stringWidth("Building") / 2, l, 0x0);
	int lineY = nextLineY(l);
	// Seven body rows is the most on any page; at a font height of 12 the last sits at y 113,
	// still above the up arrow.
	graphics.drawString("Blackouts occur when you ", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("shoot the lights. Gangsters ", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("cannot see you during the ", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("blackouts You can defeat the", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("gangsters by shooting down", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("the lights on the gangsters' ", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("head.", i, lineY, 0x0);

	graphics.drawImage( upImage, 86, 135, Graphics.TOP | Graphics.LEFT);
	graphics.drawImage( downImage, 86, 140, Graphics.TOP | Graphics.LEFT);
    }

    private void missionSelectPage(Graphics graphics)
    {
	int i = 0;
	int l = 15;

	// The heading repeats the text of ElevatorAction.missionSelectText as a literal here.
	graphics.drawString("Mission select", canvasWidth / 2 - font.stringWidth("Mission select") / 2, l, 0x0);
	int lineY = nextLineY(l);
	graphics.drawString("In the \"Mission select\" menu, you", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("can select a stage which has ", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("already been completed. Use 2 ", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("and 8 or the Up and Down keys", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("to select.", i, lineY, 0x0);

	graphics.drawImage( upImage, 86, 135, Graphics.TOP | Graphics.LEFT);
	graphics.drawImage( downImage, 86, 140, Graphics.TOP | Graphics.LEFT);
    }

    private void othersPage(Graphics graphics)
    {
	int i = 0;
	int l = 15;

	// Last page; its five body rows cover the arrow keys and dark floors.
	graphics.drawString("Others", canvasWidth / 2 - font.stringWidth("Others") / 2, l, 0x0);
	int lineY = nextLineY(l);
	graphics.drawString("You can also use Up, Down,", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("Left and Right keys to play.", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("On dark floors, the blue doors", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("are not visible even when there", i, lineY, 0x0);
	lineY = nextLineY(lineY);
	graphics.drawString("is no blackout.", i, lineY, 0x0);
	lineY = nextLineY(lineY);

	// Only the up arrow is drawn, matching the Down clamp at page 14.
	graphics.drawImage( upImage, 86, 135, Graphics.TOP | Graphics.LEFT);
    }
}
