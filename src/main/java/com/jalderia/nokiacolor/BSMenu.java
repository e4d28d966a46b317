package com.jalderia.nokiacolor;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * This is the main class of the game. This class stores all of the game information
 * as well as creates all of the menus.
 */
public class BSMenu extends MIDlet implements CommandListener {
	// Command constants
	//We will use the following id's

	//For the regular commands
	public static final int PLAY = 0;
	/**
	 * These values index the commands array, so they must follow the order in which that array is
	 * built.
	 */
	public static final int CONTINUE = 1;
	public static final int DIFFICULTY = 2;
	public static final int SOUND_ON = 3;
	public static final int SOUND_OFF = 4;
	public static final int VIBRATE_ON = 5;
	public static final int VIBRATE_OFF = 6;
	public static final int TOP_SCORE = 7;
	public static final int INSTRUCTIONS = 8;
	public static final int CREDITS = 9;
	public static final int QUIT_GAME = 10;

	//Next, we will use the following for saving
	public static final int NEW_GAME = 0;
	/**
	 * These are the BSGeneral progress types, used in its run switch. They only need to be unique
	 * among themselves.
	 */
	public static final int NEXT_LEVEL = 1;
	public static final int SAVE_GAME = 2;
	public static final int LOAD_GAME = 3;

	//And we will use the following for quitting and saving
	public static final int QUIT_SAVE = 20;

	// MIDP stuff
	protected Command[] commands;		//All commands of the form
	protected Command ok, cancel, next, quit;
	protected Form mainMenu;			//Menu shown first
	protected List canvasMenu;			//Menu shown in game by the BSCanvas
	protected List difficultyList;		//List to determine the difficulty
	protected Display display;
	protected BSCanvas canvas;			//Canvas to allow the user to play the game
	protected int topScore, difficulty;
	protected Displayable previous;
	protected Sound topScoreSound;
	//Instructions information
	private Form instructionForm;
	private Item[][] instructions;
	private String credits, demoMessage;
	private String[] difficultyNames;
	private int instructionIndex, instructionIndexShown;

	//Language information
	protected final String[] words = new String[38];	//All words used in the program
	protected int topScoreFont;			//font for the top score
	protected int pressKeyFont;			//font for the "Press any key" text

