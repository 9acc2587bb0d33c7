/*
 * Draws the title screen (a logo, the saved high score and a second image) and turns its menu
 * commands into calls on ElevatorAction. updateCommands both adds the commands and registers this
 * canvas as their listener, so the menu works only after it has run. paint fetches the high score
 * on every repaint, so the shown score keeps up without extra state.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScreen extends Canvas implements CommandListener {
	private final ElevatorAction elevatorAction;
	private int height;
	private int width;

	private int state = 0;
	private Image logoImage = null;
	private Image taitoImage = null;
	private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	private String scoreText;

	/**
	 * Screen size is read once here, and paint keeps using these values. A failed image load is
	 * ignored.
	 */
	public LogoScreen(ElevatorAction elevatorAction) {
		this.elevatorAction = elevatorAction;
		width = getWidth();
		height = getHeight();

		try {
			logoImage = Image.createImage("/l.png");
			taitoImage = Image.createImage("/taito.png");

		} catch (IOException e) {
		}
	}

	/**
	 * Adds the screen's commands; state 1 also offers continuing the game
	 */
	public final void updateCommands(int state) {

		this.state = state;

		// Only the result mode adds the continue command. Every other mode gets the same menu
		// without it.
		if (this.state == ElevatorAction.modeResult) {
			addCommand(ElevatorAction.continueCommand);
			addCommand(ElevatorAction.newGameCommand);
			addCommand(ElevatorAction.missionSelectCommand);
			addCommand(ElevatorAction.settingsCommand);
			addCommand(ElevatorAction.instructionsCommand);
			addCommand(ElevatorAction.aboutCommand);

		} else {
			addCommand(ElevatorAction.newGameCommand);
			addCommand(ElevatorAction.missionSelectCommand);
			addCommand(ElevatorAction.settingsCommand);
			addCommand(ElevatorAction.instructionsCommand);
			addCommand(ElevatorAction.aboutCommand);
		}

		addCommand(ElevatorAction.exitCommand);
		// Without this registration, commandAction is never called and the commands have no
		// effect.
		setCommandListener(this);
	}

	public final void paint(Graphics g) {
		g.setColor(0x00000000);
		g.fillRect(0, 0, width, height);

		// Positions are offsets from the centre. On a 128x128 canvas the logo is centred at (64,
		// 29), the score baseline sits at y 75 and the second image is centred at (64, 120).
		g.drawImage(logoImage, width / 2, height / 2 - 35,
				Graphics.VCENTER | Graphics.HCENTER);

		g.getFont().getHeight();

		g.setColor(0xffffffff);
		g.fillRect(0, height, width, height);

		g.setColor(0x00000000);
		g.setFont(font);
		g.setColor(0x00ffffff);
		scoreText = "High-score " + elevatorAction.getHighScore();
		g.drawString(scoreText, width / 2,height / 2 + 11,
				Graphics.BASELINE |  Graphics.HCENTER);

		g.drawImage(taitoImage, width / 2, height / 2 + 56, Graphics.VCENTER
				| Graphics.HCENTER);

	}

	public final void commandAction(Command c, Displayable s) {
		// Commands are matched by reference against the shared ElevatorAction command objects.
		// Events from other displayables, and unmatched commands, do nothing.
		if (s == this) {

			if (c == ElevatorAction.newGameCommand) {
				elevatorAction.newGame();

			} else if (c == ElevatorAction.missionSelectCommand) {
				elevatorAction.showMissionSelect();
			}

			else if (c == ElevatorAction.settingsCommand) {
				elevatorAction.showSettings();
			}

			else if (c == ElevatorAction.instructionsCommand) {
				elevatorAction.showInstructions();
			}

			else if (c == ElevatorAction.aboutCommand) {
				elevatorAction.showAbout();
			} else if (c == ElevatorAction.continueCommand) {
				elevatorAction.startGame();
			} else if (c == ElevatorAction.exitCommand) {
				elevatorAction.exitApp();
			}

		}

	}

}
