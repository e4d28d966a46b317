/*
 * Runs a tile-based digging game on a canvas. The constructor cuts tile, sprite and status images
 * out of sheet resources and builds tone sounds. loadLevel, reached through startGame, nextLevel
 * or loadGame, fills the level grid, the spider list and the teleporter table. A separate game
 * thread in run reads the direction flags set by the key handlers, moves the player one tile at a
 * time, pushes rocks, moves spiders, and drops rocks and gems every second tick, while paint draws
 * a scrolling view plus a status strip, or the scripted ending once gamecomplete is set. The grid
 * cells of rocks and gems are the same int arrays held in fallingObjects, so moving or replacing a
 * cell must keep both in step. Level ends and deaths go to the inherited command listener, and
 * saveGame and loadGame read and write the same byte order.
 */
package com.jalderia.dm2.nokiacolor;

import com.jalderia.nokiacolor.BSCanvas;
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The <code>DiamondMine2Canvas</code> class handles all of the game 
 * play functionality.
 */
public class DiamondMine2Canvas extends BSCanvas implements Runnable
{
	/**
	 * Off-screen image for the status strip under the playfield; it is redrawn only when
	 * updateStatus is set, and copied to the screen on every paint.
	 */
	private Image statusImage;
	
	/**
	 * tiles is indexed directly by tile code and has 50 slots, but only the codes cut in the
	 * constructor are filled; teleportImages holds the four animation frames and digits holds the
	 * glyphs 0 to 9.
	 */
	private Image[] tiles, teleportImages, digits;
	
	/**
	 * Indexed [direction][frame], where the direction is one of the P_ or M_ constants.
	 */
	private Image[][] enemyImages, playerImages;
	
	/**
	 * Icons cut from fixed pixel ranges of Status.png; optionsImage takes everything from x = 49
	 * to the right edge of the sheet.
	 */
	private Image livesImage, diamondImage, slashImage, optionsImage;
	
	private Graphics statusGraphics;
	
	private Thread gameThread;
	
	/* Screen, level and tile parameters */
	private boolean running;
	
	/**
	 * screenHeight is the canvas height minus the status strip, so every playfield computation
	 * leaves the bottom statusHeight pixels free.
	 */
	private int screenWidth, halfScreenWidth, screenHeight, halfScreenHeight,
				statusHeight;
	
	/**
	 * levelWidth and levelHeight are in pixels (tile count times tile size); levelDiamonds counts
	 * the tiles coded 40 to 44 at load.
	 */
	private int levelWidth, levelHeight, levelDiamonds;
		
	/**
	 * xOffSet/yOffSet are added to world pixel positions when drawing. The Adjust values shift the
	 * camera toward the facing direction by up to the AdjustValue magnitude. The Counters hold the
	 * part of that shift not yet applied; paint eases them to zero.
	 */
	private int xOffSet, xOffSetAdjust, xOffSetAdjustValue, xOffSetCounter,
				yOffSet, yOffSetAdjust, yOffSetAdjustValue, yOffSetCounter;
	
	/**
	 * Tile size comes from Tiles.png, which is read as 10 columns by 5 rows.
	 */
	private int tileWidth, halfTileWidth, tileHeight, halfTileHeight;
	
	/**
	 * Indexed [row][column]. Emptied cells get a new {0} array instead of being changed in place,
	 * so a rock or gem array that was moved away stays intact wherever else it is referenced.
	 */
	private int[][][] level;
	//	[0] tile type: 10-19 = soil, 20-29 = wall (29 = closed exit),
	//	    30-39 = rock, 40-44 = gem, 48 = teleporter, 49 = open exit
	//	rocks and gems also hold [1] x, [2] y, [3] 0 = resting, 1 = falling
	
	private int[][] spiders;
	//	0, x position
	// 	1, y position
	// 	2, x delta
	// 	3, y delta
	// 	4, speed
	// 	5, move counter
	//	6, direction
	//	7, animation frame
	
	private int currentLevel, difficulty, exitX, exitY, teleportFrame;
	
	/**
	 * Each row is {fromX, fromY, toX, toY} in tile units; every pair read from a level is stored
	 * twice, once in each direction, so both ends lead to the other.
	 */
	private int[][] teleporters;
	
	/*
	 * Counts game cycles between checks for things to fall
	 */
	private int fallingCounter;
	
	/**
	 * Size of one back-buffer segment, which loadLevel derives by splitting the level into pieces
	 * no larger than MAX_BUFFER_WIDTH by MAX_BUFFER_HEIGHT.
	 */
	private int backBufferSegmentWidth, backBufferSegmentHeight;
	
	/* Player attributes */
	private int pXPos, pYPos, pDX, pDY, pSpeed, pDiamonds, pLives, pMove, pFrame,
				pCurrentTileX, pCurrentTileY, pMoveToTileX, pMoveToTileY;
				
	/**
	 * Animation frame count per player pose, indexed by P_UP to P_DEAD; the dead pose has a single
	 * frame.
	 */
	private final int[] P_FRAMES = {2, 2, 2, 2, 1};
	
	/**
	 * Row indexes into playerImages and the values of pMove.
	 */
	private final int P_UP = 0, P_DOWN = 1, P_LEFT = 2, P_RIGHT = 3,
						P_DEAD = 4;
	
	/**
	 * Prebuilt ending backdrop: a flat fill with a row of tile 20 along the top and bottom edges.
	 */
	private Image endScreen;
	
	/**
	 * Lines shown by the ending; paint draws them only while this is not null.
	 */
	private String[] endString;
	
	private int endStringCenterX, endStringTop;
	
	/**
	 * One row per gem: {tile code, x, y, dx, dy}, all in screen pixels.
	 */
	private int[][] endGems;
	
	/**
	 * {direction, frame, x, y, dx, 0} for the enemy shown in the ending, in screen pixels.
	 */
	private int[] endBaddy;
	
	/**
	 * When set, paint draws a short line from above that character's head, like a speech mark.
	 */
	private boolean playerTalking, enemyTalking;
	
	private Font[] endStringFont;
	
	/**
	 * True while the player sits exactly on a tile; a new target tile is chosen only then, so a
	 * step is always finished before the direction can change.
	 */
	private boolean pInTile;
	
	/**
	 * Rock and gem cells that may still fall or roll; the elements are the same arrays stored in
	 * level, and checkDrop moves them by changing their x and y entries.
	 */
	private Vector fallingObjects;
	
	/**
	 * Frame counts per spider direction, indexed by M_UP to M_RIGHT.
	 */
	private final int[] M_FRAMES = {2, 2, 2, 2};
	
	private final int M_UP = 0, M_DOWN = 1, M_LEFT = 2, M_RIGHT = 3;
	
	/* Spider array indexes */
	private final int M_X = 0, M_Y = 1, M_DX = 2, M_DY = 3, M_SPEED = 4,
						M_MOVE_COUNTER = 5, M_MOVE = 6, M_FRAME = 7;
	
	/* Score */
	private final int DIAMOND_SCORE = 10, ENEMY_SCORE = 20;
	
	/**
	 * Largest back-buffer segment size in pixels used when loadLevel splits the level.
	 */
	private final int MAX_BUFFER_WIDTH = 1000, MAX_BUFFER_HEIGHT = 1000;
	
	/**
	 * Written by the key handlers and read by the game thread and paint, which run on different
	 * threads, so they are volatile. keyPressed starts movement and stays set until stop clears
	 * it.
	 */
	private volatile boolean up, down, left, right, updateStatus, keyPressed, showingLevelNumber,
					levelClear, blankScreen, won, dead, gameover, gamecomplete;
	
	/* Sound variables */
	private Sound[] sounds;
	
	/**
	 * Tone-format byte sequences handed to the Sound class; WON_MELODY, DEAD_MELODY and BEEP_MED
	 * below select an entry.
	 */
	private final byte[][] soundBytes = {
			{2, 74,  58,  81, -47, -107, -51, -48, 4, 0, 27, 32, 105,  5, 88, 98, 7, 24, -94, 48, 73, -56, 26, 97, 8, 26, 65, 86, 24, -126,  0,  0}, /* Won */
			{2, 74,  58,  81, -47, -107, -51, -48, 4, 0, 27, 24,  77,  5, 80, 97, 5, -112, 65, -128, 0, 0}, /* Dead */
			{2, 74,  58,  81, -47, -107, -51, -48, 4, 0, 27, 32,  86,  0,  0} /* Diamond */
		};
	
	/**
	 * Indexes into sounds and soundBytes.
	 */
	private final int WON_MELODY = 0, 
					DEAD_MELODY = 1, BEEP_MED = 2;
	