	/**
	* Create all commands for menus and read in necessary game information.
	*
	* @param canvas
	* 		the canvas this class uses to play the game
	* @param soundOn
	*		true if sound is on; otherwise, false
	* @param vibrateOn
	*		true if vibrate is on; otherwise, false
	* @param introColors
	* 		the background colors of the intro screens; null to skip the intro
	*/
	protected BSMenu(BSCanvas canvas, boolean soundOn, boolean vibrateOn, int[] introColors) {

		//Create display
		display = Display.getDisplay(this);

		//Create and set up our canvas
		this.canvas = canvas;
		this.canvas.setCommandListener(this);

		//Read in lang info
		int timeLimit = 0;
		String timeExpMessage = "";
		String[] instructionString = null;

		try {
			// The resource is read in a fixed order: version byte, the 38 words, two font bytes,
			// the time limit, the expiry message, a count and the difficulty names, credits, demo
			// message, a count and the instruction pages, then a count of font byte and text
			// pairs. The writer of the file must use the same order. Any read failure is swallowed
			// and the fields keep the values they have at that point.
			DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/lang"));
			in.readByte();	//Version

			//Next, we will read the basic commands and program info
			for(int i = 0; i < words.length; i++)
				words[i] = in.readUTF();
			// Both fonts are indexes later passed to canvas.getFont, not font objects.
			this.topScoreFont = in.readByte();
			this.pressKeyFont = in.readByte();
			// Time limit is in days, 0 to 255. Zero turns the expiry check off.
			timeLimit = in.readUnsignedByte();
			timeExpMessage = in.readUTF();
			difficultyNames = new String[in.readUnsignedByte()];
			for(int i = 0; i < difficultyNames.length; i++)
				difficultyNames[i] = in.readUTF();
			credits = in.readUTF();
			demoMessage = in.readUTF();

			//Now we can read the instructions
			instructionString = new String[in.readUnsignedByte()];
			for(int i = 0; i < instructionString.length; i++)
				instructionString[i] = in.readUTF();

			//Next, we read in the float texts
			this.canvas.floatTextFonts = new byte[in.readUnsignedByte()];
			// The fonts and texts are parallel arrays: entry i of one belongs with entry i of the
			// other.
			this.canvas.floatTexts = new String[this.canvas.floatTextFonts.length];
			for(int i = 0; i < this.canvas.floatTextFonts.length; i++) {
				this.canvas.floatTextFonts[i] = in.readByte();
				this.canvas.floatTexts[i] = in.readUTF();
			}

			in.close();
		}
		catch(Exception e) {
		}

		//Determine is this is the demo version or not
		if(!demoMessage.equals(""))
			this.canvas.setDemo(true);

		//Set up the commands
		commands = new Command[] {
			new Command(words[15], Command.BACK, 1),
			new Command(words[1], Command.SCREEN, 5),
			new Command(words[4], Command.SCREEN, 10),
			new Command(words[27], Command.SCREEN, 15),
			new Command(words[26], Command.SCREEN, 15),
			new Command(words[34], Command.SCREEN, 20),
			new Command(words[33], Command.SCREEN, 20),
			new Command(words[31], Command.SCREEN, 25),
			new Command(words[6], Command.SCREEN, 30),
			new Command(words[2], Command.SCREEN, 35),
			new Command(words[21], Command.SCREEN, 40)
		};
		// The commands array is built in the order of the constants above, so commands[SOUND_ON]
		// is the words[27] command.
		ok = new Command(words[9], Command.BACK, 1);
		cancel = new Command(words[0], Command.BACK, 1);
		next = new Command(words[8], Command.BACK, 1);
		quit = new Command(words[19], Command.SCREEN, 2);

		//Create the main menu
		mainMenu = new Form(words[37]);
		try {
			mainMenu.append(new ImageItem(null, Image.createImage("/titlesm.png"), ImageItem.LAYOUT_CENTER, null));
		}
		catch(Exception e) {}
		// Every command, including both halves of the sound and vibrate pairs, starts on the menu.
		// The settings code below removes one of each pair.
		for(int i = 0; i <= QUIT_GAME; i++)
			mainMenu.addCommand(commands[i]);
		mainMenu.setCommandListener(this);

		//Create the canvas menu
		canvasMenu = new List(words[10], List.IMPLICIT, new String[] {
			words[12],
			commands[INSTRUCTIONS].getLabel(),
			commands[SOUND_OFF].getLabel(),
			commands[VIBRATE_OFF].getLabel(),
			words[20]
		}, null);
		canvasMenu.addCommand(cancel);
		canvasMenu.setCommandListener(this);

		//Create our top score sound
		byte[] topScoreTone = {2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 27, 24, 70, 5, 96, 98, 10, 35, 4, -106, -126, -120, -80, 0, 0};
		topScoreSound = new Sound(topScoreTone, Sound.FORMAT_TONE);
		topScoreSound.init(topScoreTone, Sound.FORMAT_TONE);

		//Set up the check for lang expiration
		int exTag = 0; //0-not expired, 1-regular expiration, 2-clock change

		if(timeLimit > 0) {
			//First, we determine where to read from
			RecordStore rs;
			// The long literal keeps the multiply out of int range. For example, 30 days is
			// 2,592,000,000 ms, which is already above Integer.MAX_VALUE (2,147,483,647).
			long timeLimMS = timeLimit * 86400000L; //time in MS
			boolean firstRun = false;
			try {
				// This store holds a single record, id 1, made of two longs: the time of the
				// latest run and the expiry time.
				rs = RecordStore.openRecordStore("Prot", true);

				//If the number of record is zero, then this is a first run
				if(rs.getNumRecords() == 0)
					firstRun = true;

				long firstUse = 0;
				long lastUse = 0;
				long ts = Calendar.getInstance().getTime().getTime(); //current time

				if(firstRun) { //handle a first run
					firstUse = ts;
					lastUse = firstUse + timeLimMS;

					//Add our record storage
					rs.addRecord(null, 0, 0);
				}
				else { //we need to perform multiple checks
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
					firstUse = in.readLong();
					lastUse = in.readLong();
					in.close();

					//Now, we do the time checks
					if(ts > lastUse) //check if they are past their time
						exTag = 1;
					// A stored run time later than now means the clock was set back. This check
					// runs second, so it wins over tag 1.
					if(firstUse > ts)
						exTag = 2;
				}

				if(exTag == 0) { //They can still use the program
					//Store the current time and the expiration time
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					DataOutputStream outD = new DataOutputStream(out);
					// The current time replaces the first long on every allowed run, so the
					// clock-back check compares against the latest run. The expiry time is carried
					// over unchanged.
					outD.writeLong(ts);
					outD.writeLong(lastUse);
					outD.close();
					rs.setRecord(1, out.toByteArray(), 0, out.toByteArray().length);

					rs.closeRecordStore();
				}
			}
			catch(Exception e) {}

			// On expiry or clock change the main menu is replaced by a form that offers only quit.
			// Settings and saves are then never loaded.
			if(exTag == 1) {
				//Their time is up, so display the message
				mainMenu = new Form(words[5]);
				mainMenu.append(timeExpMessage);
				addMainMenuCommand(commands[QUIT_GAME]);
				mainMenu.setCommandListener(this);
			}
			if(exTag == 2) {
				//The clock time must have been changed
				mainMenu = new Form(words[30]);
				mainMenu.append(words[13]);
				addMainMenuCommand(commands[QUIT_GAME]);
				mainMenu.setCommandListener(this);
			}
		}

		//Load in any information from a previous game
		if(exTag == 0) {
			// Sound and vibrate default to on when no settings record can be read.
			int sound = SOUND_ON, vibrate = VIBRATE_ON;
			try {
				//Load the settings
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord("Settings")));
				this.topScore = in.readInt();
				this.difficulty = in.readByte();
				if(in.readBoolean() == false)
					sound = SOUND_OFF;
				if(in.readBoolean() == false)
					vibrate = VIBRATE_OFF;
				in.close();
			}
			catch(Exception e) {}

