/*
 * Lists one entry per mission reached so far and starts the chosen one, or returns to
 * ElevatorAction on back.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class SelectMissonScreen extends List implements CommandListener {

	private ElevatorAction elevatorAction;
	private int missionCount;

	public SelectMissonScreen(ElevatorAction elevatorAction) {
		super("Mission select", List.IMPLICIT);
		this.elevatorAction = elevatorAction;

		missionCount = elevatorAction.getMissionProgress();

		for (int i = 1; i <= missionCount; i++) {
			this.append("Mission " + i, null);
		}

		// Preselects the highest mission. getMissionProgress must return at least 1, since an
		// index of -1 makes setSelectedIndex throw IndexOutOfBoundsException.
		this.setSelectedIndex(missionCount - 1, true);

		this.addCommand(ElevatorAction.startCommand);
		this.addCommand(ElevatorAction.backCommand);

		this.setCommandListener(this);

	}

	public final void commandAction(Command c, Displayable s) {
		if (s == this) {

			if (c == ElevatorAction.backCommand) {
				elevatorAction.backFromMissionSelect();

			} else {
				// Any command other than back, including the implicit select, starts the
				// highlighted mission. List index 2 becomes mission 3.
				int missionIndex = this.getSelectedIndex();
				elevatorAction.startMission(missionIndex + 1);

			}

		}

	}

}
