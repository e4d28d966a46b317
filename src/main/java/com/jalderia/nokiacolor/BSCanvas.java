package com.jalderia.nokiacolor;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;

/**
 * The canvas a game is played on. BSMenu shows it and the game tells BSMenu
 * through the commands below what to show next.
 */
public abstract class BSCanvas extends FullCanvas {
	// Commands the game sends to the menu
	public static final Command GAME_ENDED = new Command("", Command.SCREEN, 1);
	/**
	 * The labels are empty; these commands are told apart by identity, not text.
	 */
	public static final Command DEMO_ENDED = new Command("", Command.SCREEN, 1);
	public static final Command DISPLAY_MENU = new Command("", Command.SCREEN, 1);
	public static final Command DISPLAY_CANVAS = new Command("", Command.SCREEN, 1);
	public static final Command LEVEL_ENDED = new Command("", Command.SCREEN, 1);

	private static final Random random = new Random();
	/**
	 * Static, so the sound setting is shared by every canvas, unlike vibrate.
	 */
	private static boolean sound;
	private boolean vibrate, demo;

	protected byte[] floatTextFonts;	//font of each float text
	protected String[] floatTexts;		//float texts
	protected int score;
	protected boolean paused;
	protected CommandListener commandListener;	//FullCanvas takes no commands, so the listener is kept here

	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}

	public void setDemo(boolean d) {
		demo = d;
	}

	public void setLights(boolean on) {
		// Light 0 is the display backlight; 100 is full brightness and 0 is off.
		DeviceControl.setLights(0, on ? 100 : 0);
	}

	public boolean getSound() {
		return sound;
	}

	public void setSound(boolean s) {
		sound = s;
	}

	public boolean getVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean v) {
		vibrate = v;
	}

	public int getScore() {
		return score;
	}

	public void setPaused(boolean p) {
		paused = p;
	}

	//The font of a code byte of lang: face, style and size added together as in Font
	public Font getFont(int code) {
		// Example: 0x41 gives face 0x40 (proportional), style 1 (bold) and size 0 (medium).
		return Font.getFont(code & 0x60, code & 0x07, code & 0x18);
	}

	public static void playSound(Sound s) {
		// Plays once, and only when sound is on.
		if(sound)
			s.play(1);
	}

	public void vibrate(int freq, int ms) {
		if(vibrate)
			DeviceControl.startVibra(freq, ms);
	}

	public static int getRandom(int n) {
		// n must be positive, or Random.nextInt throws.
		return random.nextInt(n);
	}

	public abstract void startGame(int difficulty, Gauge gauge);

	public abstract void nextLevel(Gauge gauge);

	public abstract byte[] saveGame(Gauge gauge);

	public abstract void loadGame(byte[] data, Gauge gauge) throws Exception;
}