	/**
	 * This is the constructor for the <code>DiamondMine2Canvas</code>, as well
	 * as initalizing the screen parameters it loads all of the graphics and 
	 * sounds into the game.
	 */
	public DiamondMine2Canvas() 
	{	
		// Height in pixels of the status strip; it must fit the 7-pixel icons and the 5-pixel
		// digits drawn at y = 1.
		statusHeight = 7;
		
		screenWidth = super.getWidth();
		halfScreenWidth = screenWidth/2;
		screenHeight = super.getHeight() - statusHeight;
		halfScreenHeight = screenHeight/2;
										
		// The camera leads by 0 pixels horizontally and 13 pixels vertically in the direction the
		// player faces.
		xOffSetAdjustValue = 0;
		yOffSetAdjustValue = 13;
		
		statusImage  = Image.createImage(screenWidth, statusHeight);
		statusGraphics = statusImage.getGraphics();
		
		// One Sound per entry of soundBytes, in the same order, so the melody constants index both
		// arrays.
		sounds = new Sound[soundBytes.length];
		
		/* Create sounds */
		for (int i = 0; i < sounds.length; i++)
		{
			sounds[i] = (new Sound(soundBytes[i], Sound.FORMAT_TONE));						
			sounds[i].init(soundBytes[i], Sound.FORMAT_TONE);
		}
		
		// If any sheet fails to load, the exception is dropped and every image field not yet
		// assigned stays null.
		try
		{
			tiles = new Image[50];
			
			Image tileSheet = Image.createImage(getClass().getResourceAsStream("/Tiles.png"));
					
			tileWidth = tileSheet.getWidth()/10;
			halfTileWidth = tileWidth/2;
			tileHeight = tileSheet.getHeight()/5;
			halfTileHeight = tileHeight/2;
			
			// The source offset for code i is column i mod 10 and row i / 10; for example, code 34
			// is cut from column 4 of row 3, and code 48 from column 8 of row 4. This loop fills
			// only code 10.
			for (int i = 10; i < 11; i++)
			{
				tiles[i] = getImage(tileSheet, tileWidth, tileHeight, 
						-(i-((i/10)*10))*tileWidth, -(i/10)*tileHeight);
			}

			// Codes 20 to 24.
			for (int i = 20; i < 25; i++)
			{
				tiles[i] = getImage(tileSheet, tileWidth, tileHeight, 
						-(i-((i/10)*10))*tileWidth, -(i/10)*tileHeight);
			}
			
			// Codes 29 to 34, so 29 is the last tile of row 2.
			for (int i = 29; i < 35; i++)
			{
				tiles[i] = getImage(tileSheet, tileWidth, tileHeight, 
						-(i-((i/10)*10))*tileWidth, -(i/10)*tileHeight);
			}
			
			// Codes 40 to 44.
			for (int i = 40; i < 45; i++)
			{
				tiles[i] = getImage(tileSheet, tileWidth, tileHeight, 
						-(i-((i/10)*10))*tileWidth, -(i/10)*tileHeight);
			}
			
			// Codes 48 and 49 from the last row of the sheet.
			for (int i = 48; i < 50; i++)
			{
				tiles[i] = getImage(tileSheet, tileWidth, tileHeight, 
						-(i-((i/10)*10))*tileWidth, -(i/10)*tileHeight);
			}
			
			// Rows 0 to 3 of the player sheet hold the two frames for each direction, and row 4
			// holds the dead pose.
			Image playerSheet = Image.createImage(getClass().getResourceAsStream("/PlayerImages.png"));
			
			playerImages = new Image[5][];
			
			for (int i = 0; i < 4; i++)
			{
				playerImages[i] = new Image[] {getImage(playerSheet, 
						tileWidth, tileHeight, 0, -tileHeight*i),
						getImage(playerSheet, tileWidth, tileHeight, -tileWidth, 
								-tileHeight*i)};	
			}
			
			/* Lay dead face down */
			playerImages[P_DEAD] = new Image[] {getImage(playerSheet, 
					tileWidth, tileHeight, 0, -tileHeight*4)};
			
			// The enemy sheet uses the same layout without a dead row: one row per direction, with
			// two frames each.
			Image baddies = Image.createImage(getClass().getResourceAsStream("/EnemyImages.png"));
			
			enemyImages = new Image[4][];
			
			for (int i = 0; i < 4; i++)
			{
				enemyImages[i] = new Image[] {getImage(baddies, 
						tileWidth, tileHeight, 0, -tileHeight*i),
						getImage(baddies, tileWidth, tileHeight, -tileWidth, 
								-tileHeight*i)};	
			}
			
			// The four teleporter frames lie side by side in one row.
			Image teleport = Image.createImage(getClass().getResourceAsStream("/TeleportImages.png"));
			
			teleportImages = new Image[4];
			
			for (int i = 0; i <teleportImages.length; i++)
			{
				teleportImages[i] = getImage(teleport, tileWidth, tileHeight, 
							-tileWidth*i, 0);
			}
			
			// Status.png layout: ten 3-pixel digits across x = 0 to 29, the lives icon at 30, the
			// diamond at 37, the slash at 46, and the options graphic from 49 to the end.
			Image status = Image.createImage(getClass().getResourceAsStream("/Status.png"));
			
			livesImage = getImage(status, 7, 7, -30, 0);
			
			diamondImage = getImage(status, 9, 7, -37, 0);
			
			slashImage = getImage(status, 3, 5, -46, 0);
			
			optionsImage = getImage(status, status.getWidth() - 49, 7, -49, 0);
			
			digits = new Image[10];
			
			// Digit d is cut from x = 3 * d, so digit 7 starts at pixel 21.
			for (int i = 0; i < digits.length; i++)
			{
				digits[i] = getImage(status, 3, 5, -3*i, 0);
			}
		}
		catch(Exception ex)
		{
		}
		
		// Covers the full canvas, status strip included, because the ending replaces the whole
		// screen.
		endScreen = Image.createImage(screenWidth, screenHeight + statusHeight);
		
		Graphics g = endScreen.getGraphics();

		g.setColor(0xAA9988);
		g.fillRect(0, 0, screenWidth, screenHeight + statusHeight);
		
		// One extra tile is drawn so that a partial last column is still covered when the screen
		// width is not a multiple of the tile width.
		for (int i = 0; i < (screenWidth/tileWidth)+1; i++)
		{
			g.drawImage(tiles[20], i*tileWidth, 0, (Graphics.TOP | Graphics.LEFT));
			
			g.drawImage(tiles[20], i*tileWidth, screenHeight + statusHeight, 
					(Graphics.BOTTOM | Graphics.LEFT));
		}
		
		// Player speed in pixels per tick; for 12x12 tiles it is 24 / 6 + 1 = 5. It need not
		// divide the tile size, because run clamps each step to the distance left to the target
		// tile.
		pSpeed = ((tileWidth + tileHeight)/6) + 1;
	}
	
	/**
	 * Cuts a sub-image by drawing the whole sheet at the negative offset (x, y) into a new mutable
	 * image of the wanted size, so only that region lands inside its bounds.
	 */
	private Image getImage(Image image, int width, int height, int x, int y)
	{
		Image newImage = Image.createImage(width, height);
				
		newImage.getGraphics().drawImage(image, x, y,
				(Graphics.TOP | Graphics.LEFT));
		
		return newImage;
	}
	
	/**
	 * Loads level data, sets default values for player and screen offsets, and
	 * sends the <code>DISPLAY_CANVAS</code> command to the listener
	 * 
	 * @param difficulty Integer representating the difficulty level of the game
	 * @param gauge Gauge pointer for the loading screen
	 */
	public void startGame(int difficulty, Gauge gauge)
	{
		this.difficulty = difficulty;
		
		currentLevel = 0;
		
		try { loadLevel(gauge); }
		catch (Exception ex) 
		{ }
		
		pLives = 5;
		
		score = 0;

		gauge.setValue(100);
		
		commandListener.commandAction(DISPLAY_CANVAS, this);
	}
	
	/**
	 * Advances to the next level only when the last level ended in a win. The dead flag is still
	 * set from the death here, because loadLevel clears it only afterwards, so after a death the
	 * same level is loaded again.
	 */
	public void nextLevel(Gauge gauge)
	{
		if (!dead)
			currentLevel++;
		
		try { loadLevel(gauge); }
		catch (Exception ex) 
		{ }
		
		gauge.setValue(100);
		
		commandListener.commandAction(DISPLAY_CANVAS, this);	
	}
	
