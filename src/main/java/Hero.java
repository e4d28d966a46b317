/*
 * Runs the player-controlled actor. Each update first calls readInput, which turns key state into
 * a pending action code and direction. It then lets the base Actor update run and, if that does
 * not handle the tick, sends the hero-only modes stored in m_attrs[3] to their handlers: roll,
 * aim, crate push and pull, climb, reload, break free, held and hold fire. Weapon stats, ammo
 * reserves and a 36-slot inventory are static and shared. Reserves are recounted from item effects
 * whenever the inventory changes, and save and load must handle fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Hero extends Actor {

	public int[] m_mar_I = new int[5];
	/**
	 * Counts updates in which neither flag 128 nor flag 256 is set.
	 */
	public int m_aliveTicks;

	public int[] m_anar_I = new int[4];

	/**
	 * Action code chosen by readInput for this tick, or -1 for none. It is read by onState0,
	 * onState1 and onAim, which map it to a mode: 0 idle, 1 walk, 3 attack, 6 aim, 7 roll, 8
	 * reload, 9 hold fire.
	 */
	private short pendingAction;
	/**
	 * Direction index from 0 to 7, matching angleTable, or -1 when no direction key was read.
	 */
	private short pendingDir;
	/**
	 * Copies of the previous tick's pending values, taken at the start of readInput before it
	 * clears them.
	 */
	private short lastAction;
	private short lastDir;

	public short[] m_aFar_S = new short[ 2 ];
	public short[] m_aXar_S = new short[ 2 ];

	/**
	 * Crate held in mode 14; grabDir is the facing at grab time and splits movement into toward
	 * grabDir (subState 1) and away from it (subState 2).
	 */
	private Crate grabbedCrate;
	private byte grabDir;

	private Crate climbCrate;
	/**
	 * 0 when climbing up and 1 when climbing down; onModeChanged also uses it as the animation
	 * variant for mode 15.
	 */
	private byte climbMode;
	/**
	 * Shared result buffer for getCrateBox, so each call overwrites the array returned by the
	 * previous call, including the one kept in m_crateBox.
	 */
	private static short [] copyBuffer = new short[ 4 ];
	public static short [] m_crateBox;
	
	/**
	 * Push and pull phase: 0 standing, 1 moving toward grabDir, 2 moving the other way. It also
	 * selects the mode 14 animation.
	 */
	private byte subState;

	public boolean m_aUZ = false;
	/**
	 * Counts fire presses while held; five presses start the break free.
	 */
	private byte hitCounter;
	/**
	 * Set by key 1024 in aim mode and used once by onAim to step to another target.
	 */
	private boolean cycleRequested;
	private boolean fireAgain;

	private short [] unitSlots = new short[ 15 ];

	/**
	 * Actor ids from collectTargets, sorted by descending candidateScores at the same index; at
	 * most 10 are kept.
	 */
	private short [] candidateIds = new short[ 10 ]; // candidate targets
	private short [] candidateScores = new short[ 10 ];
	private byte candidateCount;

	public Actor m_aimTarget;
	private byte candidateIndex;
	/**
	 * Current weapon index, also a row of m_weaponStats. Weapon 0 attacks in melee without ammo or
	 * aiming.
	 */
	public static byte m_weapon;
	/**
	 * Spread counter. A new target sets it to column 3 and a shot sets it to column 4. Each update
	 * lowers it by column 5, stopping at 0. While it is nonzero, shots use column 0 damage and
	 * random spread.
	 */
	public static int m_aimWobble;
	/**
	 * Weapon indices the weapon-change key may select; index 0 is set in setupSubclass and indices
	 * 1 and 2 are set by addItem.
	 */
	private boolean [] unlockFlags = new boolean[ 3 ];

	private int pistolAmmo;
	private int rifleAmmo;
	/**
	 * Reserves are static and are rebuilt by recountReserve from inventory effects, while the
	 * magazine counts above belong to the instance.
	 */
	private static int pistolReserve;
	private static int rifleReserve;

	/**
	 * Base firing angle in degrees for each direction index, used when there is no target and as
	 * the centre of the aim arc.
	 */
	private static final short [] angleTable = { 180, 0, 90, 270, 135, 45, 225, 315 };
	/**
	 * Columns per weapon row: 0 damage while wobbling, 1 steady damage, 2 magazine cap, 3 wobble
	 * on a new target, 4 wobble after a shot, 5 wobble decay per update, 6 spread width. The whole
	 * table is saved and loaded.
	 */
	public static short[][] m_weaponStats = { { 0, 0, 0, 0, 0, 0, 0 }, { 100, 200, 10, 16, 8, 2, 6 },
			{ 150, 300, 30, 20, 12, 2, 10 } };
	private int aimOffsetX;
	private int aimOffsetY;
	private int aimHeight;

	private static short [] animFrame = new short[2]; //not saved
	
	/**
	 * Null entries are empty slots; all static inventory methods scan the slots from index 0
	 * upward.
	 */
	public static InventoryItem [] m_inventory = new InventoryItem[36];
	/**
	 * Cleared at the start of every update and set by useItem, so it only names an item used
	 * during the current tick.
	 */
	public static InventoryItem m_usedItem;

	/**
	 * Actor holding the hero, set by acceptGrab. It is cleared by setMode(0) and at the end of
	 * onBreakFree.
	 */
	private Actor grabber;
	
	public Hero() {
		
	}
	
	public void countAliveTick() {
		this.m_aliveTicks++;
	}
	
	/**
	 * Seeds the parameters from attributes. Health (params 4) and max health (params 5) both start
	 * at attrs[21], so paintTargetMarker shows a full bar. params[1] is set to 7, which is neither
	 * 4 nor 5, so the hero never passes the target filters in meleeAttack or collectTargets.
	 */
	public void setupSubclass() {
		
		this.m_params = new int[ this.getParamCount() ];
		
		this.m_params[ 2 ] = this.m_attrs[ 16 ];
		this.m_params[ 1 ] = 7;
		this.m_params[ 8 ] = this.m_attrs[ 19 ];
		this.m_params[ 9 ] = this.m_attrs[ 20 ];
		this.m_params[ 5 ] = this.m_params[ 4 ] = this.m_attrs[ 21 ];
		
		this._aSZV( (short)1, true );
		
		this.clearUnitSlots();
		this.unlockFlags[ 0 ] = true;
	}
	
	public int getParamCount() {
		return 21;
	}
	
	public void paint(Graphics g, int floorX, int floorY) {
		super.paint( g, floorX, floorY );
	}

	public int hitByBullet(Bullet bullet) {
		return super.hitByBullet( bullet );
	}
	
	/**
	 * Bit 0x1000 of attrs[2] makes melee do nothing. Modes 6, 15, 16 and 17 also ignore it. In
	 * mode 14 the crate is released first, so the base hit starts from idle with no crate held.
	 */
	public int hitByMelee(Actor unit) {
		
		if( ( this.m_attrs[ 2 ] & 0x1000 ) == 0x1000 )
			return 0;
		
		switch( this.m_attrs[ 3 ] ) {
		case 6:
		case 15:
		case 16:
		case 17:
			return 0;
		case 14:
			this.releaseCrate();
			break;
		}
		
		return super.hitByMelee( unit );
	}
	
	public void hurt(Actor unit, Bullet bullet) {
		super.hurt( unit, bullet );
		
		Engine.flashHurt( (byte)0, (short)1 );
	}
	
	public void die(Actor unit, Bullet bullet) {
		super.die( unit, bullet );
	}
	
	/**
	 * Only accepted from mode 0, so a false return tells the crate the hero is busy; grabDir
	 * captures the facing at this moment.
	 */
	public boolean grabCrate(Crate crate) {
		if (this.m_attrs[ 3 ] == 0) {
			this.grabbedCrate = crate;
			this.grabDir = (byte)this.m_attrs[ 15 ];
			this.subState = 0;
			this.setMode( (short)14 );
			return true;
		}
		return false;
	}
	
	public boolean climbUp(Crate crate) {
		if (this.m_attrs[ 3 ] == 0) {
			this.climbCrate = crate;
			this.climbMode = 0;
			this.setMode( (short)15 );
			return true;
		}
		return false;
	}
	
	public boolean climbDown(Crate crate) {
		if (this.m_attrs[ 3 ] == 0) {
			this.climbCrate = crate;
			this.climbMode = 1;
			this.setMode( (short)15 );
			return true;
		}
		return false;
	}
	
	/**
	 * Offsets the crate's bound box by the crate position into copyBuffer, giving world
	 * coordinates; returns null when no crate is being climbed.
	 */
	public short[] getCrateBox() {
		if (this.climbCrate != null) {
			Util.offsetRectCopy( climbCrate.m_boundBox, copyBuffer, this.climbCrate.getX(), this.climbCrate.getY() );
			return copyBuffer;
		}
		return null;
	}
	
	public void setMode(short state) {
		
		// Leaving aim for any mode except aim, attack (5) or hold fire (19) drops the target, so
		// the next entry into aim starts from the top-scored candidate.
		if( this.m_attrs[ 3 ] == 13 && state != 13 &&  state != 5 && state != 19 )
			this.m_aimTarget = null;
		if( state == 0 ) this.grabber = null; // a hit that broke a grab must not block the next grab
		
		// Entering aim always refreshes the candidate list, but keeps a target that is still set,
		// as when returning from an attack, so only a fresh selection resets the wobble.
		if( state == 13 ) {
			this.collectTargets();
			if( this.m_aimTarget == null ) {
				this.m_aimTarget = this.getSelectedTarget();
				m_aimWobble = m_weaponStats[ m_weapon ][ 3 ];
			}
		}
		
		super.setMode( state );
		this.m_aUZ = false;
	}
	
	/**
	 * Picks the variant for the current mode, looks up its animation group in m_stateGroups and
	 * the animation for the facing in m_groupAnims. For example, mode 14 with subState 2 gives
	 * group 12, and facing 2 gives animation 51. Modes with empty rows (10, 11) keep their
	 * animation.
	 */
	public void onModeChanged() {
		byte action = 0;
		switch( this.m_attrs[ 3 ] ) {
		case 5:
			action = this.m_attackVariant;
			break;
		case 6:
			action = this.m_hurtVariant;
			break;
		case 14:
			action = this.subState;
			break;
		case 15:
			action = this.climbMode;
			break;
		}

		if( m_stateGroups[ this.m_attrs[ 3 ] ].length > 0 ) {
			this.m_animGroup = m_stateGroups[ this.m_attrs[ 3 ] ][ action ];
			super.setAnim( m_groupAnims[ this.m_animGroup ][ this.m_attrs[ 15 ] ] );
		}
	}
	
	/**
	 * Aim wobble decays first, then input is read unless flag 128 or 256 is set or bit 0x2000 of
	 * attrs[2] blocks it. The base update gets the first chance to handle the mode. Returns false
	 * only for modes neither layer handles.
	 */
	public boolean update() {
		if( this.m_attrs[ 4 ] <= 0 ) System.out.println("error!");
		m_usedItem = null;
		// the aim steadies
		if( m_weapon != 0 ) {
			// With the rifle, a new target sets the wobble to 20 and it drops by 2 per update, so
			// the aim is steady after 10 updates.
			m_aimWobble -= m_weaponStats[ m_weapon ][ 5 ];
			if( m_aimWobble < 0 )
				m_aimWobble = 0;
		}
		
		if (!this.hasFlag( 128 ) && !this.hasFlag( 256 ) ) {
			this.countAliveTick();
			
			this.pendingAction = -1;
			
			if( ( this.m_attrs[ 2 ] & 0x2000 ) != 0x2000 )
				this.readInput();
		}
		
		if( super.update() ) return true;
		
		switch( this.m_attrs[ 3 ] ) {
		case 12:
			this.onRoll();
			return true;
		case 13:
			this.onAim();
			return true;
		case 14:
			this.onPushPull();
			return true;
		case 15:
			this.onClimb();
			return true;
		case 16:
			this.onReload();
			return true;
		case 17:
			this.onBreakFree();
			return true;
		case 18:
			this.onHeld();
			return true;
		case 19:
			this.onHoldFire();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Idle handler. The direction is applied before any mode change so the new mode's animation
	 * uses the new facing. Aiming clears the index and target so setMode(13) picks the best
	 * candidate afresh.
	 */
	public void onState0() {
		
		if( this.pendingDir != -1 && this.m_attrs[ 15 ] != this.pendingDir )
			this.setDirection( pendingDir );
		
		 switch( this.pendingAction ) {
			case 1:
				this.setMode( (short)1 );
				break;
			case 3:
				this.m_attackVariant = 0;
				this.setMode( (short)5 );
				break;
			case 6:
				this.candidateIndex = 0;
				this.m_aimTarget = null;
				this.setMode( (short)13 );
				break;
			case 7:
				this.setMode( (short)12 );
				break;
			case  8:
				this.setMode( (short)16 );
				break;
		}
		
		if( this.m_attrs[ 3 ] == 0 ) {
		}
	}
	
	/**
	 * Walking handler: with no key this tick it returns to idle. It only moves if the mode is
	 * still walking after the switch, stepping by the current frame's step.
	 */
	public void onState1() {
		switch( this.pendingAction ) {
		case -1:
			this.setMode( (short)0 );
			break;
		case 3:
			this.m_attackVariant = 0;
			this.setMode( (short)5 );
			break;
		}

		if( m_attrs[ 3 ] == 1 ) {
			if( this.pendingDir != -1 && this.m_attrs[ 15 ] != this.pendingDir )
				this.setDirection( pendingDir );
		
			this.moveDistance( this.m_attrs[ 15 ], (short)this.getFrameStep() );
		
		}
	
	}
	
	/**
	 * Rolls in the facing set when the roll started and returns to idle at the animation end.
	 */
	public void onRoll() {
		this.moveDistance( this.m_attrs[ 15 ], (short)this.getFrameStep() );
		
		if( atEnd() ) {
			this.setMode( (short)0 );
		}
	}
	
	/**
	 * Plays the sound on the first tick only. At the end it uses the first inventory item with a
	 * -2 effect for weapon 1 or a -1 effect for weapon 2; the labelled break stops after one item.
	 * It then returns to aim.
	 */
	public void onReload() {		
		this.m_modeTimer++;
		
		if( this.m_modeTimer == 1 )
			SoundPlayer.play( 6, 1 );
		
		if( this.atEnd() ) {
			byte effCode = 0;
			switch( m_weapon ) {
			case 1:
				effCode = -2;
				break;
			case 2:
				effCode = -1;
				break;
			}
			
			reload:
			for( int i = 0; i < m_inventory.length; i++ ) {
				InventoryItem item = m_inventory[ i ];
				if( item == null ) continue;
				
				// Effect entries are GoodsLoader.effectFactor shorts long and start with the
				// effect code; recountReserve reads the next two as a range.
				short [] effs = GoodsLoader.goodsEffects[ item.getId() ];
				for( int j = 0; j < effs.length; j += GoodsLoader.effectFactor ) {
					if( effs[ j ] == effCode ) {
						this.useItem( item );
						break reload;
					}
				}
			}
			
			this.setMode( (short)13 );
		}
		
	}
	
	public void onPushPull() {	
		// The fire keys release the crate; KeyState.reset stops the same press from also starting
		// an action elsewhere this tick.
		if( KeyState.matchesPressed( 16512 ) ) {
			KeyState.reset();
			this.releaseCrate();
		}
		else {
			byte dir = -1;
			
			// Only the key pair on the grab axis counts: keys 4 and 8 for a grab facing 0 or 1,
			// keys 1 and 2 for a grab facing 2 or 3.
			switch( this.grabDir ) {
			case 0:
			case 1:
				if( KeyState.isHeld( 4 ) )
					dir = 0;
				else if( KeyState.isHeld( 8 ) )
					dir = 1;
				break;
			case 2:
			case 3:
				if( KeyState.isHeld( 1 ) )
					dir = 2;
				else if( KeyState.isHeld( 2 ) )
					dir = 3;
				break;
			}
			
			if( this.subState == 0 ) {
				if( dir != -1 ) {
					if( dir == this.grabDir )
						this.subState = 1;
					else
						this.subState = 2;
					this.setDirection( dir );
				}
			}
			else if( dir != -1 ) {
				if( dir != this.m_attrs[ 15 ] ) {
					if( dir == this.grabDir )
						this.subState = 1;
					else
						this.subState = 2;
					this.setDirection( dir );
				}
				
				// Moving toward grabDir, the hero steps exactly as far as drag reports the crate
				// moved, so the hero never passes it.
				if( this.subState == 1 ) {
					this.moveDistance( (short)dir, (short)this.grabbedCrate.drag( this, dir ) );
				}
				else if( this.subState == 2 ) {
					// Moving away, the hero steps a full drag step first and steps back if the
					// crate moved less. A blocked crate leaves the hero where it was.
					this.moveDistance( (short)dir, (short)this.grabbedCrate.getDragStep() );
					
					if( this.grabbedCrate.drag( this, dir ) < this.grabbedCrate.getDragStep() )
						this.moveDistance( (short)oppositeOf((short) dir), (short) this.grabbedCrate.getDragStep());
				}
			}
			else {
				this.subState = 0;
				this.setDirection( this.grabDir );
			}

		}
	}
	
	/**
	 * Precondition: grabbedCrate is not null, which holds on both callers' paths from mode 14.
	 * Both hero and crate go back to mode 0 before the reference is dropped.
	 */
	private void releaseCrate() {
		this.setMode( (short)0 );
		grabbedCrate.setMode( (short)0 );
		this.grabbedCrate = null;
	}
	
	public void onClimb() {
		short step = (short)this.getFrameStep();
		
		// Going up, the height in attrs[4] rises by crate height plus 1 before the move on each
		// frame with a positive step. Going down, the move comes first and the height drops after.
		if( step > 0 ) {
			if( climbMode == 0 )
				this.m_attrs[ 4 ] = (short)(this.m_attrs[ 4 ] + this.climbCrate.m_height + 1);
			else if( climbMode == 1 ) {
				m_crateBox = null;
			}
		}
		
		this.moveDistance( this.m_attrs[ 15 ], step );
		
		if( step > 0 && climbMode == 1 )
			this.m_attrs[ 4 ] = (short)(this.m_attrs[ 4 ] - ( this.climbCrate.m_height + 1 ));
		
		// At the end, climbing up stores the crate's world box as the surface stood on. Climbing
		// down clears it and frees the crate before returning to idle.
		if( this.atEnd() ) {
			if( climbMode == 0 ) {
				m_crateBox = this.getCrateBox();
			}
			else if( climbMode == 1 ) {
				m_crateBox = null;
				this.climbCrate.setMode( (short)0 );
				this.climbCrate = null;
			}
			this.setMode( (short)0 );
		}
	}
	
	/**
	 * Attack handler: it turns toward any target every tick, and the weapon sound plays only on
	 * the first tick of an attack with variant 0.
	 */
	public void onState5() {
		if( this.m_aimTarget != null ) {
			
			short tDir = this.dirTo8( this.m_aimTarget );
			if( tDir != this.m_attrs[ 15 ] ) {
				this.setDirection( tDir );
			}
		}
		this.m_modeTimer++;
		if( this.m_modeTimer == 1 && this.m_attackVariant == 0 ) {
			switch( m_weapon ) {
			case 0:
				SoundPlayer.play( 5, 1 );
				break;
			case 1:
				SoundPlayer.play( 3, 1 );
				break;
			case 2:
				SoundPlayer.play( 4, 1 );
				break;
			}
		}
		
		if( this.canAct() ) {
			this.applyFrameMove();
			
			// Frame event 1 is the melee hit and event 2 a shot. After a shot, spendAmmo's result
			// sends an emptied magazine to reload (1) or back to aim with no reserve (-1).
			switch( this.getFrameEvent() ) {
			case 1:
				this.m_meleeLanded = this.meleeAttack();
				if( this.m_meleeLanded ) {
				}
				break;
			case 2:
				
				this.shoot();
					
				int ammoCase = this.spendAmmo( m_weapon, 1 );
				if( ammoCase == 1 ) {
					this.setMode( (short)16 );
				}
				else if( ammoCase == -1 ){
					this.setMode( (short)13 );
				}

			
				break;
			}
		}
		
		if( this.m_attrs[ 3 ] == 5 && this.atEnd() ) {
			
			if( m_weapon == 0 ) {
				this.setMode( (short)0 );

			}
			else if( m_weapon == 1 || ( m_weapon == 2 && !KeyState.isHeld( 16512 ) ) ) {
				if( this.m_aimTarget != null && ( this.m_aimTarget.hasFlag( 256 ) 
						|| this.m_aimTarget.hasFlag( 128 )) ) {
					this.candidateIndex = 0;
					this.m_aimTarget = null;
				}
				this.setMode( (short)13 );
			}
			else if( m_weapon == 2 && KeyState.isHeld( 16512 ) ) {
				
				if( this.m_aimTarget == null || this.m_aimTarget.hasFlag( 256 ) 
						|| this.m_aimTarget.hasFlag( 128 ) ) {
					this.candidateIndex = 0;
					this.collectTargets();
					this.m_aimTarget = this.getSelectedTarget();
					m_aimWobble = m_weaponStats[ m_weapon ][ 3 ];
				}
				
				if( this.m_aimTarget != null ) {
					short tDir = this.dirTo8( this.m_aimTarget );
					this.setDirection( tDir );
				}
				
				// Rifle with the fire keys held: keeps the attack going. It picks a new target if
				// the old one is gone and resets the timer so the next tick plays the shot sound
				// again.
				this.m_modeTimer = 0;
			}
		}
		
	}
	
	/**
	 * Precondition: grabber is not null, as set by acceptGrab. If the grabber leaves its attack
	 * mode the hero breaks free at once; otherwise five fire presses are needed.
	 */
	public void onHeld() {
		if( this.grabber.m_attrs[ 3 ] != 5 ) {
			this.setMode( (short)17 );
		}
		else if( KeyState.matchesPressed( 16512 ) ) {
			KeyState.reset();
			
			this.hitCounter++;
			if( this.hitCounter >= 5 ) {
				this.setMode( (short)17 );
				this.hitCounter = 0;
			}
		}
	}
	
	/**
	 * On each action frame the grabber is put in mode 15; at the end the hero is freed and idle.
	 */
	public void onBreakFree() {
		if( this.canAct() ) {
			this.grabber.setMode((short)15);
		}
		
		if( this.atEnd() ) {
			this.grabber = null;
			this.setMode( (short)0 );
		}
	}
	
	/**
	 * After knockback ends, variant 1 with a grabber leads to being held, variant 2 leads to an
	 * attack with variant 1, and anything else leads to idle. The variant is then reset for the
	 * next hit.
	 */
	public void onState6() {
		this.applyKnockback();
		if( this.atEnd() ) {
			if( this.m_hurtVariant == 1 && this.grabber != null )
				this.setMode( (short)18 );
			else if( this.m_hurtVariant == 2 ) {
				this.m_attackVariant = 1;
				this.setMode( (short)5 );
			}
			else
				this.setMode( (short)0 );
			
			this.m_hurtVariant = 0;
		}
	}
	
	/**
	 * Aim handler: direction keys only turn the hero here; a direction press sets action 0, which
	 * drops back to idle facing that way.
	 */
	public void onAim() {
		
		if( this.pendingDir != -1 && this.m_attrs[ 15 ] != this.pendingDir )
			this.setDirection( pendingDir );
		
		switch( this.pendingAction ) {
		case 0:
			this.setMode( (short)0 );
			break;
		case 1:
			this.setMode( (short)1 );
			break;
		case 2:
			this.setMode( (short)12 );
			break;
		case 3:
			this.m_attackVariant = 0;
			this.setMode( (short)5 );
			break;
		case 8:
			this.setMode( (short)16 );
			break;
		case 9:
			this.setMode( (short)19 );
			break;
		}
		
		if( this.m_attrs[ 3 ] == 13 ) {
			if( this.cycleRequested ) {
				this.cycleRequested = false;
				
				this.collectTargets();
				// With two or more candidates, it keeps stepping until the choice differs from the
				// current target. The ids are distinct, so this ends within one full cycle. With
				// one or none it just advances, which may select the same target or null.
				if( this.candidateCount > 1 ) {
					Actor unit = null;
					do {
						this.nextTarget();
						unit = this.getSelectedTarget();
					}
					while( unit == this.m_aimTarget );
					this.m_aimTarget = unit;
				}
				else {
					this.nextTarget();
					this.m_aimTarget = this.getSelectedTarget();
				}
				m_aimWobble = m_weaponStats[ m_weapon ][ 3 ];
			}
			
			if( this.m_aimTarget != null ) {
				short tDir = this.dirTo8( this.m_aimTarget );
				
				if( tDir != this.m_attrs[ 15 ] ) {
					this.setDirection( tDir );
				}
			}
		}
	}
	
	/**
	 * Pistol hold: while the fire keys stay held, the frame index steps back on each action frame,
	 * holding the animation there. Releasing starts an attack with variant 0.
	 */
	public void onHoldFire() {
		
		this.fireAgain = false;
		if( !KeyState.isHeld( 16512 ) ) {
			if( this.canAct() )
				this.fireAgain = true;
		
			this.m_attackVariant = 0;
			this.setMode( (short)5 );
		}
		
		if( this.canAct() ) {
			this.m_frame[ 0 ]--;
		}
		
		if( this.m_aimTarget != null ) {
			short tDir = this.dirTo8( this.m_aimTarget );
			
			if( tDir != this.m_attrs[ 15 ] ) {
				this.setDirection( tDir );
			}
		}
	}
	
	
	public void _aSZV(short state, boolean reverse) {
	}
	
	/**
	 * Hits every actor in the solid list that passes all filters and overlaps the hero's bounds,
	 * not just the first. Returns true if at least one hitByMelee call returned a positive value.
	 */
	public final boolean meleeAttack() {
		boolean hit = false;
		
		final short [] area = this.getBounds();
		Actor unit = null;
		for( int i = 0; i < Engine.m_solidCount; i++ ) {
			unit = Engine.getActor( Engine.m_solidIds[ i ] );
			if( unit == null ) continue;
			if( !unit.hasFlag( 8 ) ) continue;
			if( unit.hasTypeFlag( 16 ) ) continue;
			if( unit.m_params[ 1 ] != 4 && unit.m_params[ 1 ] != 5 )
				continue;
			
			if( unit.hasFlag( 128 ) ) continue;
			if( unit.hasFlag( 256 ) ) continue;
			if( !Util.rectsIntersect( area, unit.getWorldBox() ) ) continue;
			if( unit.hitByMelee( this ) <= 0 ) continue;

			hit = true;
		}
		
		unit = null;
		return hit;
	}
	
	public final boolean shoot() {
		this.updateAimOffset();
		
		// The muzzle is the hero position plus the offsets from updateAimOffset; the bounds height
		// becomes the shot's Z.
		final int FIRE_X = this.m_attrs[ 8 ] + this.aimOffsetX;
		final int FIRE_Y = this.m_attrs[ 9 ] + this.aimOffsetY;
		final int FIRE_Z = this.aimHeight;
		
		int damage = m_weaponStats[ m_weapon ][ 1 ];
		if( damage <= 0 ) System.out.println( ">> ERROR : GUN POWER IS " + damage + "!!!" );

		int speed = 50;
		final int HURT_VARIANT = Engine.m_animations[ this.m_attrs[ 6 ] ].getLowNibble( this.m_attrs[ 7 ], this.m_frame[ 0 ] );
		
		int BULLET_ANGLE;
		// With a target the angle points straight at it. Only while wobbling does the shot get the
		// lower column 0 damage, spread and extra speed. For the rifle, the angle offset is
		// randomInt(10) minus 5.
		if( this.m_aimTarget != null ) {
			final int DX = this.m_aimTarget.m_attrs[ 8 ] - FIRE_X;
			final int DY = this.m_aimTarget.m_attrs[ 9 ] - FIRE_Y;
			BULLET_ANGLE = Util.atan2( DX, -DY );
			
			if( m_aimWobble != 0 ) {
				damage = m_weaponStats[ m_weapon ][ 0 ];
				BULLET_ANGLE += Util.randomInt( m_weaponStats[ m_weapon ][ 6 ] ) - m_weaponStats[ m_weapon ][ 6 ] / 2;
				speed += Util.randomInt( 16 );
			}
		}
		else {
			// Without a target the shot follows the facing angle and always gets spread and random
			// extra speed.
			final short BASE_ANGLE = angleTable[ this.m_attrs[ 15 ] ];
			BULLET_ANGLE = BASE_ANGLE + ( Util.randomInt( m_weaponStats[ m_weapon ][ 6 ] ) - m_weaponStats[ m_weapon ][ 6 ] / 2 );
			speed += Util.randomInt( 16 );
		}

		if( m_weapon == 1 ) {		
			if( Util.chance( 25 ) ) { // occasionally a deadly shot: negative damage takes all health
				damage = -damage;
				this.fireAgain = false;
			}
		}
		
		Bullet.fire( this, FIRE_X, FIRE_Y, FIRE_Z, BULLET_ANGLE, speed, damage, HURT_VARIANT );
		
		// Each shot resets the wobble to column 4, 8 for the pistol and 12 for the rifle, so rapid
		// fire stays inaccurate.
		m_aimWobble = m_weaponStats[ m_weapon ][ 4 ];
	
		return true;
	}
	
	/**
	 * Keeps the previous values, then rebuilds the pending action and direction from the keys for
	 * modes 0, 1 and 13. Other modes leave them at -1 unless the weapon is changed.
	 */
	public void readInput() {
		this.lastAction = this.pendingAction;
		this.lastDir = this.pendingDir;

		
		this.pendingAction = -1;
		this.pendingDir = -1;

		switch( this.m_attrs[ 3 ] ) {
		case 0:
			// With a gun and an empty magazine, fire reloads only when reserve ammo exists;
			// otherwise the press does nothing.
			if( KeyState.matchesPressed( 16512 ) ) {
				if( m_weapon == 0 ) {
					this.pendingAction = 3;
					this.pendingDir = this.m_attrs[ 15 ];
				}
				else {
					if( this.getAmmo( m_weapon ) <= 0 ) {
						if( this.getReserve( m_weapon ) > 0 ) {
							this.pendingAction = 8;
							this.pendingDir = this.m_attrs[ 15 ];
						}
					}
					else {
						this.pendingAction = 6;
						this.pendingDir = this.m_attrs[ 15 ];
					}
				}
			}
			else if( KeyState.matchesPressed( 16 ) );
			else if( KeyState.isTapped( 1 ) ) {
				this.pendingAction = 7;
				this.pendingDir = 2;
			}
			else if( KeyState.isTapped( 2 ) ) {
				this.pendingAction = 7;
				this.pendingDir = 3;
			}
			else if( KeyState.isTapped( 4 ) ) {
				this.pendingAction = 7;
				this.pendingDir = 0;
			}
			else if( KeyState.isTapped( 8 ) ) {
				this.pendingAction = 7;
				this.pendingDir = 1;
			}
			else if( KeyState.isHeld( 1 ) ) {
				this.pendingAction = 1;
				this.pendingDir = 2;
			}
			else if( KeyState.isHeld( 2 ) ) {
				this.pendingAction = 1;
				this.pendingDir = 3;
			}
			else if( KeyState.isHeld( 4 ) ) {
				this.pendingAction = 1;
				this.pendingDir = 0;
			}
			else if( KeyState.isHeld( 8 ) ) {
				this.pendingAction = 1;
				this.pendingDir = 1;
			}
			else if( KeyState.matchesPressed( 1 ) ) {
				this.pendingDir = 2;
			}
			else if( KeyState.matchesPressed( 2 ) ) {
				this.pendingDir = 3;
			}
			else if( KeyState.matchesPressed( 4 ) ) {
				this.pendingDir = 0;
			}
			else if( KeyState.matchesPressed( 8 ) ) {
				this.pendingDir = 1;
			}
			else if( KeyState.matchesPressed( 1 << 5 ) ) {
				this.pendingDir = 4;
			}
			else if( KeyState.matchesPressed( 1 << 6 ) ) {
				this.pendingDir = 5;
			}
			else if( KeyState.matchesPressed( 1 << 8 ) ) {
				this.pendingDir = 6;
			}
			else if( KeyState.matchesPressed( 1 << 9 ) ) {
				this.pendingDir = 7;
			}
			break;
		case 1:
			if( KeyState.isHeld( 1 ) ) {
				this.pendingAction = 1;
				this.pendingDir = 2;
			}
			else if( KeyState.isHeld( 2 ) ) {
				this.pendingAction = 1;
				this.pendingDir = 3;
			}
			else if( KeyState.isHeld( 4 ) ) {
				this.pendingAction = 1;
				this.pendingDir = 0;
			}
			else if( KeyState.isHeld( 8 ) ) {
				this.pendingAction = 1;
				this.pendingDir = 1;
			}
			break;
		case 13:
			// Holding fire with ammo makes the pistol enter hold fire (action 9) and other weapons
			// attack directly.
			if( KeyState.isHeld( 16512 ) && this.getAmmo( m_weapon ) > 0 ) {
				
				if( m_weapon == 1 ) {
					this.pendingAction = 9;
				}
				else {
					this.pendingAction = 3;
				}
			}
			else if( KeyState.matchesPressed( 16 ) );
			else if( KeyState.isHeld( 1 ) ) {
				this.pendingAction = 1;
				this.pendingDir = 2;
			}
			else if( KeyState.isHeld( 2 ) ) {
				this.pendingAction = 1;
				this.pendingDir = 3;
			}
			else if( KeyState.isHeld( 4 ) ) {
				this.pendingAction = 1;
				this.pendingDir = 0;
			}
			else if( KeyState.isHeld( 8 ) ) {
				this.pendingAction = 1;
				this.pendingDir = 1;
			}
			else if( KeyState.matchesPressed( 1 ) ) {
				this.pendingDir = 2;
				this.pendingAction = 0;
			}
			else if( KeyState.matchesPressed( 2 ) ) {
				this.pendingDir = 3;
				this.pendingAction = 0;
			}
			else if( KeyState.matchesPressed( 4 ) ) {
				this.pendingDir = 0;
				this.pendingAction = 0;
			}
			else if( KeyState.matchesPressed( 8 ) ) {
				this.pendingDir = 1;
				this.pendingAction = 0;
			}
			else if( KeyState.matchesPressed( 1024 ) ) {
				this.cycleRequested = true;
				KeyState.reset();
			}
			break;
		}
		 
		// change weapon
		if( KeyState.matchesPressed( 2048 ) && this.m_attrs[ 3 ] != 19 ) {
			KeyState.reset();
			byte next = m_weapon;
			do {
				next++;
				if( next > 2 )
					next = 0;
			}
			while( !this.unlockFlags[ next ] );
			
			if( next != m_weapon ) {
				this.setWeapon( next );
				this.pendingAction = 0;
				GameUi.setPendingMode( next );
			}
		}
	}
	
	
	
	public final void onEnemyKilled(Actor enemy) {
	}
	
	/**
	 * Writes after the base actor data in a fixed order that load reads back: weapon, four ammo
	 * ints, unlock flags, stats table, then per slot a tag of -1 or 1 with id and count.
	 */
	public void save(DataOutputStream out) throws Exception {
		super.save(out );
		
		out.writeByte( m_weapon );
		out.writeInt( pistolAmmo );
		out.writeInt( rifleAmmo );
		out.writeInt( pistolReserve );
		out.writeInt( rifleReserve );
		
		for( int i = 0; i < this.unlockFlags.length; i++ ) {
			out.writeBoolean( unlockFlags[ i ] );
		}
		
		Util.writeShortArray2D( m_weaponStats, out );
		
		for( int i = 0; i < m_inventory.length; i++ ) {
			InventoryItem slot = m_inventory[i];
			
			if( slot == null )
				out.writeByte( -1 );
			else {
				out.writeByte( 1 ); //for not null
				out.writeInt( slot.getId() );
				out.writeInt( slot.getCount() );
			}
		}
	}
	
	/**
	 * Any slot tag other than 1 gives an empty slot. Items are rebuilt with type 1, since save
	 * writes only id and count. The reserves come from the stream rather than from recountReserve.
	 */
	public void load(DataInputStream in) throws Exception {
		super.load(in );
		
		m_weapon = in.readByte();
		this.pistolAmmo = in.readInt();
		this.rifleAmmo = in.readInt();
		pistolReserve = in.readInt();
		rifleReserve = in.readInt();

		for( int i = 0; i < this.unlockFlags.length; i++ ) {
			unlockFlags[ i ] = in.readBoolean();
		}
		
		m_weaponStats = Util.readShortArray2D( in );
		
		for( int i = 0; i < m_inventory.length; i++ ) {
			byte isNotNUll = in.readByte();
			
			if( isNotNUll == 1) {
				int id = in.readInt();
				int count = in.readInt();
				
				m_inventory[i] = InventoryItem.create( 1, id, count );
			}
			else
				m_inventory[i] = null;
		}	
		
	}
	
	private void clearUnitSlots() {
		for( int i = 0; i < unitSlots.length; i++ )
			unitSlots[ i ] = -1;
	}
	
	
	/**
	 * Returns true only in modes 0, 1, 3, 4 and 12.
	 */
	public boolean _ahZ() {
		switch( this.m_attrs[ 3 ] ) {
		case 0:
		case 1:
		case 3:
		case 4:
		case 12:
			return true;
		default:
			return false;
		}
	}

	
	
	/**
	 * Any type other than 1 or 2 reads as 0, so weapon 0 always counts as having no magazine ammo.
	 */
	public int getAmmo(int type) {
		switch( type ) {
		case 1:
			return this.pistolAmmo;
		case 2:
			return this.rifleAmmo;
		}
		
		return 0;
	}
	
	public int getReserve(int type) {
		switch( type ) {
		case 1:
			return pistolReserve;
		case 2:
			return rifleReserve;
		}
		
		return 0;
	}
	
	/**
	 * Lowers only the magazine, never the reserve. Returns 1 when the magazine reaches 0 or below
	 * with reserve left, -1 when there is no reserve, and 0 otherwise. For example, 1 pistol round
	 * with reserve 30 gives 1 and a reload.
	 */
	private int spendAmmo(int type, int amount) {
		if( type == 1 ) {
			this.pistolAmmo -= amount;
			if( this.pistolAmmo <= 0 ) {
				if( pistolReserve > 0 )
					return 1;
				else
					return -1;
			}

		}
		else if( type == 2 ) {
			this.rifleAmmo -= amount;
			if( this.rifleAmmo <= 0 ) {
				if( rifleReserve > 0 )
					return 1;
				else
					return -1;
			}

		}
		
		return 0;
	}

	/**
	 * Clamps to column 2 of the weapon row, so rifle ammo of 25 plus 10 becomes 30.
	 */
	public void addAmmo(int type, int amount) {
		switch( type ) {
		case 1:
			this.pistolAmmo += amount;
			if( this.pistolAmmo > m_weaponStats[ type ][ 2 ] )
				this.pistolAmmo = m_weaponStats[ type ][ 2 ];
			break;
		case 2:
			this.rifleAmmo += amount;
			if( this.rifleAmmo > m_weaponStats[ type ][ 2 ] )
				this.rifleAmmo = m_weaponStats[ type ][ 2 ];
			break;
		}
	}
	
	/**
	 * Each -2 or -1 effect adds a random value from its range times the item count. An item of
	 * count 3 with a range of 5 to 5 adds 15. Values drawn from a wider range can change with
	 * every recount.
	 */
	private static void recountReserve() {
		pistolReserve = 0;
		rifleReserve = 0;
	
		for( int i = 0; i < m_inventory.length; i++ ) {
			final InventoryItem item = m_inventory[ i ];
			if( item == null ) continue;
			
			final short [] effs = GoodsLoader.goodsEffects[ item.getId() ];
			for( int j = 0; j < effs.length; j += GoodsLoader.effectFactor ) {
				if( effs[ j ] == -2 )
					pistolReserve += Util.randomRange( effs[ j + 1 ], effs[ j + 2 ] ) * item.getCount();
				else if( effs[ j ] == -1 )
					rifleReserve += Util.randomRange( effs[ j + 1 ], effs[ j + 2 ] ) * item.getCount();
			}
		}
	
	}
	
	/**
	 * Collects up to 10 targets from the active list. Each must lack type flag 16, have params[1]
	 * of 4 or 5 unless it is a Teleporter, have flag 8 and lack flag 128. A target in the aim arc
	 * gets 10000 added, so at distance 200 it scores 10800 and beats an out-of-arc target at
	 * distance 50 with 950.
	 */
	private void collectTargets() {
		Actor unit = null;
		
		this.candidateCount = 0;
		for( int i = 0; i < Engine.m_activeCount; i++ ) {
			if( this.candidateCount >= this.candidateIds.length ) break;
			unit = Engine.getActor( Engine.m_activeIds[ i ] );
			if( unit.hasTypeFlag( 16 ) ) continue;
			if( unit.m_params[ 1 ] != 4 && unit.m_params[ 1 ] != 5 ) {
				if( !( unit instanceof Teleporter ) ) continue;
			}
			if( !unit.hasFlag( 8 ) ) continue;
			if( unit.hasFlag( 128 ) ) continue;
			
			this.candidateIds[ this.candidateCount ] = unit.m_attrs[ 1 ];
			this.candidateScores[ this.candidateCount ] = this.targetScore( unit ); //dist
			if( this.isInAimArc( unit ) )
				this.candidateScores[ this.candidateCount ] += 10000;
			this.candidateCount++;
		}
		
		// sort candidates by score, highest first
		if( this.candidateCount >= 2 ) {
			boolean shouldSwap = false;
			boolean isSorted = false;
			// After each pass the lowest score sits at the end, so n shrinks. A pass with no swaps
			// ends the sort early.
			short n = (byte)( this.candidateCount - 1 );
			
			for ( int i = 0; i < this.candidateCount - 1; i++ ) {
				shouldSwap = false;
				for ( int j = 0; j < n; j++ ) {
					final short first =  this.candidateScores[ j ];
					final short second =  this.candidateScores[ j + 1 ];
					if ( first < second ) {
						this.candidateScores[ j ] = second;
						this.candidateScores[ j + 1 ] = first;
						
						final short temp = this.candidateIds[ j ];
						this.candidateIds[j] = this.candidateIds[ j + 1 ];
						this.candidateIds[ j + 1 ] = temp;
						
						shouldSwap = !isSorted;
					}
				}
				
				n -= 1;
				if ( !shouldSwap ) break;
			}
			
			// Keeps the selection inside the new list.
			if( this.candidateIndex >= this.candidateCount )
				this.candidateIndex = 0;
		}
		
	}
	
	/**
	 * Wraps to 0 after the last candidate; with no candidates the index is left unchanged.
	 */
	private void nextTarget() {
		if( this.candidateCount > 0 ) {
			this.candidateIndex++;
			if( this.candidateIndex >= this.candidateCount )
				this.candidateIndex = 0;
		}
	}
	
	private Actor getSelectedTarget() {
		return this.candidateCount <= 0 ? null : Engine.getActor( this.candidateIds[ this.candidateIndex ] );
	}
	
	/**
	 * Tests whether the angle to the actor lies within an arc of width attrs[23] centred on the
	 * facing angle. Facing 7 (315) with width 120 gives 255 to 375, which becomes -105 to 15, so
	 * angles up to 15 or from 255 upward are inside.
	 */
	private boolean isInAimArc(Actor unit) {
		final short dir = this.m_attrs[ 15 ];
		
		int START_ANGLE = angleTable[ dir ] - ( this.m_attrs[ 23 ] >> 1 );
		int END_ANGLE = angleTable[ dir ] + ( this.m_attrs[ 23 ] >> 1 );
		final int ANGLE = Util.atan2( unit.m_attrs[ 8 ] - this.m_attrs[ 8 ], -unit.m_attrs[ 9 ] + this.m_attrs[ 9 ] );
		
		if( END_ANGLE >= 360 ) {
			END_ANGLE -= 360;
			START_ANGLE -= 360;
		}
		
		if( START_ANGLE < 0 )
			return ANGLE <= END_ANGLE || ANGLE >= START_ANGLE + 360;
		return ANGLE > START_ANGLE && ANGLE < END_ANGLE;
	}
	
	/**
	 * Scores nearer actors higher and adds 1000 per unit of params[20]. At distance 300 with
	 * params[20] of 2 the score is 1000 - 300 + 2000 = 2700. The result is cut to a short.
	 */
	private short targetScore(Actor unit) {
		final int DX = Math.abs( unit.m_attrs[ 8 ] - this.m_attrs[ 8 ] );
		final int DY = Math.abs( unit.m_attrs[ 9 ] - this.m_attrs[ 9 ] );
 		final int DIST =  Util.approxHypot( DX, DY );
		return (short)(1000 - DIST + unit.m_params[ 20 ] * 1000);
	}
	
	/**
	 * attrs[6] selects the animation set, which shoot reads for the hurt variant; weapon values
	 * outside 0 to 2 leave it unchanged.
	 */
	public void setWeapon(byte weapon) {
		m_weapon = weapon;
		switch( weapon ) {
		case 0:
			this.m_attrs[ 6 ] = 0;
			break;
		case 1:
			this.m_attrs[ 6 ] = 1;
			break;
		case 2:
			this.m_attrs[ 6 ] = 2;
			break;
		}
	}
	
	/**
	 * Row is the animation group from m_stateGroups and column is the direction index; rows with 8
	 * entries also cover the diagonals 4 to 7.
	 */
	public static final short [][] m_groupAnims = {
		{ 0, 0, 1, 2, 3, 3, 4, 4 },
		{ 5, 5, 6, 7 },
		{ 13, 13, 14, 15, 16, 16, 17, 17 },
		{ 35, 35, 36, 37 },
		{ 23, 23, 24, 25 },
		{ 26, 26, 27, 28 },
		{ 29, 29, 30, 31 },
		{ 38, 38, 39, 40 },
		{ 41, 41, 42, 43 },
		{ 8, 8, 9, 10, 11, 11, 12, 12 },
		{ 44, 44, 45, 46 },
		{ 47, 47, 48, 49 },
		{ 50, 50, 51, 52 },
		{ 53, 53, 54, 55 },
		{ 53, 53, 54, 55 },
		{ 32, 32, 33, 34 },
		{ 56, 56, 57, 58 },
		{ 18, 18, 19, 20, 21, 21, 17, 17 },
		{ 71, 71, 72, 73, 74, 74, 75, 75 },
		};
	
	// animation indices per state
	public static final short [][] m_stateGroups = {
		{ 0 },
		{ 1 },
		{ 0 },
		{ 0 },
		{ 1 },
		{ 2, 3 },
		{ 4, 5, 6 },
		{ 0 },
		{ 7, 8 },
		{ 1 },
		{ },
		{ },
		{ 16 },
		{ 9 },
		{ 10, 11, 12 },
		{ 13, 14 },
		{ 17 },
		{ 15 },
		{ 0 },
		{ 18 },
		};
	
	private void updateAimOffset() {
		final short [] area = this.getBounds();
		// horizontal centre of the area, relative to the unit position
		this.aimOffsetX = area[ 0 ] + ( area[ 2 ] - area[ 0 ] ) / 2 - this.m_attrs[ 8 ];
	
		// Bounds [10, 40, 30, 80] at position (20, 80) give offsets 0 and 0 and a height of 40.
		this.aimOffsetY = area[ 3 ] - this.m_attrs[ 9 ] ;
		this.aimHeight = area[ 3 ] - area[ 1 ]; //yMax - yMin
	}

	
	/**
	 * Draws the marker above the actor in screen coordinates, with the frame picked by health
	 * thirds. With max 90, health above 60 gives frame 4, above 30 gives 5, and otherwise 3. The
	 * static animFrame is shared by every call: the frame moves every fourth call and cycles
	 * through 0 to 2.
	 */
	public static void paintTargetMarker(Graphics g, Actor unit, int healthMarginY) {
		final int TH_MAX_HEALTH = unit.m_params[ 5 ];
		final int TH_HEALTH = unit.m_params[ 4 ];
		
		final int BAR_X = unit.m_attrs[ 8 ] - Camera.getViewX();
		final int BAR_Y = unit.m_attrs[ 9 ] - Camera.getViewY() - healthMarginY - 10;
		
		final Animation anim = Engine.m_animations[ Engine.m_effectsAnim ];
		final byte FRAME_INDEX;
		if( TH_HEALTH > ( TH_MAX_HEALTH / 3 ) * 2 ){
			FRAME_INDEX = 4;
		}
		
		else if( TH_HEALTH > ( TH_MAX_HEALTH / 3 ) ) {
			FRAME_INDEX = 5;
		} 
		else {
			FRAME_INDEX = 3;
		}
		
		anim.drawSeqAdvance( g, FRAME_INDEX, animFrame, BAR_X, BAR_Y, false );
		
		animFrame[ 1 ]++;
		if( animFrame[ 1 ] > 3 ) {
			animFrame[ 1 ] = 0;
			animFrame[ 0 ]++;
			if( animFrame[ 0 ]  >= 3 )
				animFrame[ 0 ] = 0;
		}
	}
	

	
	/**
	 * Ids 14 and 15 unlock weapon indices 1 and 2 through the current player. Slots fill in index
	 * order: an empty slot gets a new item holding as much as it accepts, and a slot with the same
	 * type and id is topped up. Returns 0 when everything fit and -1 when some was left over, but
	 * what fit stays added.
	 */
	public static int addItem(int type, int id, int count) {
		if( id == 14 )
			Engine.m_player.unlockFlags[ 1 ] = true;
		else if( id == 15 ) {
			Engine.m_player.unlockFlags[ 2 ] = true;
		}
		
		int n = count;
		for( int i = 0; i < m_inventory.length; i++ ) {
			if( m_inventory[ i ] == null ) {
				final InventoryItem item = InventoryItem.create( type, id, 0 );
				n -= item.add( n );
				
				// add to pool
				m_inventory[ i ] = item;
			}
			// current slot is follow type & id
			else {
				if( m_inventory[ i ].getType() == type && m_inventory[ i ].getId() == id )
					n -= m_inventory[ i ].add( n );
			}
			
			if( n <= 0 ) {
				recountReserve(); // OK
				return 0;
			}
		}
		
		// no slot or capacity
		recountReserve();
		return -1;
	}
	
	/**
	 * Takes from matching slots in index order and empties slots that reach zero. Returns 0 after
	 * a full or partial removal and -1 only when nothing matched; the reserve is recounted only
	 * when something was removed.
	 */
	public static int removeItem(int type, int id, int count) {
		int n = count;
		for( int i = 0; i < m_inventory.length; i++ ) {
			if( m_inventory[ i ] == null ) continue;		
			final InventoryItem slot = m_inventory[ i ];
			
			if( slot.getType() == type && slot.getId() == id ) {
				n -= slot.remove( n );
				
				if( slot.getCount() <= 0 )
					m_inventory[ i ] = null;
				if( n == 0 ) {
					recountReserve(); // OK
					return 0;
				}
			}
		}
		
		// only part of the amount was removed
		if( n < count ) {
			recountReserve();
			return 0;
		}
		
		// nothing of this type and id found
		return -1;
	}
	
	/**
	 * Compares by reference and removes the whole stack, returning -1 when the item is not in the
	 * inventory.
	 */
	public static int discardItem(InventoryItem item) {
		for( int i = 0; i < m_inventory.length; i++ ) {
			if( m_inventory[ i ] == item ) {
				m_inventory[ i ] = null;
				recountReserve();
				return 0;
			}
		}
		
		return -1;
	}
	
	/**
	 * Applies the item to the hero, drops it once its count reaches zero and records it in
	 * m_usedItem for this tick.
	 */
	public int useItem(InventoryItem item) {
		if( item == null ) return -1;
		
		item.use( this );
		if( item.getCount() <= 0 )
			discardItem( item );
		
		m_usedItem = item;
		return 0;
	}
	
	/**
	 * Only a free hero in idle or walking mode can be grabbed. Mode 18 is then handled by onHeld,
	 * which relies on grabber being set.
	 */
	public boolean acceptGrab(Actor sourceUnit) {
		if( this.grabber != null )
			return false;
		
		if( !( this.m_attrs[ 3 ] == 0 || this.m_attrs[ 3 ] == 1 ) )
			return false;
		
		this.setMode( (short)18 );
		this.grabber = sourceUnit;
		
		return true;
	}
}
