/*
 * Shows a one-row settings list whose label mirrors the sound flag held by ElevatorAction, and
 * flips that flag when the row is chosen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class SettingsScreen extends List implements CommandListener {
	private final ElevatorAction elevatorAction;

	public SettingsScreen(ElevatorAction elevatorAction) {
		super("Settings", List.IMPLICIT);
		this.elevatorAction = elevatorAction;

		if (elevatorAction.isSoundEnabled()) {
			insert(0, "Sound on", null);
		} else {
			insert(0, "Sound off", null);
		}

		addCommand(ElevatorAction.changeCommand);
		addCommand(ElevatorAction.backCommand);
		setCommandListener(this);

	}

	public final void commandAction(Command c, Displayable s) {
		if (s == this) {
			if (c == ElevatorAction.backCommand) {
				elevatorAction.backFromSettings();

			} else {
				// Any command other than back, including the implicit select, acts on the
				// highlighted row.
				switch (getSelectedIndex()) {
				case 0: // sound setting
					// The row is replaced at index 0 using the flag as read before the change.
					// With sound on, the row becomes "Sound off" and sound is disabled.
					delete(0);

					if (elevatorAction.isSoundEnabled()) {
						insert(0, "Sound off", null);
						elevatorAction.setSoundEnabled(false);
					} else {
						insert(0, "Sound on", null);
						elevatorAction.setSoundEnabled(true);
					}
					break;

				default:
				}
			}
		}

	}

}