	/**
	 * Loads level data, sets default values for player and screen offsets
	 * 
	 * @param gauge Gauge pointer for the loading screen
	 * 
	 * @throws Exception Thrown if there is a problem accessing the level data
	 */
	private void loadLevel(Gauge gauge)
			throws Exception
	{
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/Levels/level" +
				currentLevel + ".txt"));

		gauge.setValue(10);
				
		// The start position is stored in tiles and converted to pixels here.
		pXPos = dis.readInt() * tileWidth;
		pYPos = dis.readInt() * tileHeight;
		
		int levelWidth = dis.readInt(), levelHeight = dis.readInt();
		
		/* Load level data into ram */
		level = new int[levelHeight][levelWidth][1];
		
		this.levelWidth = (levelWidth * tileWidth);
		
		this.levelHeight = (levelHeight * tileHeight);
	
		// Number of segments is the ceiling of levelWidth / 1000 when the level is 1000 pixels or
		// wider; for example, 1200 pixels gives 1 + 1 = 2.
		int xSegments = this.levelWidth < MAX_BUFFER_WIDTH ? 1 :
			((this.levelWidth/MAX_BUFFER_WIDTH) + 
			(this.levelWidth%MAX_BUFFER_WIDTH == 0 ? 0 : 1));
		
		int ySegments = this.levelHeight < MAX_BUFFER_HEIGHT ? 1 :
			((this.levelHeight/MAX_BUFFER_HEIGHT) + 
			(this.levelHeight%MAX_BUFFER_HEIGHT == 0 ? 0 : 1));
		
		// Segment width is rounded up to the next multiple of tileWidth, and a full tile is added
		// when it is already a multiple. For example, 1200 / 2 = 600 with 12-pixel tiles gives 600
		// + 12 - 0 = 612.
		backBufferSegmentWidth = this.levelWidth/xSegments + tileWidth -
			((this.levelWidth/xSegments)%tileWidth);
		
		backBufferSegmentHeight = this.levelHeight/ySegments + tileHeight -
			((this.levelHeight/ySegments)%tileHeight);
		
		levelDiamonds = 0;
		
		fallingObjects = new Vector(10);
		
		Vector movingSpiders = new Vector(10);
		
		gauge.setValue(30);
		
		// The column-major read order must match the order used by saveGame and loadGame.
		for (int x = 0; x < level[0].length; x++)
		{
			for (int y = 0; y < level.length; y++)
			{
				level[y][x][0] = dis.readByte();
				
				/* Skip Empty Tiles*/
				if (level[y][x][0] != 0)
				{
					/* Rocks and gems also keep their position and falling state */
					if ((level[y][x][0] >= 30 && level[y][x][0] < 45) )
					{
						// Rock and gem cells become {code, x, y, 0}, so checkDrop can read their
						// position and falling state straight from the array.
						level[y][x] = new int[]{level[y][x][0], x, y, 0};
					}
					
					if (level[y][x][0] >= 40 && level[y][x][0] < 45)
					{
						levelDiamonds++;
					}
					
					/* Set exit tile */
					if (level[y][x][0] == 29)
					{
						exitX = x;
						exitY = y;
					}
					else if (level[y][x][0] >= 50 && level[y][x][0] < 60)
					{
						movingSpiders.addElement(new int[]{x*tileWidth, 
								y*tileHeight, 0, -(pSpeed - (3 - difficulty)), 
								pSpeed - (3 - difficulty), 0, 0, 0});
						
						// Remove spider from level map
						level[y][x] = new int[]{0};
					}
				}
			}
		}
		
		gauge.setValue(50);
		
		/* Read teleporter data */
		teleporters = new int[dis.readByte() * 2][];
		
		for (int i = 0; i < teleporters.length/2; i++)
		{
			// Array initializers run from left to right, so the four reads give fromX, fromY, toX,
			// toY in file order.
			int[] pair = {dis.readByte(), dis.readByte(),
					dis.readByte(), dis.readByte() };
			
			teleporters[i * 2] = new int[] { pair[0], pair[1],
											 pair[2], pair[3] };
			
			teleporters[i * 2 + 1] = new int[] {pair[2], pair[3],
				pair[0], pair[1]};
		}
		
		/* Fill moving objects array with data */
		spiders = new int[movingSpiders.size()][];
		
		for (int i = 0; i < spiders.length; i++)
			spiders[i] = (int[])movingSpiders.elementAt(i);

		dis.close();
		
		gauge.setValue(70);
				
		// Current and target tiles are the same, so the player does not move until a direction is
		// held.
		pCurrentTileX = (pXPos/tileWidth);
		pCurrentTileY = (pYPos/tileHeight);
		
		pMoveToTileX = (pXPos/tileWidth);
		pMoveToTileY = (pYPos/tileHeight);
		
		pDX = 0;
		pDY = 0;
		pDiamonds = 0;
		pMove = P_RIGHT;
		pFrame = 0;
		pInTile = true;
		
		// A level smaller than the playfield is centred by giving it a positive offset; paint's
		// scrolling code only changes the offset when the level is larger.
		if (this.levelWidth < screenWidth)
			xOffSet = ((screenWidth - this.levelWidth) / 2);
		else
			xOffSet = 0;
		
		if (this.levelHeight < screenHeight)
			yOffSet = ((screenHeight - this.levelHeight) / 2);
		else
			yOffSet = 0;
		
		updateStatus = true;
		
		won = false;
		levelClear = false;
		dead = false;
		gameover = false;
		gamecomplete = false;
		
		/* Starts the level with "Level X" being display */
		showingLevelNumber = true;
		
		xOffSetCounter = 0;
		
		// Matches the initial P_RIGHT facing, since facing right uses the negative horizontal
		// adjust value.
		xOffSetAdjust = -xOffSetAdjustValue;
		
		yOffSetCounter = 0;
	
		yOffSetAdjust = 0;
		
		// Restarts the two-tick drop cadence so the first checkDrop of a level comes on the second
		// tick.
		fallingCounter = 0;
	}
	
	/**
	 * Reads the level and difficulty first and calls loadLevel, which rebuilds the grid size,
	 * spider count and teleporters from the level resource and resets the flags. The saved state
	 * then overwrites the player, the cells, fallingObjects and the spiders in the same order
	 * saveGame wrote them.
	 */
	public void loadGame(byte[] data, Gauge gauge) 
		throws Exception
	{
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		
		currentLevel = dis.readByte();
		difficulty = dis.readByte();
		
		loadLevel(gauge);
				
		pXPos = dis.readInt();
		pYPos = dis.readInt();
		// Single bytes are sign-extended, so only fields saved within -128 to 127 come back
		// unchanged.
		pDX = dis.readByte();
		pDY = dis.readByte();
		pSpeed = dis.readByte();
		pDiamonds = dis.readByte();
		pLives = dis.readByte();
		pMove = dis.readByte();
		pFrame = dis.readByte();
				
		pCurrentTileX = dis.readByte();
		pCurrentTileY = dis.readByte();
		
		pMoveToTileX = dis.readByte();
		pMoveToTileY = dis.readByte();
				
		gauge.setValue(80);
		
		for (int x = 0; x < level[0].length; x++)
		{
			for (int y = 0; y < level.length; y++)
			{
				byte type = dis.readByte();
				
				/* Values between 30 and 45 are rocks and gems, get position
				 * and falling state */
				if (type >= 30 && type < 45)
				{
					// Rock and gem records carry three more bytes: x, y and the falling flag.
					level[y][x] = new int[] {type, dis.readByte(), dis.readByte(), dis.readByte()};
				}
				else
				{
					level[y][x] = new int[] {type};
				}
			}
		}
		
		gauge.setValue(90);
		
		byte fallingObjectsCount = dis.readByte();
		
		// Holds the grid-array references, not copies.
		fallingObjects = new Vector(fallingObjectsCount);
		
		for (int i = 0; i < fallingObjectsCount; i++)
		{
			int y = dis.readByte();
			int x = dis.readByte();
			
			// Saved as (y, x). Looking the cell up in level again makes the vector and the grid
			// share the same array, which checkDrop needs because it moves the array through the
			// grid by changing its x and y entries.
			fallingObjects.addElement(level[y][x]);
		}
		
		// Spiders are matched to saved records by position in the array, so the level resource
		// must yield the same number and order of spiders as when saving; a marker of -1 means
		// that spider was killed.
		for (int i = 0; i < spiders.length; i++)
		{
			if (dis.readByte() == -1)
			{
				spiders[i] = null;
			}
			else
			{
				spiders[i][M_X] = dis.readInt();
				spiders[i][M_Y] = dis.readInt();
				spiders[i][M_DX] = dis.readByte();
				spiders[i][M_DY] = dis.readByte();
				spiders[i][M_SPEED] = dis.readByte();
				spiders[i][M_MOVE_COUNTER] = dis.readByte();
				spiders[i][M_MOVE] = dis.readByte();
				spiders[i][M_FRAME] = dis.readByte();
			}
		}
		
		dis.close();
		
		gauge.setValue(100);
	}
	
	/**
	 * Writes the state as bytes in the order loadGame reads it; the gauge shows progress.
	 */
	public byte[] saveGame(Gauge gauge)
	{
		
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			DataOutputStream dos = new DataOutputStream(baos);
			
			gauge.setValue(10);
			
			// writeByte keeps only the low eight bits, so level numbers, tile coordinates, speeds
			// and counts survive a round trip only within -128 to 127.
			dos.writeByte(currentLevel);
			dos.writeByte(difficulty);
			dos.writeInt(pXPos);
			dos.writeInt(pYPos);
			dos.writeByte(pDX);
			dos.writeByte(pDY);
			dos.writeByte(pSpeed);
			dos.writeByte(pDiamonds);
			dos.writeByte(pLives);
			dos.writeByte(pMove);
			dos.writeByte(pFrame);
					
			dos.writeByte(pCurrentTileX);
			dos.writeByte(pCurrentTileY);
			
			dos.writeByte(pMoveToTileX);
			dos.writeByte(pMoveToTileY);
			
			gauge.setValue(20);
			
			/* Rocks and gems also store their position and falling state */
			for (int x = 0; x < level[0].length; x++)
			{
				for (int y = 0; y < level.length; y++)
				{
					// Column-major, like the level resource; rock and gem cells also write their
					// x, y and falling flag.
					dos.writeByte(level[y][x][0]);
					
					if (level[y][x][0] >= 30 && level[y][x][0] < 45)
					{
						dos.writeByte(level[y][x][1]);
						dos.writeByte(level[y][x][2]);
						dos.writeByte(level[y][x][3]);	
					}
				}
			}
			
			gauge.setValue(50);
			
			dos.writeByte(fallingObjects.size());
			
			for (int i = 0; i < fallingObjects.size(); i++)
			{
				// Written as y then x, the order loadGame reads them back.
				int[] fallingObject = (int[])fallingObjects.elementAt(i);
				
				dos.writeByte(fallingObject[2]);
				dos.writeByte(fallingObject[1]);
			}
			
			gauge.setValue(70);
			
			for (int i = 0; i < spiders.length; i++)
			{
				// The marker byte, -1 for a killed spider or 0 before a full record, tells
				// loadGame whether eight more values follow.
				if (spiders[i] == null)
				{
					dos.writeByte(-1);
				}
				else
				{
					dos.writeByte(0);
					dos.writeInt(spiders[i][M_X]);
					dos.writeInt(spiders[i][M_Y]);
					dos.writeByte(spiders[i][M_DX]);
					dos.writeByte(spiders[i][M_DY]);
					dos.writeByte(spiders[i][M_SPEED]);
					dos.writeByte(spiders[i][M_MOVE_COUNTER]);
					dos.writeByte(spiders[i][M_MOVE]);
					dos.writeByte(spiders[i][M_FRAME]);
				}
			}
			
			gauge.setValue(80);
			
			return baos.toByteArray();
		}
		catch(Exception ex)
		{	
			System.out.println("Saveing");
			
			return null;
		}
	}

	/**
	 * Draws the game objects that are on the screen, header, and level info.
	 * 
	 * @param g Graphics to draw on
	 */
	protected void paint(Graphics g) 
	{
		// The ending draws everything in screen pixels, with no scroll offset.
		if (gamecomplete)
		{
			g.drawImage(endScreen, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			for (int i = 0; i < endGems.length; i++)
			{
				g.drawImage(tiles[endGems[i][0]], endGems[i][1], 
						endGems[i][2], Graphics.TOP | Graphics.LEFT);
			}
			
			g.drawImage(playerImages[pMove][pFrame], pXPos, pYPos, 
					Graphics.TOP | Graphics.LEFT);
			
			g.drawImage(enemyImages[endBaddy[0]][endBaddy[1]], 
					endBaddy[2], endBaddy[3], Graphics.TOP | Graphics.LEFT);
			
			if (playerTalking)
			{
				// The player's speech mark rises up and to the right from above the head; the
				// enemy's mark goes up and to the left.
				g.drawLine(pXPos + halfTileWidth, pYPos - halfTileHeight,
						pXPos + tileWidth, pYPos - halfTileHeight - tileHeight);
			}
			
			if (enemyTalking)
			{
				g.drawLine(endBaddy[2] + halfTileWidth, endBaddy[3] - halfTileHeight,
						endBaddy[2], endBaddy[3] - halfTileHeight - tileHeight);
			}
			
			if (endString != null)
			{
				// Uses the Font[] overload, so endString must not have more lines than
				// endStringFont has fonts.
				drawText(g, endString, endStringFont, true,
						endStringCenterX, endStringTop);
			}
		}
		else
		{
			// The status strip is rebuilt only after a change to score, lives or diamonds, which
			// sets updateStatus.
			if (updateStatus)
			{
				statusGraphics.setColor(0xFFFFFF);
				
				statusGraphics.fillRect(0, 0, screenWidth,
						statusHeight);
				
				statusGraphics.drawImage(optionsImage,
						screenWidth - optionsImage.getWidth(), 0,
						Graphics.LEFT | Graphics.TOP);
				
				int startPos = 0;
				
				// Five score digits from the ten-thousands place down; for example, score 1230
				// shows 0 1 2 3 0. Scores of 100000 or more show only their low five digits.
				int placeValue = 10000;
				
				/* Draw Level Score */
				for (int i = 5; i > 0; i--)
				{
					statusGraphics.drawImage(digits[(score/placeValue)%10], 
							startPos, 1, Graphics.TOP | Graphics.LEFT);

					placeValue /= 10;
					
					startPos += digits[0].getWidth() + 1;
				}
				
				/* Draw Lives Image */
				statusGraphics.drawImage(livesImage, startPos, 0, 
						Graphics.TOP | Graphics.LEFT);
				
				startPos += livesImage.getWidth() + 1;
				
				// Lives, collected diamonds and the level's diamond total each show as two digits,
				// so 5 lives appears as 05.
				statusGraphics.drawImage(digits[(pLives/10) % 10], 
						startPos, 1, Graphics.TOP | Graphics.LEFT);
				
				startPos += digits[0].getWidth() + 1;
				
				statusGraphics.drawImage(digits[pLives%10], 
						startPos, 1, Graphics.TOP | Graphics.LEFT);
				
				startPos += digits[0].getWidth() + 1;
				
				/* Draw Diamond Image */
				statusGraphics.drawImage(diamondImage, startPos, 0, 
						Graphics.TOP | Graphics.LEFT);

				startPos += diamondImage.getWidth() + 1;
				
				statusGraphics.drawImage(digits[(pDiamonds/10) % 10], 
						startPos, 1, Graphics.TOP | Graphics.LEFT);
				
				startPos += digits[0].getWidth() + 1;
				
				statusGraphics.drawImage(digits[pDiamonds%10], 
						startPos, 1, Graphics.TOP | Graphics.LEFT);
				
				startPos += digits[0].getWidth() + 1;
				
				statusGraphics.drawImage(slashImage, 
						startPos, 1, Graphics.TOP | Graphics.LEFT);
				
				startPos += slashImage.getWidth() + 1;

				statusGraphics.drawImage(digits[(levelDiamonds/10) % 10], 
						startPos, 1, Graphics.TOP | Graphics.LEFT);
				
				startPos += digits[0].getWidth() + 1;
				
				statusGraphics.drawImage(digits[levelDiamonds%10], 
						startPos, 1, Graphics.TOP | Graphics.LEFT);
				
				updateStatus = false;
			}
					
			/* Determine the offset on the x axis */
			if ( ((pXPos + halfTileWidth) > 
				 (halfScreenWidth + xOffSetAdjust - xOffSetCounter)
				 && (levelWidth + xOffSet > screenWidth)))
			{
				xOffSet = (halfScreenWidth + xOffSetAdjust 
						- xOffSetCounter - (pXPos + halfTileWidth));
				
				/* Check for right side of map and keep from going past */
				if (levelWidth + xOffSet < screenWidth)
					xOffSet = -(levelWidth - screenWidth);
				else if (xOffSet > 0)
					xOffSet = 0;
			}
			else if ( (pXPos + halfTileWidth) < 
					(halfScreenWidth + xOffSetAdjust 
					- xOffSetCounter - xOffSet) && xOffSet < 0)
			{
				xOffSet = (halfScreenWidth + xOffSetAdjust 
						- xOffSetCounter - (pXPos + halfTileWidth));
				
				/* Check for left side of map and keep from going past */
				if (levelWidth + xOffSet < screenWidth)
					xOffSet = -(levelWidth - screenWidth);
				else if (xOffSet > 0)
					xOffSet = 0;
			}
			
			// Each paint eases the pending shift toward zero by counter / 5 + 1; a counter of 13
			// goes 10, 7, 5, 3, 2, 1, 0. Easing stops after a win or death so the camera holds
			// still.
			if (!won && !dead)
			{
				if (xOffSetCounter > 0)
					xOffSetCounter -= (xOffSetCounter/5) + 1;
				else if (xOffSetCounter < 0)
					xOffSetCounter += 
						((-xOffSetCounter)/5) + 1;
			}
			
			/* Determine the offset on the y axis */
			if ( ((pYPos + halfTileHeight) > 
					 (halfScreenHeight + yOffSetAdjust 
							 - yOffSetCounter)
					 && (levelHeight + yOffSet > screenHeight))
				   || ((pYPos + halfTileHeight) < 
					   (halfScreenHeight + yOffSetAdjust 
							   - yOffSetCounter - yOffSet) && yOffSet < 0))
			{
				yOffSet = (halfScreenHeight + yOffSetAdjust 
						- yOffSetCounter - (pYPos + halfTileHeight));
				
				/* Check for bottom of map and keep from going past */
				if (levelHeight + yOffSet < screenHeight)
					yOffSet = -(levelHeight - screenHeight);
				else if (yOffSet > 0)
					yOffSet = 0;
			}
			
			if (!won && !dead)
			{
				if (yOffSetCounter > 0)
					yOffSetCounter -= (yOffSetCounter/5) + 1;
				else if (yOffSetCounter < 0)
					yOffSetCounter += 
						((-yOffSetCounter)/5) + 1;
			}
						
			// Clears only the playfield; the status strip is copied over the rest afterwards.
			g.setColor(0xAA9988);
			g.fillRect(0, 0, screenWidth, screenHeight);
					
			// One extra tile in each direction, plus the inclusive loop bounds, covers tiles cut
			// at the screen edges.
			int numTilesX = ((screenWidth/tileWidth) + 1);
			int numTilesY = ((screenHeight/tileHeight) + 1);
			
			// With a centred level the offset is positive and startX is zero or negative, so the
			// bounds check below skips columns outside the grid.
			int startX = -xOffSet/tileWidth;
			int startY = -yOffSet/tileHeight;
			
			/* Draw all of the level tiles */
			for (int x = startX; x <= startX + numTilesX; x++)
			{
				for (int y = startY; y <= startY + numTilesY; y++)
				{
					if ( x >= 0 && y >= 0 && y < level.length && x < level[y].length)
					{
						// Code 0 is empty and not drawn; spiders are not in the grid and are drawn
						// separately.
						if (level[y][x][0] > 0)
						{
							g.drawImage(tiles[level[y][x][0]], xOffSet + x * tileWidth, yOffSet + y * tileHeight, Graphics.TOP | Graphics.LEFT);
						}
					}
				}
				
			}

			/* Draw teleporter holes under spiders, rolling objects and 
			 * player to give implementaion of going under the ground */ 
			for (int i = 0; i < teleporters.length; i++)
			{
				// Both directions of every pair are listed, so drawing each source position
				// animates both ends of each link.
				g.drawImage(teleportImages[teleportFrame], 
						xOffSet + (teleporters[i][0] * tileWidth),
						yOffSet + (teleporters[i][1] * tileHeight),
						Graphics.TOP | Graphics.LEFT);
			}
			
			/* Draw Moving Spiders */
			for (int i = 0; i < spiders.length; i++)
			{
				if (spiders[i] != null)
				{
					g.drawImage(enemyImages[spiders[i][M_MOVE]]
							[spiders[i][M_FRAME]],
							xOffSet + spiders[i][M_X], 
							yOffSet + spiders[i][M_Y], 
							Graphics.TOP | Graphics.LEFT);
					
				}
			}
			
			/* Draw Player */
			g.drawImage(playerImages[pMove][pFrame], 
					xOffSet + pXPos, 
					yOffSet + pYPos, Graphics.TOP | Graphics.LEFT);
			
			/* Draw Falling Objects */
			for (int j = 0; j < fallingObjects.size(); j++)
			{
				int[] fallingObject = (int[])fallingObjects.elementAt(j);
				
				g.drawImage(tiles[fallingObject[0]], 
						xOffSet + fallingObject[1] * tileWidth,
						yOffSet + fallingObject[2] * tileHeight,
						Graphics.TOP | Graphics.LEFT);	
			}
	
			g.drawImage(statusImage, 0, screenHeight, Graphics.TOP | Graphics.LEFT);
			
			/* Display Level Messages */
			if (levelClear)
			{
				// floatTexts entries are split into lines at commas. Entry 0 is shown on level
				// clear, 1 on game over, 2 with the one-based level number while it is announced,
				// and 3 while paused.
				drawText(g, parseString(floatTexts[0]), getFont(floatTextFonts[0]), true, 
						halfScreenWidth, halfScreenHeight);
			}
			else if (gameover)
			{
				drawText(g, parseString(floatTexts[1]), getFont(floatTextFonts[1]), true,
						halfScreenWidth, halfScreenHeight);
			}
			
			if (showingLevelNumber)
				drawText(g, parseString(floatTexts[2] + (currentLevel + 1)), 
						getFont(floatTextFonts[2]), true, halfScreenWidth, halfScreenHeight);
					
			if (paused)
				drawText(g, parseString(floatTexts[3]), getFont(floatTextFonts[3]), true,
						halfScreenWidth, halfScreenHeight);
		}
		
		// Whites out the whole canvas for one frame before LEVEL_ENDED; the clip is widened so the
		// status strip is covered too, and the flag clears itself.
		if (blankScreen)
		{
			g.setColor(0xFFFFFF);
			g.setClip(0, 0, screenWidth, screenHeight + statusHeight);
			g.fillRect(0, 0, screenWidth, screenHeight + statusHeight);
			blankScreen = false;
		}
	}
	
	/**
	 * A new thread is made on the first call, or when the old one has ended while neither running
	 * nor paused. If the old thread is still alive, for example asleep inside the loop, setting
	 * running lets that thread carry on, so two loops never run at once.
	 */
	public void start() 
	{
		if (gameThread == null || (!running && !paused && !gameThread.isAlive()))
		{
			gameThread = new Thread(this);
			
			running = true;
			
			gameThread.start();
		}
		else if (gameThread.isAlive())
		{
			running = true;
		}
	}
	
	/**
	 * The run loop exits after its current pass. Clearing keyPressed keeps the player still on
	 * return until a key is pressed.
	 */
	public void stop()
	{
		running = false;
		keyPressed = false;
	}
	
	public void hideNotify() 
	{
		stop();
	}
	
	public void showNotify() 
	{
		start();
	}

	/**
	 * Setting keyPressed makes sure the game loop runs the death branch, which is inside the
	 * keyPressed check, even if no key is held. It is called on the game thread from moveSpiders
	 * and checkDrop.
	 */
	public void killPlayer()
	{
		playSound(sounds[DEAD_MELODY]);
		
		vibrate(50, 500);
		
		pMove = P_DEAD;
		pFrame = 0; 
		
		dead = true;

		keyPressed = true;
	}
		
	/**
	 * Moves each living spider one step, bounces it off anything solid in a random new direction,
	 * and kills the player when the player's centre lies inside a spider's tile-sized box.
	 */
	private void moveSpiders()
	{
		for (int i = 0; i < spiders.length; i++)
		{
			if (spiders[i] == null)
				continue;
			
			spiders[i][M_X] += spiders[i][M_DX];
			spiders[i][M_Y] += spiders[i][M_DY];
			
			int tileX = 0, tileY = 0;
			
			/* Detect if a wall was hit */
			switch(spiders[i][M_MOVE])
			{
				// The probe point is the spider's leading edge, centred across its width: for up
				// the top edge, for down the tile its bottom edge enters.
				case M_UP:
					tileX = (spiders[i][M_X] + halfTileWidth)/tileWidth;
					tileY = spiders[i][M_Y]/tileHeight;
					break;
				case M_DOWN:
					tileX = (spiders[i][M_X] + halfTileWidth)/tileWidth;
					tileY = (spiders[i][M_Y] + tileHeight)/tileHeight;	
					break;
				case M_LEFT:
					tileX = spiders[i][M_X]/tileWidth;
					tileY = (spiders[i][M_Y] + halfTileHeight)/tileHeight;
					break;
				case M_RIGHT:
					tileX = (spiders[i][M_X] + tileWidth)/tileWidth;
					tileY = (spiders[i][M_Y] + halfTileHeight)/tileHeight;
					break;
			}	
			
			// Any code of 10 or more blocks spiders, including soil, rocks, gems, teleporters and
			// the exit. Only empty cells are passable.
			if (level[tileY][tileX][0] >= 10)
			{				
				/* Hit wall, fix possition */
				switch(spiders[i][M_MOVE])
				{
					case M_UP:
						// Snaps the spider flush against the blocking tile. For example, with
						// 12-pixel tiles, moving right to x = 23 probes column (23 + 12) / 12 = 2,
						// and a wall there resets x to 12.
						spiders[i][M_Y] = tileY * tileHeight + tileHeight;
						break;
					case M_DOWN:
						spiders[i][M_Y] = tileY * tileHeight - tileHeight;
						break;
					case M_LEFT:
						spiders[i][M_X] = tileX * tileWidth + tileWidth;
						break;
					case M_RIGHT:
						spiders[i][M_X] = tileX * tileWidth - tileWidth;
						break;
				}
				
				/* Get new random direction */
				spiders[i][M_MOVE] = BSCanvas.getRandom(4);
				
				switch (spiders[i][M_MOVE])
				{
					case M_UP:
						spiders[i][M_DX] = 0;
						spiders[i][M_DY] = -spiders[i][M_SPEED];
						break;
					case M_DOWN:
						spiders[i][M_DX] = 0;
						spiders[i][M_DY] = spiders[i][M_SPEED];
						break;
					case M_LEFT:
						spiders[i][M_DX] = -spiders[i][M_SPEED];
						spiders[i][M_DY] = 0;
						break;
					case M_RIGHT:
						spiders[i][M_DX] = spiders[i][M_SPEED];
						spiders[i][M_DY] = 0;
						break;
				}
			}
			
			// Uses the player's centre point against the spider's whole box, so a spider only
			// brushing the player's edge does not kill.
			if ( (pXPos + halfTileWidth) >= 
				 spiders[i][M_X] && 
				 (pXPos + halfTileWidth) <= 
				 spiders[i][M_X] + tileWidth &&
				 (pYPos + halfTileHeight) >= 
				 spiders[i][M_Y] &&
				 (pYPos + halfTileHeight) <= 
				 spiders[i][M_Y] + tileHeight)
			{
				killPlayer();
			}
		}
	}

	/**
	 * Each pass either shows the level number for two seconds or, once a key has been pressed and
	 * the level is still running, does one game tick of about 66 ms. The level ends inside the
	 * tick by calling stop, so the loop then exits.
	 */
	public void run()
	{
		while (running)
		{
			try {
				if (showingLevelNumber)
				{
					repaint();
					Thread.sleep(2000);
					showingLevelNumber = false;
					repaint();
				}
				
				/* Pauses the gaming when the level ends by the player either dying
				 * or getting to the exit */
				if (!levelClear && !gameover)
				{
					// Nothing moves until the first key press of the level, because keyPressed
					// stays false until then.
					if (keyPressed)
					{
						teleportFrame++;
						
						if (teleportFrame == teleportImages.length)
							teleportFrame = 0;
						
						// When more than one direction is held, up wins, then down, then left,
						// then right.
						if (pInTile)
						{
							/* Set which tile should next be moved to and set motion */
							if (up == true)
							{
								pMoveToTileX = pCurrentTileX;
								pMoveToTileY = pCurrentTileY - 1;	
								if (pMove != P_UP)
								{
									pMove = P_UP;
									// The camera target is adjust - counter. Adding the change in
									// adjust to the counter keeps that target the same at first,
									// and paint then eases the counter to zero, so the view glides
									// to its new lead. For example, turning up from right adds 13
									// to the counter.
									yOffSetCounter += yOffSetAdjustValue -
									(yOffSetAdjust);
									yOffSetAdjust = yOffSetAdjustValue;
									
									xOffSetCounter += -xOffSetAdjust + 0;
									xOffSetAdjust = 0;
								}
								
							}
							else if (down == true)
							{	
								pMoveToTileX = pCurrentTileX;
								pMoveToTileY = pCurrentTileY + 1;
								if (pMove != P_DOWN)
								{
									pMove = P_DOWN;
									yOffSetCounter += -yOffSetAdjustValue - 
									(yOffSetAdjust);
									yOffSetAdjust = -yOffSetAdjustValue;
									
									xOffSetCounter += -xOffSetAdjust + 0;
									xOffSetAdjust = 0;
								}
							}
							else if (left == true)
							{
								pMoveToTileX = pCurrentTileX - 1;
								pMoveToTileY = pCurrentTileY;
								if (pMove != P_LEFT)
								{
									pMove = P_LEFT;
									xOffSetCounter += xOffSetAdjustValue -
									(xOffSetAdjust);
									xOffSetAdjust = xOffSetAdjustValue;
									
									yOffSetCounter += -yOffSetAdjust + 0;
									yOffSetAdjust = 0;
								}
							}
							else if (right == true) 
							{
								pMoveToTileX = pCurrentTileX + 1;
								pMoveToTileY = pCurrentTileY;
								if (pMove != P_RIGHT)
								{
									pMove = P_RIGHT;
									xOffSetCounter += -xOffSetAdjustValue -
									(xOffSetAdjust);
									xOffSetAdjust = -xOffSetAdjustValue;
									
									yOffSetCounter += -yOffSetAdjust + 0;
									yOffSetAdjust = 0;			
								}
							}
						}
						
						/* Used to compair player position to position of next tile */
						int difX = 0, difY = 0;

						// Codes 20 to 39 (walls, the closed exit and rocks) block the move, except
						// for a rock pushed sideways into an empty cell.
						if (level[pMoveToTileY][pMoveToTileX][0] >= 20 &&
							level[pMoveToTileY][pMoveToTileX][0] < 40)
						{
							/* Check to see if position is on a rock and 
							 * if it can be moved */
							int rockToTileX;
							
							// Rocks can be pushed only along a row, never up or down.
							if (pCurrentTileY == pMoveToTileY &&
								level[pMoveToTileY][pMoveToTileX][0] >= 30 &&
								level[pMoveToTileY][pMoveToTileX][0] < 40)
							{
								rockToTileX = pMoveToTileX;
								
								if (pMoveToTileX - pCurrentTileX > 0)
									rockToTileX++;
								else
									rockToTileX--;
								
								// The cell beyond the rock must be empty (code below 10) and free
								// of any spider's tile.
								if (level[pMoveToTileY][rockToTileX][0] < 10)
								{
									/* Check for a spider in the way */
									boolean spiderInWay = false;
									
									for (int i = 0; i < spiders.length; i++)
									{
										if (spiders[i] != null)
										{
											if ( ((spiders[i][M_X] + halfTileWidth)/tileWidth) == rockToTileX
												&&
												((spiders[i][M_Y] + halfTileHeight)/tileHeight) == pMoveToTileY
												)
											{
												spiderInWay = true;
											}
										}
									}
									
									if (!spiderInWay)
									{
										// Moves the same array into the new cell and updates its
										// stored x, so any reference in fallingObjects stays
										// valid. The row is unchanged.
										level[pMoveToTileY][rockToTileX] = 
											 level[pMoveToTileY][pMoveToTileX];
										 
										 level[pMoveToTileY][pMoveToTileX] = new int[]{0};

										 level[pMoveToTileY][rockToTileX][1] = rockToTileX;
										 
										 /* Add rock to list of falling objects if
										  * the rock can fall after being moved */
										 if (level[pMoveToTileY+1][rockToTileX][0] < 10 ||
											 (level[pMoveToTileY+1][rockToTileX][0] >= 30
												 && level[pMoveToTileY+1][rockToTileX][0] <= 45 
												 && level[pMoveToTileY+1][rockToTileX][3] == 1))
										 {
											 fallingObjects.addElement(level[pMoveToTileY][rockToTileX]);
											 level[pMoveToTileY][rockToTileX][3] = 1;
										 }
										 
										 // The player moves only into the rock's old cell, which
										 // is empty now.
										 difX = (pMoveToTileX * tileWidth) - pXPos;
										 difY = (pMoveToTileY * tileHeight) - pYPos;
									}
									else
									{
										pMoveToTileX = pCurrentTileX;
										pMoveToTileY = pCurrentTileY;
									}
								}
								else
								{
									pMoveToTileX = pCurrentTileX;
									pMoveToTileY = pCurrentTileY;
								}
							}
							else
							{
								// A blocked move keeps difX and difY at zero, so the player stays
								// still this tick.
								pMoveToTileX = pCurrentTileX; // can`t go that way, stay there
								pMoveToTileY = pCurrentTileY;
							}
							
						}
						else
						{
							// Every other code (empty, soil, gem, teleporter or open exit) can be
							// entered.
							difX = (pMoveToTileX * tileWidth) - pXPos;
							difY = (pMoveToTileY * tileHeight) - pYPos;
						}
	
						// Each step is pSpeed toward the target, clamped to the distance left. If
						// the same key is still held and the tile beyond is passable (below 20 or
						// 40 and up), the remainder is added after tile entry is handled. For
						// example, pSpeed 5 with 2 pixels left lands on the tile and then moves 3
						// pixels on.
						int bonusDX = 0;
						
						/* Determine movement speed, and if character should continue
						 * in the same direction if there is a tile in the way*/
						if ( difX > 0)
						{
							pDX = pSpeed;
							if (pDX > difX) 
							{
								if (right && (level[pMoveToTileY][pMoveToTileX + 1][0] < 20 ||
										level[pMoveToTileY][pMoveToTileX + 1][0] >= 40))
								{
									bonusDX = pDX - difX;
								}
								
								pDX = difX;
							}
						}
						else if (difX < 0) 
						{
							pDX = -pSpeed;
							if (pDX < difX) 
							{
								if (left && (level[pMoveToTileY][pMoveToTileX - 1][0] < 20 ||
										level[pMoveToTileY][pMoveToTileX - 1][0] >= 40))
								{
									// pDX - difX is negative when moving left, so for example -5 -
									// (-2) gives -3 pixels of carryover.
									bonusDX = pDX - difX;
								}
								
								pDX = difX;
							}
						}
						else 
							pDX = 0;
						
						int bonusDY = 0;
						
						if (difY > 0)
						{
							pDY = pSpeed;
							if (pDY > difY)
							{
								if (down && (level[pMoveToTileY + 1][pMoveToTileX][0] < 20 ||
										level[pMoveToTileY + 1][pMoveToTileX][0] >= 40) )
								{
									bonusDY = pDY - difY;
								}
								
								pDY = difY;
							}
						}
						else if (difY < 0) 
						{
							pDY = -pSpeed;
							if (pDY < difY)
							{
								if (up && (level[pMoveToTileY - 1][pMoveToTileX][0] < 20 ||
										level[pMoveToTileY - 1][pMoveToTileX][0] >= 40) )
								{
									bonusDY = pDY - difY;
								}
								
								pDY = difY;
							}
						}
						else 
							pDY = 0;
						
						pXPos += pDX;
						pYPos += pDY;
						
						pFrame++;
						
						// Wraps the walking frame using the frame count of the current pose.
						if (pFrame == P_FRAMES[pMove])
							pFrame = 0;
						
						/* Character wasn't previously in the tile, but moves into it 
						 * change tile image and make tile eligible to dissapear*/
						if (!pInTile && pXPos % tileWidth == 0 && pYPos % tileHeight == 0)
						{
							/* If object is a soil tile delete the tile from the 
							 * level array once the character is entirely in that spot
							 */
							if (level[pMoveToTileY][pMoveToTileX][0] >= 10 &&
									level[pMoveToTileY][pMoveToTileX][0] < 20)
							{
								level[pMoveToTileY][pMoveToTileX] = new int[]{0};
								
							}
							/* Deletes collectable items from level when player is
							 * entirely in same spot as it */
							else if (level[pMoveToTileY][pMoveToTileX][0] >= 40)
							{
								/* If falling object, then remove object from
								 * falling object vector */
								if (level[pMoveToTileY][pMoveToTileX][0] < 45
									 &&
									level[pMoveToTileY][pMoveToTileX][3] != 0
								)
								{
									// A falling gem must leave the vector before collect empties
									// its cell, or checkDrop would keep moving the stale array.
									fallingObjects.removeElement
										(level[pMoveToTileY][pMoveToTileX]);
								}
								
								collect(pMoveToTileX, pMoveToTileY, 
										level[pMoveToTileY][pMoveToTileX][0]);
							}
							
							/* If a gem is above the tile that the player just 
							 * entered add it to the falling object vector
							 */
							if (pMoveToTileY - 1 >= 0 &&
								level[pMoveToTileY - 1][pMoveToTileX][0] >= 40 
								&& level[pMoveToTileY - 1][pMoveToTileX][0] < 45
								&& level[pMoveToTileY - 1][pMoveToTileX][3] == 0)
							{
								int y = pMoveToTileY - 1;
								
								while (y > 0 && level[y][pMoveToTileX][0] >= 30 
									&& level[y][pMoveToTileX][0] < 45
									&& level[y][pMoveToTileX][3] == 0)
								{
									fallingObjects.addElement(level[y][pMoveToTileX]);
									level[y][pMoveToTileX][3] = 1;
									y--;
								}
							}
							
							/* If a gem is above the tile that the player just 
							 * left add it to the falling object vector
							 */
							int y = pCurrentTileY - 1;
							
							while (y > 0 && level[y][pCurrentTileX][0] >= 30 
								&& level[y][pCurrentTileX][0] < 45
								&& level[y][pCurrentTileX][3] == 0)
							{
								fallingObjects.addElement(level[y][pCurrentTileX]);
								level[y][pCurrentTileX][3] = 1;
								y--;
							}
							
							// Updated only after the checks above, which need the tile the player
							// left. After a teleport, pXPos already holds the destination, so this
							// picks up the new tile.
							pCurrentTileX = (pXPos/tileWidth);
							pCurrentTileY = (pYPos/tileHeight);
							pInTile = true;
						}
						else if (pInTile && (pXPos % tileWidth != 0 
								|| pYPos % tileHeight != 0))
						{
							pInTile = false;
						}	
						
						/* Add bonus movement for continuing in same direction
						 * after hitting a wall */
						pXPos += bonusDX;
						pYPos += bonusDY;

						/* Handle moving spiders */
						moveSpiders();
						
						/* Animate spiders */
						for (int i = 0; i < spiders.length; i++)
						{
							if (spiders[i] != null)
							{
								spiders[i][M_FRAME]++;
								
								if (spiders[i][M_FRAME] == 
									M_FRAMES[spiders[i][M_MOVE]])
								{
									spiders[i][M_FRAME] = 0;
								}
							}
						}
						
						fallingCounter++;
						
						/* This is where the animation of rolling and falling 
						 * occurs, and is delayed by the value stored in fallingCounter */
						if (fallingCounter == 2)
						{
							fallingCounter = 0;
							
							checkDrop();					
						}
						
						repaint();
						serviceRepaints();
						Thread.sleep(66);
						
						/* Handles the end of the level */
						if (won)
						{
							stop();
							playSound(sounds[WON_MELODY]);
							repaint();
							Thread.sleep(1000);
							levelClear = true;
							repaint();
							Thread.sleep(1000);
							
							if (currentLevel == 11)
							{
								runEndSequence();
							}
							else
							{
								blankScreen = true;
								repaint();
								serviceRepaints();
								commandListener.commandAction(LEVEL_ENDED, this);
							}
						}
						else if (dead)
						{
							// dead stays set, so the listener's nextLevel call repeats the same
							// level; at zero lives the game-over message shows for three seconds
							// before GAME_ENDED.
							stop();
							pLives--;
							updateStatus = true;
							repaint();
							Thread.sleep(1000);
							
							if (pLives == 0)
							{
								gameover = true;
								repaint();
								Thread.sleep(3000);
								commandListener.commandAction(GAME_ENDED, this);
							}
							else
							{	
								commandListener.commandAction(LEVEL_ENDED, this);
							}
						}
					}
				}	
			}
			catch (InterruptedException ex) {}
		}
	}
	
	/**
	 * Plays a fixed animation on the game thread in screen pixels, with each frame about 66 ms and
	 * each dialogue line three seconds. Only the end screen, the gems, the player, the enemy and
	 * endString are drawn during it.
	 */
	private void runEndSequence()
	{
		/* Game Completed Screen */
		try
		{
			gamecomplete = true;
			
			playerTalking = false;
			enemyTalking = false;
			
			endGems = new int[5][5];
			
			for (int i = 0; i < endGems.length; i++)
			{
				// Gems 40 to 44 start stacked at the same point, with horizontal speeds -2 to 2
				// and an upward speed of 8.
				endGems[i][0] = 40 + i;
				endGems[i][1] = halfScreenWidth - halfTileWidth;
				endGems[i][2] = screenHeight + statusHeight - tileHeight*2;
				endGems[i][3] = -2 + i;
				endGems[i][4] = -8;
			}
			
			// The enemy starts just off the right edge, facing left and moving 8 pixels per frame.
			endBaddy = new int[]{M_LEFT, 0, screenWidth, 
					screenHeight + statusHeight - tileHeight*2, -8, 0};
			
			endString = null;
			
			pXPos = 0;
			pYPos = screenHeight + statusHeight - tileHeight*2;
			
			pMove = P_RIGHT;
		
			// The player walks in from the left at 3 pixels per frame until its centre reaches
			// mid-screen.
			while (pXPos + halfTileWidth < halfScreenWidth)
			{
				repaint();
				Thread.sleep(66);
				
				pXPos += 3;
				
				pFrame++;
				
				if (pFrame == P_FRAMES[pMove])
					pFrame = 0;
			}

			endString = parseString(floatTexts[5]);
			// One font per line of the dialogue, so these entries may have at most four
			// comma-separated lines.
			endStringFont = new Font[]{getFont(floatTextFonts[5]), getFont(floatTextFonts[6]), 
					getFont(floatTextFonts[7]), getFont(floatTextFonts[8])};
			
			endStringCenterX = halfScreenWidth;
			endStringTop = pYPos - halfTileHeight - 
					tileHeight - (endStringFont[0].getHeight() * 3);
			
			playerTalking = true;
		
			pFrame = 1;
			
			repaint();
			Thread.sleep(3000);
			
			endString = parseString(floatTexts[6]);
			
			repaint();
			Thread.sleep(3000);
			
			endString = parseString(floatTexts[7]);
			
			repaint();
			Thread.sleep(3000);
			
			endString = null;
			
			playerTalking = false;
			
			// The enemy walks left until its box meets the player's.
			while (pXPos + tileWidth < endBaddy[2])
			{
				endBaddy[2] += endBaddy[4];
				endBaddy[1]++;
				
				if (endBaddy[1] == enemyImages[endBaddy[0]].length)
					endBaddy[1] = 0;
				
				repaint();
				Thread.sleep(66);
			}
			
			endString = parseString(floatTexts[8]);
			
			endStringTop = pYPos - halfTileHeight - 
					tileHeight - (endStringFont[0].getHeight());
			
			playerTalking = true;

			pMove = P_DOWN;
			// A jump: dy starts at -8 and grows by 1 each frame, so after 17 frames (-8 through 8)
			// the total is 0 and the loop ends back on the start row, 51 pixels to the left. The
			// gems follow the same arc, ending 34 and 17 pixels left, in place, and 17 and 34
			// pixels right.
			pDX = -3;
			pDY = -8;
			
			do
			{
				endStringCenterX += pDX;
				endStringTop += pDY;
				
				pXPos += pDX;
				pYPos += pDY;
				
				pDY++;
				
				pFrame++;
				
				if (pFrame == P_FRAMES[pMove])
					pFrame = 0;
			
				for (int i = 0; i < endGems.length; i++)
				{
					endGems[i][1] += endGems[i][3];
					endGems[i][2] += endGems[i][4];
					endGems[i][4]++;
				}
				
				repaint();
				Thread.sleep(66);
			}
			while (pYPos + tileHeight*2 < screenHeight + statusHeight);
			endString = null;
			
			playerTalking = false;
			
			// The enemy walks on left past the leftmost gem, which is gem 0 because it has the
			// most negative horizontal speed.
			while (endBaddy[2] > endGems[0][1])
			{
				endBaddy[2] += endBaddy[4];
				endBaddy[1]++;
				
				if (endBaddy[1] == enemyImages[endBaddy[0]].length)
					endBaddy[1] = 0;
				
				repaint();
				Thread.sleep(66);
			}
			
			endBaddy[0] = M_RIGHT;
			// Turning right also flips the speed to +8, which the final walk-off below reuses.
			endBaddy[4] = - endBaddy[4];
			
			while (endBaddy[2] < endGems[4][1])
			{
				endBaddy[2] += endBaddy[4];
				endBaddy[1]++;
				
				if (endBaddy[1] == enemyImages[endBaddy[0]].length)
					endBaddy[1] = 0;
				
				for (int i = 0; i < endGems.length; i++)
				{
					// Each gem the enemy passes is moved to y = -tileHeight, above the top edge,
					// so it disappears.
					if (endBaddy[2] > endGems[i][1])
					{
						endGems[i][2] = -tileHeight;
					}
				}
				
				repaint();
				Thread.sleep(66);
			}
			
			endBaddy[0] = M_LEFT;
			endBaddy[1] = 1;
			
			endString = parseString(floatTexts[9]);
			
			endStringCenterX = halfScreenWidth;
			endStringTop = endBaddy[3] - halfTileHeight - 
					tileHeight - (endStringFont[0].getHeight() * 3);

			enemyTalking = true;

			repaint();
			Thread.sleep(3000);
			
			endString = parseString(floatTexts[10]);
		
			repaint();
			Thread.sleep(3000);
		
			endString = parseString(floatTexts[11]);
			
			repaint();
			Thread.sleep(3000);

			pMove = P_RIGHT;
			pDX = 8;
			
			endString = parseString(floatTexts[12]);
			playerTalking = true;
			enemyTalking = false;
			
			repaint();
			Thread.sleep(3000);
			
			endString = parseString(floatTexts[13]);
			
			repaint();
			Thread.sleep(3000);
			
			endString = parseString(floatTexts[14]);
	
			// Centres the text box so its left side lines up with the player, using the width of
			// the second line.
			endStringCenterX = pXPos + 
					endStringFont[0].stringWidth(endString[1])/2;
	
			endBaddy[0] = M_RIGHT;
			
			// The player and enemy walk right 8 pixels per frame until the text box has moved
			// fully past the right edge.
			while (endStringCenterX - 10 - 
					(endStringFont[0].stringWidth(endString[0])/2) < screenWidth)
			{
				endStringCenterX += pDX;
				
				pXPos += pDX;
				
				pFrame++;
				
				if (pFrame == P_FRAMES[pMove])
					pFrame = 0;
				
				endBaddy[2] += endBaddy[4];
				endBaddy[1]++;
				
				if (endBaddy[1] == enemyImages[endBaddy[0]].length)
					endBaddy[1] = 0;
				
				repaint();
				Thread.sleep(66);
			}
			
			Thread.sleep(1000);
			
			// Joining the two entries with a comma makes parseString return them as two lines,
			// each with its own font.
			endString = parseString(floatTexts[15] + "," + floatTexts[16]);
			endStringFont = new Font[]{getFont(floatTextFonts[15]), getFont(floatTextFonts[16])};
			endStringCenterX = halfScreenWidth;
			endStringTop = halfScreenHeight - getFont(floatTextFonts[15]).getHeight();
	
			repaint();
			Thread.sleep(3000);	
			
			commandListener.commandAction(GAME_ENDED, this);	
		}
		catch(InterruptedException ex) {}
	}
	
	/**
	 * Handles the object at tile (x, y) of the given code: the teleporter moves the player, and
	 * any other code empties the cell, where a gem scores and the open exit wins. It runs on the
	 * game thread, so the teleporter's animation blocks the game for about 1.4 seconds.
	 */
	private void collect(int x, int y, int type)
	{
		// The teleporter cell is never emptied, so it can be used again.
		if (type == 48)
		{
			for (int i = 0; i < teleporters.length; i++)
			{
				// Only the entry whose source is this tile is used; if none matches, nothing
				// happens.
				if (x == teleporters[i][0] && y == teleporters[i][1])
				{
					try
					{
						// Spins the player through four poses for seven frames of 100 ms each
						// before and after the jump.
						for (int j = 0; j < 7; j++)
						{
							switch(j%4)
							{
								case 0:
									pMove = P_UP;
									break;
								case 1:
									pMove = P_RIGHT;
									break;
								case 2:
									pMove = P_DOWN;
									break;
								case 3:
									pMove = P_LEFT;
									break;	
							}
							
							repaint();
							Thread.sleep(100);
						}
						
						// Sets both the position and the target tile to the destination; the
						// caller then updates the current tile from pXPos.
						pXPos = teleporters[i][2] * tileWidth;
						pYPos = teleporters[i][3] * tileHeight;
						pMoveToTileX = teleporters[i][2];
						pMoveToTileY = teleporters[i][3];
					
						for (int j = 0; j < 7; j++)
						{
							switch(j%4)
							{
								case 0:
									pMove = P_UP;
									break;
								case 1:
									pMove = P_RIGHT;
									break;
								case 2:
									pMove = P_DOWN;
									break;
								case 3:
									pMove = P_LEFT;
									break;	
							}
							
							repaint();
							Thread.sleep(100);
						}
						
						return;
					}
					catch(InterruptedException ex)
					{
						return;
					}
				}
			}
		}
		else
		{
			level[y][x] = new int[]{0};
			
			if (type >= 40 && type < 45)
			{
				playSound(sounds[BEEP_MED]);
				
				pDiamonds++;
				// The gem score grows with difficulty: 10 per gem at difficulty 0, and 30 at
				// difficulty 2.
				score += DIAMOND_SCORE * (difficulty + 1);
				updateStatus = true;
				
				// Collecting the last gem replaces the closed exit (29) with the open exit (49) at
				// the position found during load.
				if (pDiamonds >= levelDiamonds)
					level[exitY][exitX] = new int[]{49};
			}
			else if (type == 49)
			{
				won = true;
			}
		}
	}
	
	/**
	 * Moves each object in fallingObjects by at most one tile. It falls if the cell below is
	 * empty, or else rolls right, then left, off a resting rock or gem, or stops. Objects that
	 * stop are removed from the vector with their flag cleared, and the i-- keeps the loop from
	 * skipping the element that slides into the freed slot.
	 */
	private void checkDrop()
	{				
		/* Check each object to see if it falls and if objects 
		 * fall on the player then the player loses a life */
		if (fallingObjects.size() > 0)
		{
			// Player and spiders are placed by the tile that holds their centre.
			int playerTileX = (pXPos + halfTileWidth)/tileWidth;
			int playerTileY = (pYPos + halfTileHeight)/tileHeight;
			
			for(int i = 0; i < fallingObjects.size(); i++)
			{
				int[] fallingObject = (int[])fallingObjects.elementAt(i);

				// A spider beside the object on the same row blocks rolling toward that side.
				boolean spiderLeft = false, spiderRight = false;
				
				for (int j = 0; j < spiders.length; j++)
				{
					if (spiders[j] != null)
					{
						int spiderTileX = (spiders[j][M_X] + halfTileWidth)/tileWidth;
						int spiderTileY = (spiders[j][M_Y] + halfTileHeight)/tileHeight;		

						if (spiderTileX == fallingObject[1] - 1 && spiderTileY == fallingObject[2])
							spiderLeft = true;
						else if (spiderTileX == fallingObject[1] + 1 && spiderTileY == fallingObject[2])
							spiderRight = true;
					}
				}

				if (level[fallingObject[2] + 1][fallingObject[1]][0] < 10)
				{
					// An object in the player's tile, or just above it, hits the player: a gem is
					// collected, while a rock stops and kills the player.
					if ( (fallingObject[1] == playerTileX &&
						fallingObject[2] == playerTileY)
						||
						(fallingObject[1] == playerTileX &&
						fallingObject[2] + 1 == playerTileY)
						)
					{
						fallingObjects.removeElementAt(i--);
						
						if (fallingObject[0] >= 40)
							collect(fallingObject[1], fallingObject[2], fallingObject[0]);
						else
						{
							level[fallingObject[2]][fallingObject[1]][3] = 0;
							killPlayer();
						}
					}
					else
					{
						// Check for spider, kill spider if its there
						for (int j = 0; j < spiders.length; j++)
						{
							if (spiders[j] != null)
							{
								if ( (fallingObject[1] == 
									((spiders[j][M_X] + halfTileWidth)/tileWidth) )
									&&
									fallingObject[2] + 1 == 
									((spiders[j][M_Y] + halfTileHeight)/tileHeight) )
								{
									// At most one spider under the object is killed, scoring 20
									// times (difficulty + 1); the object still drops into that
									// tile.
									spiders[j] = null;
									score += ENEMY_SCORE * (difficulty + 1);
									updateStatus = true;
									break;
								}
							}
						}
						
						// Moves the same array down one row and updates its y, so the vector
						// reference follows it.
						level[fallingObject[2] + 1][fallingObject[1]] =
							 level[fallingObject[2]][fallingObject[1]];
						
						level[fallingObject[2]][fallingObject[1]] = new int[]{0};
						
						fallingObject[2]++;
					}
				}
				else if (level[fallingObject[2] + 1][fallingObject[1]][0] >= 30 && 
						 level[fallingObject[2] + 1][fallingObject[1]][0] < 45 &&
						 level[fallingObject[2] + 1][fallingObject[1]][3] == 0 &&
						 (playerTileX != fallingObject[1] + 1 || playerTileY != fallingObject[2])
						 && level[fallingObject[2]][fallingObject[1] + 1][0] < 10 
						 && level[fallingObject[2] + 1][fallingObject[1] + 1][0] < 10
						 && !spiderRight)
				{
						level[fallingObject[2]][fallingObject[1] + 1] =
							 level[fallingObject[2]][fallingObject[1]];
						
						level[fallingObject[2]][fallingObject[1]] = new int[]{0};
						
						fallingObject[1]++;
				}
				else if (level[fallingObject[2] + 1][fallingObject[1]][0] >= 30 && 
						 level[fallingObject[2] + 1][fallingObject[1]][0] < 45 &&
						 level[fallingObject[2] + 1][fallingObject[1]][3] == 0 &&
						 (playerTileX != fallingObject[1] - 1 || playerTileY != fallingObject[2])
						 && level[fallingObject[2]][fallingObject[1] - 1][0] < 10 
						 && level[fallingObject[2] + 1][fallingObject[1] - 1][0] < 10
						 && !spiderLeft)
				{
					level[fallingObject[2]][fallingObject[1] - 1] = level[fallingObject[2]][fallingObject[1]];
					
					level[fallingObject[2]][fallingObject[1]] = new int[]{0};
					
					fallingObject[1]--;
				}
				else if (level[fallingObject[2] + 1][fallingObject[1]][0] < 30 ||
						 level[fallingObject[2] + 1][fallingObject[1]][0] >= 45 ||
						 level[fallingObject[2] + 1][fallingObject[1]][3] == 0)
				{
					vibrate(50, 100);
					
					fallingObjects.removeElementAt(i--);
					
					level[fallingObject[2]][fallingObject[1]][3] = 0;
				}
			}
		}
	}
	
	/**
	 * Ignored after a win or death and during the level intro. A key code of -7 sends DISPLAY_MENU
	 * instead of moving. Game actions are checked first, and the number keys 2, 4, 6 and 8 are the
	 * fallback when a key has no game action.
	 */
	public void keyPressed(int keyCode) 
	{
		if (!won && !dead && !showingLevelNumber)
		{	
			// Set before the key is decoded, so any accepted key, even one that maps to no
			// direction, starts the game loop.
			keyPressed = true;
			
			int action = getGameAction(keyCode);
				
			if (keyCode == -7)
				commandListener.commandAction(DISPLAY_MENU, this);
			else
			{	
				switch (action)
				{
					case UP:
						up = true;
						break;
					case LEFT:
						left = true;
						break;
					case RIGHT:        
						right = true;
						break;
					case DOWN:  
						down = true;
						break;
					default:
						switch (keyCode)
						{
							/* Up */
							case KEY_NUM2:
								up = true;
								break;
							/* Left */
							case KEY_NUM4:
								left = true;
								break;
							/* Right */
							case KEY_NUM6:
								right = true;
								break;
							/* Down */
							case KEY_NUM8:
								down = true;
								break;
						}
						
						break;
				}
			}
		}
	}
	
	/**
	 * Release always clears the matching flag, even while input is ignored, so no direction stays
	 * held across a death or the level intro.
	 */
	public void keyReleased(int keyCode) 
	{
		switch (getGameAction(keyCode))
		{
			case UP:
				up = false;
				break;
			case LEFT:
				left = false;
				break;
			case RIGHT:        
				right = false;
				break;
			case DOWN:  
				down = false;
				break;
			default:
				switch (keyCode)
				{
					/* Up */
					case KEY_NUM2:
						up = false;
						break;
					/* Left */
					case KEY_NUM4:
						left = false;
						break;
					/* Right */
					case KEY_NUM6:
						right = false;
						break;
					/* Down */
					case KEY_NUM8:
						down = false;
						break;						
				}
				
				break;
		}
	}
	
	/**
	 * Splits text at every comma; n commas give n + 1 lines, so "a,,b" gives "a", "" and "b", and
	 * text without commas gives one line.
	 */
	public String[] parseString(String text)
	{
		/* Calculate the number of line breaks */
		int count = 0;
		
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == ',')
				count++;
		}
		
		String[] strings = new String[count + 1];
		
		/* Fill string array */
		for (int i = 0; i < count; i++)
		{
			strings[i] = text.substring(0, text.indexOf(','));
			text = text.substring(text.indexOf(',') + 1);
		}
		
		strings[count] = text;
		
		return strings;
	}
	
	/**
	 * Gives every line the same font and draws them with the Font[] overload.
	 */
	public void drawText(Graphics g, String[] text, Font font, boolean drawBorder,
			int centerX, int top)
	{
		Font[] fonts = new Font[text.length];
		
		for (int i = 0; i < fonts.length; i++)
			fonts[i] = font;
		
		drawText(g, text, fonts, drawBorder, centerX, top);
	}
	
	/**
	 * Sizes a box to the widest line and the summed line heights, fills it white, then draws each
	 * line in black, centred on centerX and stacked from top, with an optional black border. fonts
	 * needs at least as many entries as text has lines.
	 */
	private void drawText(Graphics g, String[] text, Font[] fonts, boolean drawBorder,
			int centerX, int top)
	{
		int textWidth = 0, textY = 0, textHeight = 0;
		
		/* Calculate need size for area where text will be displayed */
		for (int i = 0; i < text.length; i++)
		{
			textWidth = Math.max(fonts[i].stringWidth(text[i]), textWidth);
			
			textHeight += fonts[i].getHeight();
		}
		
		/* Blank out space for text */
		g.setColor(0xFFFFFF);
		g.fillRect(centerX - (textWidth/2) - 2, top - 2, textWidth + 2, textHeight + 2);
		
		g.setColor(0x000000);
		
		/* Display text */
		for (int i = 0; i < text.length; i++)
		{
			g.setFont(fonts[i]);
			g.drawString(text[i], centerX, top + textY,
					Graphics.TOP | Graphics.HCENTER);
			
			textY += fonts[i].getHeight();
		}
		
		if (drawBorder)
			g.drawRect(centerX - (textWidth/2)  - 2, top - 2, textWidth + 2, textHeight + 2);
	}
}