			//Next, create the difficulty list if necessary
			if(difficultyNames.length == 0) {
				//We aren't supposed to use the diff menu, so exclude it
				removeMainMenuCommand(commands[DIFFICULTY]);
			}
			else {
				// The stored difficulty is used as a list index, so it must be below the number of
				// difficulty names.
				difficultyList = new List(words[4], List.IMPLICIT, difficultyNames, null);
				difficultyList.addCommand(cancel);
				difficultyList.setCommandListener(this);
				difficultyList.setSelectedIndex(this.difficulty, true);
			}

			//If sound is off, then remove the f/r commands
			if(!soundOn) {
				removeMainMenuCommand(commands[SOUND_ON]);
				removeMainMenuCommand(commands[SOUND_OFF]);
				// Only the OFF label is removed here, because that is the one the in-game list
				// starts with.
				removeInGameString(commands[SOUND_OFF].getLabel());
			}
			else commandAction(commands[sound], null);
			//If vibrate is off, then remove the f/r commands
			if(!vibrateOn) {
				removeMainMenuCommand(commands[VIBRATE_ON]);
				removeMainMenuCommand(commands[VIBRATE_OFF]);
				removeInGameString(commands[VIBRATE_OFF].getLabel());
			}
			else commandAction(commands[vibrate], null);

			//Find out if we have a game to continue
			try {
				// The store is opened without create only to probe for it. A failure means there
				// is no saved game to continue.
				RecordStore rs = RecordStore.openRecordStore("Save", false);
				rs.closeRecordStore();
			}
			catch(Exception e) {
				removeMainMenuCommand(commands[CONTINUE]);
			}

