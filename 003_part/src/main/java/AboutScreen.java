/*
 * A form that shows the fixed about text with one Back command, and returns control to
 * ElevatorAction when that command fires.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class AboutScreen extends Form implements CommandListener
{
    private final ElevatorAction elevatorAction;    
    
    public AboutScreen(ElevatorAction elevatorAction)
    {
        super(ElevatorAction.aboutLabel);
        
        this.elevatorAction = elevatorAction;
        append( ElevatorAction.aboutText );
        
        addCommand(ElevatorAction.backCommand);
        setCommandListener(this);             
    }
    
    public final void commandAction(Command cmd, Displayable disp)
    {
        // Reacts only to the shared Back command on this form; backFromAbout shows the logo screen
        // again and drops this instance.
        if (disp == this && cmd == ElevatorAction.backCommand) {      
            elevatorAction.backFromAbout();
        }        
    }
}