			//Set up our instructions
			instructions = new Item[instructionString.length][];
			for(int i = 0; i < instructions.length; i++)
				instructions[i] = new Item[] {new StringItem(null, instructionString[i])};
		}

		//Run the garbage collector
		System.gc();

		//Now, we will start the intro
		Image[] imgs = new Image[2];
		// If either intro image fails, only the small title is tried as a fallback. If that also
		// fails, the intro is skipped.
		try {
			imgs[0] = Image.createImage("/bsg.png");
			imgs[1] = Image.createImage("/title.png");
		}
		catch(Exception e) {
			try {
				imgs[1] = Image.createImage("/titlesm.png");
			}
			catch(Exception e2) {
				//Something went wrong reading in the intro
				introColors = null;
			}
		}

		//Now we vibrate for a display of fun
		try {
			DeviceControl.startVibra(1,1);	//A bit of fun
		}
		catch(Exception e) {}

		canvas.setLights(true);			//Turn on the lights of fun

		//Display our introduction or the title screen
		if(introColors != null) //Display the intro (which will put the title screen at the end)
			display.setCurrent(new BSGeneral(this, imgs, introColors, 2500, mainMenu));
		else display.setCurrent(mainMenu); //Display the title screen
		System.gc(); //Release the images from the intro stay in memory

	}

	protected void pauseApp() {}
	protected void startApp() {}

	/**
	* Do any housekeeping necessary to destroy the canvas.
	*
	* This method is called by outside classes to destroy the canvas.
	*
	* @param unconditional
	*		ignored
	*/
	protected void destroyApp(boolean unconditional) {
		// The settings record below is rewritten on every exit, whatever the menu state.
		canvas.setLights(false);

		//Save to RMS the topScore, difficulty, sound, and vibrate
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream outD = new DataOutputStream(out);
			outD.writeInt(this.topScore);
			outD.writeByte(this.difficulty);
			outD.writeBoolean(canvas.getSound());
			outD.writeBoolean(canvas.getVibrate());
			writeRecord("Settings", out.toByteArray());
			outD.close();
		}
		catch(Exception e) {}

		notifyDestroyed();
   	}

	/**
	* Return any record stored in RMS.
	*
	* If no such record exists, then the method returns null.
	*
	* @param rName
	*		name of the record that we want to read
	* @return the saved record; null if no record saved
	*/
	protected byte[] readRecord(String rName) {
		RecordStore rs = null;
		byte[] b = null;

		try {
			// Only record id 1 is read, matching writeRecord, which keeps exactly one record per
			// store.
			rs = RecordStore.openRecordStore(rName, false);
			b = rs.getRecord(1);
			rs.closeRecordStore();
		}
		catch(Exception e) {
			// On any failure the store is deleted so a damaged record is not read again. The
			// caller gets null.
			try {
				if(rs != null)
					rs.closeRecordStore();
			}
			catch(Exception e2) {}
			try {
				RecordStore.deleteRecordStore(rName);
			}
			catch(Exception e2) {}
		}
		return b;
	}

	/**
	* Write any information to RMS.
	*
	* If the record previously exists, then it is overwritten.
	*
	* @param rName
	*		name of the record that we want to save
	* @param b
	*		the byte array to store in RMS
	* @return true if the array was successfully saved; otherwise, false
	*/
	protected boolean writeRecord(String rName, byte[] b) {
		RecordStore rs = null;

		try {
			// Deleting first means the new record always gets id 1, which is what readRecord
			// reads.
			RecordStore.deleteRecordStore(rName);
		}
		catch(Exception e) {}

		try {
			rs = RecordStore.openRecordStore(rName, true);
			rs.addRecord(b, 0, b.length);
			rs.closeRecordStore();
		}
		catch( Exception e ) {
			try {
				if(rs != null)
					rs.closeRecordStore();
			}
			catch(Exception e2) {}
			// A partly written store is removed so that readRecord finds nothing rather than bad
			// data.
			try {
				RecordStore.deleteRecordStore(rName);
			}
			catch(Exception e2) {}

			return false;
		}

		return true;
	}

	// Adds one command to the main menu and simultaneously removes one as well
	private void addRemCmd(int add, int remove) {
		removeMainMenuCommand(commands[remove]);
		addMainMenuCommand(commands[add]);

		//Remove/add the appropriate string from/to the in game
		int pos = inGameStringIndex(commands[remove].getLabel());
		removeInGameString(commands[remove].getLabel());
		// If the removed label was not in the list, pos is -1 and nothing is inserted.
		insertInGameString(commands[add].getLabel(), pos);
	}

	//Method to show the instructions screen
	private void setUpInstructions() {
		//we will reuse the instructions form if possible
		if(instructionForm != null && instructionIndex == instructionIndexShown) {
			//remove data
			while(instructionForm.size() > 0)
				instructionForm.delete(0);
		}

		// An Item can belong to only one Form at a time. The page's items are therefore first
		// removed from the old form when the same page is shown again, and the previous form is
		// emptied after the switch.
		Form f = new Form(words[6], instructions[instructionIndex]);

		f.addCommand(quit);
		// Next is offered on every page except the last.
		if(instructionIndex < instructions.length - 1)
			f.addCommand(next);
		f.setCommandListener(this);
		display.setCurrent(f);

		//Remove the data from the last instructionsForm
		if(instructionForm != null)
			while(instructionForm.size() > 0)
				instructionForm.delete(0);
		instructionForm = f;
		instructionIndexShown = instructionIndex;
	}

	/**
	* Perform the commands selected by each menu item.
	*
	* This method is called by outside classes to perform the selected commands.
	*
	* @param c
	*		command to perform
	* @param d
	*		Displayable that the command is associated with; can be null
	*/
	public void commandAction(Command c, Displayable d) {
		//First, we will find which command was pressed
		if(c == commands[PLAY]) { //They want to play a new game
			// The BSGeneral constructor shows the progress form and schedules its own run, so the
			// object is not kept.
			new BSGeneral(this, words[7], NEW_GAME); //otherwise, just show the progress
		}
		if(c == commands[CONTINUE]) { //They want to continue from where they left off
			new BSGeneral(this, words[7], LOAD_GAME);
		}
		if(c == commands[DIFFICULTY]) { //Show the diff menu
			previous = display.getCurrent();
			display.setCurrent(difficultyList);
		}
		if(c == commands[SOUND_ON]) { //Turn sound on
			canvas.setSound(true);
			addRemCmd(SOUND_OFF, SOUND_ON);
			// A null d marks an internal call from the constructor, so no confirmation form
			// appears.
			if(d != null)
				showInfo(words[11], new Item[] {new StringItem(null, words[25])});
		}
		if(c == commands[SOUND_OFF]) { //Turn sound off
			canvas.setSound(false);
			addRemCmd(SOUND_ON, SOUND_OFF);
			if(d != null)
				showInfo(words[11], new Item[] {new StringItem(null, words[24])});
		}
		if(c == commands[VIBRATE_ON]) { //Turn vibrate on
			canvas.setVibrate(true);
			addRemCmd(VIBRATE_OFF, VIBRATE_ON);
			if(d != null)
				showInfo(words[11], new Item[] {new StringItem(null, words[36])});
		}
		if(c == commands[VIBRATE_OFF]) { //Turn vibrate off
			canvas.setVibrate(false);
			addRemCmd(VIBRATE_ON, VIBRATE_OFF);
			if(d != null)
				showInfo(words[11], new Item[] {new StringItem(null, words[35])});
		}
		if(c == commands[TOP_SCORE]) { //Show the top score
			display.setCurrent(new BSGeneral(this));
		}
		if(c == commands[INSTRUCTIONS]) { //Show the instructions
			previous = display.getCurrent();
			instructionIndex = 0;
			setUpInstructions();
		}
		if(c == commands[CREDITS]) { //Show the credits
			showInfo(words[2], new Item[] {new StringItem(null, credits)});
		}
		if(c == commands[QUIT_GAME]) { //Just quit the game
			destroyApp(false);
		}

		//Next, cover all possible changes from the game itself
		if(c == BSCanvas.GAME_ENDED) {
			//First, we delete the record store
			try {
				// The continue command is removed only when the delete succeeded. An exception
				// skips it.
				RecordStore.deleteRecordStore("Save");
				removeMainMenuCommand(commands[CONTINUE]);
			}
			catch(Exception e) {}

			//Next, we check the top score, and we either show the game thing or menu
			if(canvas.getScore() > topScore) {
				topScore = canvas.getScore();
				display.setCurrent(new BSGeneral(this));
				// The new top score is stored in memory here and reaches RMS in destroyApp.
				BSCanvas.playSound(topScoreSound);
			}
			else display.setCurrent(mainMenu);
		}
		if(c == BSCanvas.DEMO_ENDED) {
			showInfo(words[3], new Item[] {new StringItem(null, demoMessage)});
			// Set after showInfo, which stored the game screen, so that ok leads back to the main
			// menu instead.
			previous = mainMenu;
		}
		if(c == BSCanvas.DISPLAY_MENU) { //Show the list menu within the game
			display.setCurrent(canvasMenu);
		}
		if(c == BSCanvas.DISPLAY_CANVAS) { //Custom command that displays the game again
			display.setCurrent(canvas);
		}
		if(c == BSCanvas.LEVEL_ENDED) {
			new BSGeneral(this, words[7], NEXT_LEVEL); //otherwise, just show the progress
		}

		//Next, we cover our regular commands
		if(c == ok || c == cancel || c == quit) {
			// Backing out of the in-game list returns to the game rather than to previous.
			if(display.getCurrent() == canvasMenu) //Display the game again
				display.setCurrent(canvas);
			else display.setCurrent(previous); //Display whatever it used to
		}
		if(c == next) {
			instructionIndex++;
			setUpInstructions();
		}

		//Finally, we will cover the list commands
		if(c == List.SELECT_COMMAND) {
			if(d != difficultyList) {
				//Handle paused and unpaused code
				if(canvasMenu.getString(canvasMenu.getSelectedIndex()).equals(words[12])) { //they paused the game
					canvas.setPaused(true);
					display.setCurrent(canvas);
					// The new label is inserted at the old label's index before that label is
					// deleted, so the pause entry keeps its slot.
					insertInGameString(words[22], inGameStringIndex(words[12]));
					removeInGameString(words[12]);
				}
				else if(canvasMenu.getString(canvasMenu.getSelectedIndex()).equals(words[22])) { //they unpaused the game
					canvas.setPaused(false);
					display.setCurrent(canvas);
					insertInGameString(words[12], inGameStringIndex(words[22]));
					removeInGameString(words[22]);
				}

				//If they want to save to quit, then perform those special commands
				if(canvasMenu.getString(canvasMenu.getSelectedIndex()).equals(words[20])) {
					//Do the saving
					new BSGeneral(this, words[23], SAVE_GAME);

					//Find the index of the quit command and set it to its selected index
					int i = inGameStringIndex(words[21]);
					if(i != -1) {
						canvasMenu.setSelectedIndex(i, true);
						commandAction(List.SELECT_COMMAND, canvas);
					}
				}

				// This forwards an in-game list entry to the command whose label it is, and stops
				// at the first match.
				for(int i = 0; i < commands.length; i++)
					if(canvasMenu.getString(canvasMenu.getSelectedIndex()) == commands[i].getLabel()) {
						commandAction(commands[i], canvas);
						break;
					}
			}
			else {
				//See what they clicked from the List
				difficulty = difficultyList.getSelectedIndex();
				display.setCurrent(mainMenu); //Display the menu again
			}
		}
	}

	//Method to change instructions
	protected void setInstructionsItems(Item[][] i) {
		instructions = i;
	}

	//Method for showing information in a form
	protected void showInfo(String s, Item[] i) {
		previous = display.getCurrent();
		Form f = new Form(s, i);
		f.addCommand(ok);
		f.setCommandListener(this);
		display.setCurrent(f);
	}

	//Method to add a Command to the main menu
	protected void addMainMenuCommand(Command c) {
		mainMenu.addCommand(c);
	}

	//Method to remove a Command from the main menu
	protected void removeMainMenuCommand(Command c) {
		mainMenu.removeCommand(c);
	}

	//Method to get string index of the in game menu
	protected int inGameStringIndex(String s) {
		for(int i = 0; i < canvasMenu.size(); i++)
			if(canvasMenu.getString(i).equals(s))
				return i;

		return -1;
	}

	//Method to add a string to the in game menu
	protected void insertInGameString(String s, int i) {
		if(i != -1)
			canvasMenu.insert(i, s, null);
	}

	//Method to remove a string from the in game menu
	protected void removeInGameString(String s) {
		int i = inGameStringIndex(s);
		if(i != -1)
			canvasMenu.delete(i);
	}

	/** A screen to display progress, the intro images or the top score. */
	protected static class BSGeneral extends FullCanvas implements Runnable {
		private Image[] frames;
		private int[] colors;
		private int delay, index, type;
		private Displayable next;
		private Thread timer;
		private Gauge gauge;
		private final BSMenu menu;

		//Progress bar constructor
		public BSGeneral(BSMenu m, String title, int t) {
			menu = m;
			// A delay of 0 means paint starts no timer and any key moves on to next.
			delay = 0; //Keep it here as a default for the paint method
			index = 0;
			type = -1; //Type -1 means it shows images
			//Construct the progress bar
			gauge = new Gauge(title, false, 100, 0);

			// Progress screens overwrite the image type with their work type, so run performs that
			// work on the display thread.
			type = t;
			menu.display.setCurrent(new Form(menu.words[16], new Item[] {gauge}));
			menu.display.callSerially(this);
		}

		//Intro constructor
		public BSGeneral(BSMenu m, Image[] i, int[] c, int d, Displayable n) {
			menu = m;
			delay = 0; //Keep it here as a default for the paint method
			index = 0;
			type = -1;
			frames = i;
			colors = c;
			delay = d;
			next = n;
		}

		//Top score screen constructor
		public BSGeneral(BSMenu m) {
			menu = m;
			delay = 0; //Keep it here as a default for the paint method
			index = 0;
			type = -1;

			//Create the top score image
			Image img = Image.createImage(getWidth(), getHeight());
			Graphics g = img.getGraphics();
			g.setGrayScale(255);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setGrayScale(0);
			g.setFont(menu.canvas.getFont(menu.topScoreFont));
			g.drawString(menu.words[31], getWidth()/2, 0, Graphics.TOP|Graphics.HCENTER);
			g.drawString(menu.words[32], getWidth()/2, g.getFont().getHeight(), Graphics.TOP|Graphics.HCENTER);
			g.drawString(String.valueOf(menu.topScore), getWidth()/2, g.getFont().getHeight() * 2, Graphics.TOP|Graphics.HCENTER);
			g.setFont(menu.canvas.getFont(menu.pressKeyFont));
			g.drawString(menu.words[17], getWidth()/2, getHeight() - g.getFont().getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
			g.drawString(menu.words[18], getWidth()/2, getHeight(), Graphics.BOTTOM|Graphics.HCENTER);

			frames = new Image[] {img};
			// The top score screen has a single frame, so the only way out is a key press.
			colors = new int[] {0};
			next = menu.mainMenu; //Return to the main menu
		}

		public void run() {
			if(type == -1) {
				try {
					Thread.sleep(delay);
				}
				catch(InterruptedException e) {}
				// After the last frame the next screen is shown. Otherwise the frame advances and
				// timer is cleared so the next paint starts a new wait.
				if(index == frames.length - 1)
					menu.display.setCurrent(next);
				else {
					//Move to the next image
					index++;
					timer = null;
					repaint();
				}
			}
			else {
				switch(type) {
					case NEW_GAME:
						menu.canvas.startGame(menu.difficulty, gauge);
						break;
					case NEXT_LEVEL:
						menu.canvas.nextLevel(gauge);
						break;
					case SAVE_GAME:
						// On a successful save the continue command is offered again. On failure
						// ok leads back to the main menu.
						if(menu.writeRecord("Save", menu.canvas.saveGame(gauge))) {
							menu.addMainMenuCommand(menu.commands[CONTINUE]);
							menu.display.setCurrent(menu.mainMenu);
						}
						else {
							menu.showInfo(menu.words[14], new Item[] {new StringItem(null, menu.words[29])});
							menu.previous = menu.mainMenu;
						}
						break;
					case LOAD_GAME:
						try {
							// A null or unreadable save lands in the catch. The save is then
							// deleted and continue removed, so the same failure is not offered
							// again.
							menu.canvas.loadGame(menu.readRecord("Save"), gauge);
							menu.display.setCurrent(menu.canvas);
						}
						catch(Exception e) {
							try {
								RecordStore.deleteRecordStore("Save");
							}
							catch(Exception e2) {	}

							menu.removeMainMenuCommand(menu.commands[CONTINUE]);
							menu.showInfo(menu.words[14], new Item[] {new StringItem(null, menu.words[28])});
							menu.previous = menu.mainMenu;
						}
						break;
				}
			}
		}

		public void keyPressed(int keyCode) {
			if(delay == 0)
				menu.display.setCurrent(next);
		}

		public void paint(Graphics g) {
			// timer stays set until run clears it, so each frame starts only one waiting thread.
			if(delay != 0 && timer == null)
				(timer = new Thread(this)).start(); //Wait the delay, then move on
			g.setColor(colors[index]);
			g.fillRect(0, 0, getWidth(), getHeight() + 1);
			g.drawImage(frames[index], getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);
		}
	}
}
