import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class h extends Actor {

	public int[] m_mar_I = new int[5];
	public int m_aMI;

	public int[] m_anar_I = new int[4];

	private short pendingAction;
	private short pendingTarget;
	private short lastAction;
	private short lastTarget;

	public short[] m_aFar_S = new short[ 2 ];
	public short[] m_aXar_S = new short[ 2 ];

	private Crate pendingOwner;
	private byte pendingKind;

	private Crate pendingRecord;
	private byte pendingMode;
	private static short [] copyBuffer = new short[ 4 ];
	public static short [] m_alar_S;
	
	private byte subState;

	public boolean m_aUZ = false;
	private byte hitCounter;
	private boolean cycleRequested;
	private boolean fireAgain;

	private short [] unitSlots = new short[ 15 ];

	private short [] candidateIds = new short[ 10 ]; // candidate targets
	private short [] candidateScores = new short[ 10 ];
	private byte candidateCount;

	public Actor m_aTcan;
	private byte candidateIndex;
	public static byte m_aSB;
	public static int m_aWI;
	private boolean [] unlockFlags = new boolean[ 3 ];

	private int ammoA;
	private int ammoB;
	private static int bonusA;
	private static int bonusB;

	private static final short [] angleTable = { 180, 0, 90, 270, 135, 45, 225, 315 };
	public static short[][] m_azar_ar_S = { { 0, 0, 0, 0, 0, 0, 0 }, { 100, 200, 10, 16, 8, 2, 6 },
			{ 150, 300, 30, 20, 12, 2, 10 } };
	private int aimOffsetX;
	private int aimOffsetY;
	private int aimHeight;

	private static short [] animFrame = new short[2]; //not saved
	
	public static aa [] m_axar_caa = new aa[36];
	public static aa m_atcaa;

	private Actor pendingSource;
	
	public h() {
		
	}
	
	public void _afV() {
		this.m_aMI++;
	}
	
	public void setupSubclass() {
		
		this.m_params = new int[ this.getParamCount() ];
		
		this.m_params[ 2 ] = this.m_attrs[ 16 ];
		this.m_params[ 1 ] = 7;
		this.m_params[ 8 ] = this.m_attrs[ 19 ];
		this.m_params[ 9 ] = this.m_attrs[ 20 ];
		this.m_params[ 5 ] = this.m_params[ 4 ] = this.m_attrs[ 21 ];
		
		this._aSZV( (short)1, true );
		
		this._adV();
		this.unlockFlags[ 0 ] = true;
	}
	
	public int getParamCount() {
		return 21;
	}
	
	public void paint(Graphics g, int floorX, int floorY) {
		super.paint( g, floorX, floorY );
	}

	public int hitByBullet(ak event) {
		return super.hitByBullet( event );
	}
	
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
			this._VV();
			break;
		}
		
		return super.hitByMelee( unit );
	}
	
	public void hurt(Actor unit, ak event) {
		super.hurt( unit, event );
		
		v._aBSV( (byte)0, (short)1 );
	}
	
	public void die(Actor unit, ak event) {
		super.die( unit, event );
	}
	
	public boolean _bcaZ(Crate record) {
		if (this.m_attrs[ 3 ] == 0) {
			this.pendingOwner = record;
			this.pendingKind = (byte)this.m_attrs[ 15 ];
			this.subState = 0;
			this.setMode( (short)14 );
			return true;
		}
		return false;
	}
	
	public boolean _ccaZ(Crate record) {
		if (this.m_attrs[ 3 ] == 0) {
			this.pendingRecord = record;
			this.pendingMode = 0;
			this.setMode( (short)15 );
			return true;
		}
		return false;
	}
	
	public boolean _acaZ(Crate record) {
		if (this.m_attrs[ 3 ] == 0) {
			this.pendingRecord = record;
			this.pendingMode = 1;
			this.setMode( (short)15 );
			return true;
		}
		return false;
	}
	
	public short[] _Uar_S() {
		if (this.pendingRecord != null) {
			aj.offsetRectCopy( pendingRecord.m_boundBox, copyBuffer, this.pendingRecord.getX(), this.pendingRecord.getY() );
			return copyBuffer;
		}
		return null;
	}
	
	public void setMode(short state) {
		
		if( this.m_attrs[ 3 ] == 13 && state != 13 &&  state != 5 && state != 19 )
			this.m_aTcan = null;
		if( state == 0 ) this.pendingSource = null; // a hit that broke a grab must not block the next grab
		
		if( state == 13 ) {
			this._ZV();
			if( this.m_aTcan == null ) {
				this.m_aTcan = this._accan();
				m_aWI = m_azar_ar_S[ m_aSB ][ 3 ];
			}
		}
		
		super.setMode( state );
		this.m_aUZ = false;
	}
	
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
			action = this.pendingMode;
			break;
		}

		if( m_aHar_ar_S[ this.m_attrs[ 3 ] ].length > 0 ) {
			this.m_animGroup = m_aHar_ar_S[ this.m_attrs[ 3 ] ][ action ];
			super.setAnim( m_baar_ar_S[ this.m_animGroup ][ this.m_attrs[ 15 ] ] );
		}
	}
	
	public boolean update() {
		if( this.m_attrs[ 4 ] <= 0 ) System.out.println("error!");
		m_atcaa = null;
		// reload
		if( m_aSB != 0 ) {
			m_aWI -= m_azar_ar_S[ m_aSB ][ 5 ];
			if( m_aWI < 0 )
				m_aWI = 0;
		}
		
		if (!this.hasFlag( 128 ) && !this.hasFlag( 256 ) ) {
			this._afV();
			
			this.pendingAction = -1;
			
			if( ( this.m_attrs[ 2 ] & 0x2000 ) != 0x2000 )
				this._PV();
		}
		
		boolean b = super.update();
		if( b ) return true;
		
		switch( this.m_attrs[ 3 ] ) {
		case 12:
			this._WV();
			return true;
		case 13:
			this._aaV();
			return true;
		case 14:
			this._aeV();
			return true;
		case 15:
			this._QV();
			return true;
		case 16:
			this._RV();
			return true;
		case 17:
			this._SV();
			return true;
		case 18:
			this._YV();
			return true;
		case 19:
			this._agV();
			return true;
		}
		
		return false;
	}
	
	public void onState0() {
		
		if( this.pendingTarget != -1 && this.m_attrs[ 15 ] != this.pendingTarget )
			this.setDirection( pendingTarget );
		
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
				this.m_aTcan = null;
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
			if( this.pendingTarget != -1 && this.m_attrs[ 15 ] != this.pendingTarget )
				this.setDirection( pendingTarget );
		
			short dir = (short)this.getFrameStep();
			this.moveDistance( this.m_attrs[ 15 ], dir );
		
		}
	
	}
	
	public void _WV() {
		short dir = (short)this.getFrameStep();
		this.moveDistance( this.m_attrs[ 15 ], dir );
		
		if( atEnd() ) {
			this.setMode( (short)0 );
		}
	}
	
	public void _RV() {		
		this.m_modeTimer++;
		
		if( this.m_modeTimer == 1 )
			m._aIIV( 6, 1 );
		
		if( this.atEnd() ) {
			byte effCode = 0;
			switch( m_aSB ) {
			case 1:
				effCode = -2;
				break;
			case 2:
				effCode = -1;
				break;
			}
			
			reload:
			for( int i = 0; i < m_axar_caa.length; i++ ) {
				aa khan = m_axar_caa[ i ];
				if( khan == null ) continue;
				
				short [] effs = GoodsLoader.goodsValuesA[ khan._aS() ];
				for( int j = 0; j < effs.length; j += GoodsLoader.valueFactorA ) {
					if( effs[ j ] == effCode ) {
						this._bcaaI( khan );
						break reload;
					}
				}
			}
			
			this.setMode( (short)13 );
		}
		
	}
	
	public void _aeV() {	
		if( KeyState.matchesPressed( 16512 ) ) {
			KeyState.reset();
			this._VV();
		}
		else {
			byte tingle = -1;
			
			switch( this.pendingKind ) {
			case 0:
			case 1:
				if( KeyState.isHeld( 4 ) )
					tingle = 0;
				else if( KeyState.isHeld( 8 ) )
					tingle = 1;
				break;
			case 2:
			case 3:
				if( KeyState.isHeld( 1 ) )
					tingle = 2;
				else if( KeyState.isHeld( 2 ) )
					tingle = 3;
				break;
			}
			
			if( this.subState == 0 ) {
				if( tingle != -1 ) {
					if( tingle == this.pendingKind )
						this.subState = 1;
					else
						this.subState = 2;
					this.setDirection( tingle );
				}
			}
			else if( tingle != -1 ) {
				if( tingle != this.m_attrs[ 15 ] ) {
					if( tingle == this.pendingKind )
						this.subState = 1;
					else
						this.subState = 2;
					this.setDirection( tingle );
				}
				
				if( this.subState == 1 ) {
					int mp = this.pendingOwner.drag( this, tingle );
					this.moveDistance( (short)tingle, (short)mp );
				}
				else if( this.subState == 2 ) {
					this.moveDistance( (short)tingle, (short)this.pendingOwner.getDragStep() );
					
					int mp = this.pendingOwner.drag( this, tingle );
					if( mp < this.pendingOwner.getDragStep() )
						this.moveDistance( (short)oppositeOf((short) tingle), (short) this.pendingOwner.getDragStep());
				}
			}
			else {
				this.subState = 0;
				this.setDirection( this.pendingKind );
			}

		}
	}
	
	private void _VV() {
		this.setMode( (short)0 );
		pendingOwner.setMode( (short)0 );
		this.pendingOwner = null;
	}
	
	public void _QV() {
		short dir = (short)this.getFrameStep();
		
		if( dir > 0 ) {
			if( pendingMode == 0 )
				this.m_attrs[ 4 ] = (short)(this.m_attrs[ 4 ] + this.pendingRecord.m_height + 1);
			else if( pendingMode == 1 ) {
				m_alar_S = null;
			}
		}
		
		this.moveDistance( this.m_attrs[ 15 ], dir );
		
		if( dir > 0 && pendingMode == 1 )
			this.m_attrs[ 4 ] = (short)(this.m_attrs[ 4 ] - ( this.pendingRecord.m_height + 1 ));
		
		if( this.atEnd() ) {
			if( pendingMode == 0 ) {
				m_alar_S = this._Uar_S();
			}
			else if( pendingMode == 1 ) {
				m_alar_S = null;
				this.pendingRecord.setMode( (short)0 );
				this.pendingRecord = null;
			}
			this.setMode( (short)0 );
		}
	}
	
	public void onState5() {
		if( this.m_aTcan != null ) {
			
			short tDir = this.dirTo8( this.m_aTcan );
			if( tDir != this.m_attrs[ 15 ] ) {
				this.setDirection( tDir );
			}
		}
		this.m_modeTimer++;
		if( this.m_modeTimer == 1 && this.m_attackVariant == 0 ) {
			switch( m_aSB ) {
			case 0:
				m._aIIV( 5, 1 );
				break;
			case 1:
				m._aIIV( 3, 1 );
				break;
			case 2:
				m._aIIV( 4, 1 );
				break;
			}
		}
		
		if( this.canAct() ) {
			this.applyFrameMove();
			
			switch( this.getFrameEvent() ) {
			case 1:
				this.m_meleeLanded = this.meleeAttack();
				if( this.m_meleeLanded ) {
				}
				break;
			case 2:
				
				this.shoot();
					
				int ammoCase = this._iIII( m_aSB, 1 );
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
			
			if( m_aSB == 0 ) {
				this.setMode( (short)0 );

			}
			else if( m_aSB == 1 || ( m_aSB == 2 && !KeyState.isHeld( 16512 ) ) ) {
				if( this.m_aTcan != null && ( this.m_aTcan.hasFlag( 256 ) 
						|| this.m_aTcan.hasFlag( 128 )) ) {
					this.candidateIndex = 0;
					this.m_aTcan = null;
				}
				this.setMode( (short)13 );
			}
			else if( m_aSB == 2 && KeyState.isHeld( 16512 ) ) {
				
				if( this.m_aTcan == null || this.m_aTcan.hasFlag( 256 ) 
						|| this.m_aTcan.hasFlag( 128 ) ) {
					this.candidateIndex = 0;
					this._ZV();
					this.m_aTcan = this._accan();
					m_aWI = m_azar_ar_S[ m_aSB ][ 3 ];
				}
				
				if( this.m_aTcan != null ) {
					short tDir = this.dirTo8( this.m_aTcan );
					this.setDirection( tDir );
				}
				
				this.m_modeTimer = 0;
			}
		}
		
	}
	
	public void _YV() {
		if( this.pendingSource.m_attrs[ 3 ] != 5 ) {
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
	
	public void _SV() {
		if( this.canAct() ) {
			this.pendingSource.setMode((short)15);
		}
		
		if( this.atEnd() ) {
			this.pendingSource = null;
			this.setMode( (short)0 );
		}
	}
	
	public void onState6() {
		this.applyKnockback();
		if( this.atEnd() ) {
			if( this.m_hurtVariant == 1 && this.pendingSource != null )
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
	
	public void _aaV() {
		
		if( this.pendingTarget != -1 && this.m_attrs[ 15 ] != this.pendingTarget )
			this.setDirection( pendingTarget );
		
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
				
				this._ZV();
				if( this.candidateCount > 1 ) {
					Actor unit = null;
					do {
						this._XV();
						unit = this._accan();
					}
					while( unit == this.m_aTcan );
					this.m_aTcan = unit;
				}
				else {
					this._XV();
					this.m_aTcan = this._accan();
				}
				m_aWI = m_azar_ar_S[ m_aSB ][ 3 ];
			}
			
			if( this.m_aTcan != null ) {
				short tDir = this.dirTo8( this.m_aTcan );
				
				if( tDir != this.m_attrs[ 15 ] ) {
					this.setDirection( tDir );
				}
			}
		}
	}
	
	public void _agV() {
		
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
		
		if( this.m_aTcan != null ) {
			short tDir = this.dirTo8( this.m_aTcan );
			
			if( tDir != this.m_attrs[ 15 ] ) {
				this.setDirection( tDir );
			}
		}
	}
	
	
	public void _aSZV(short state, boolean reverse) {
	}
	
	public final boolean meleeAttack() {
		boolean canFire = false;
		
		final short [] area = this.getBounds();
		Actor unit = null;
		for( int i = 0; i < v.m_iS; i++ ) {
			unit = v._fIcan( v.m_par_S[ i ] );
			if( unit == null ) continue;
			if( !unit.hasFlag( 8 ) ) continue;
			if( unit.hasTypeFlag( 16 ) ) continue;
			if( unit.m_params[ 1 ] != 4 && unit.m_params[ 1 ] != 5 )
				continue;
			
			if( unit.hasFlag( 128 ) ) continue;
			if( unit.hasFlag( 256 ) ) continue;
			if( !aj.rectsIntersect( area, unit.getWorldBox() ) ) continue;
			if( unit.hitByMelee( this ) <= 0 ) continue;

			canFire = true;
		}
		
		unit = null;
		return canFire;
	}
	
	public final boolean shoot() {
		this._aiV();
		
		final int FIRE_X = this.m_attrs[ 8 ] + this.aimOffsetX;
		final int FIRE_Y = this.m_attrs[ 9 ] + this.aimOffsetY;
		final int FIRE_Z = this.aimHeight;
		
		int tp = m_azar_ar_S[ m_aSB ][ 1 ];
		if( tp <= 0 ) System.out.println( ">> ERROR : GUN POWER IS " + tp + "!!!" );

		int tAng = 50;
		final Animation tOss = v.m_bDar_cao[ this.m_attrs[ 6 ] ];
		final int TH_ANIM = tOss.getLowNibble( this.m_attrs[ 7 ], this.m_frame[ 0 ] );
		
		int BULLET_ANGLE;
		if( this.m_aTcan != null ) {
			final int DX = this.m_aTcan.m_attrs[ 8 ] - FIRE_X;
			final int DY = this.m_aTcan.m_attrs[ 9 ] - FIRE_Y;
			BULLET_ANGLE = aj.atan2( DX, -DY );
			
			if( m_aWI != 0 ) {
				tp = m_azar_ar_S[ m_aSB ][ 0 ];
				BULLET_ANGLE += aj.randomInt( m_azar_ar_S[ m_aSB ][ 6 ] ) - m_azar_ar_S[ m_aSB ][ 6 ] / 2;
				tAng += aj.randomInt( 16 );
			}
		}
		else {
			final short BASE_ANGLE = angleTable[ this.m_attrs[ 15 ] ];
			BULLET_ANGLE = BASE_ANGLE + ( aj.randomInt( m_azar_ar_S[ m_aSB ][ 6 ] ) - m_azar_ar_S[ m_aSB ][ 6 ] / 2 );
			tAng += aj.randomInt( 16 );
		}

		if( m_aSB == 1 ) {		
			if( aj.chance( 25 ) ) { // occasionally fires backwards
				tp = -tp;
				this.fireAgain = false;
			}
		}
		
		ak._acanIIIIIIIcak( this, FIRE_X, FIRE_Y, FIRE_Z, BULLET_ANGLE, tAng, tp, TH_ANIM );
		
		m_aWI = m_azar_ar_S[ m_aSB ][ 4 ];
	
		return true;
	}
	
	public void _PV() {
		this.lastAction = this.pendingAction;
		this.lastTarget = this.pendingTarget;

		
		this.pendingAction = -1;
		this.pendingTarget = -1;

		switch( this.m_attrs[ 3 ] ) {
		case 0:
			if( KeyState.matchesPressed( 16512 ) ) {
				if( m_aSB == 0 ) {
					this.pendingAction = 3;
					this.pendingTarget = this.m_attrs[ 15 ];
				}
				else {
					if( this._kII( m_aSB ) <= 0 ) {
						if( this._jII( m_aSB ) > 0 ) {
							this.pendingAction = 8;
							this.pendingTarget = this.m_attrs[ 15 ];
						}
					}
					else {
						this.pendingAction = 6;
						this.pendingTarget = this.m_attrs[ 15 ];
					}
				}
			}
			else if( KeyState.matchesPressed( 16 ) );
			else if( KeyState.isTapped( 1 ) ) {
				this.pendingAction = 7;
				this.pendingTarget = 2;
			}
			else if( KeyState.isTapped( 2 ) ) {
				this.pendingAction = 7;
				this.pendingTarget = 3;
			}
			else if( KeyState.isTapped( 4 ) ) {
				this.pendingAction = 7;
				this.pendingTarget = 0;
			}
			else if( KeyState.isTapped( 8 ) ) {
				this.pendingAction = 7;
				this.pendingTarget = 1;
			}
			else if( KeyState.isHeld( 1 ) ) {
				this.pendingAction = 1;
				this.pendingTarget = 2;
			}
			else if( KeyState.isHeld( 2 ) ) {
				this.pendingAction = 1;
				this.pendingTarget = 3;
			}
			else if( KeyState.isHeld( 4 ) ) {
				this.pendingAction = 1;
				this.pendingTarget = 0;
			}
			else if( KeyState.isHeld( 8 ) ) {
				this.pendingAction = 1;
				this.pendingTarget = 1;
			}
			else if( KeyState.matchesPressed( 1 ) ) {
				this.pendingTarget = 2;
			}
			else if( KeyState.matchesPressed( 2 ) ) {
				this.pendingTarget = 3;
			}
			else if( KeyState.matchesPressed( 4 ) ) {
				this.pendingTarget = 0;
			}
			else if( KeyState.matchesPressed( 8 ) ) {
				this.pendingTarget = 1;
			}
			else if( KeyState.matchesPressed( 1 << 5 ) ) {
				this.pendingTarget = 4;
			}
			else if( KeyState.matchesPressed( 1 << 6 ) ) {
				this.pendingTarget = 5;
			}
			else if( KeyState.matchesPressed( 1 << 8 ) ) {
				this.pendingTarget = 6;
			}
			else if( KeyState.matchesPressed( 1 << 9 ) ) {
				this.pendingTarget = 7;
			}
			break;
		case 1:
			if( KeyState.isHeld( 1 ) ) {
				this.pendingAction = 1;
				this.pendingTarget = 2;
			}
			else if( KeyState.isHeld( 2 ) ) {
				this.pendingAction = 1;
				this.pendingTarget = 3;
			}
			else if( KeyState.isHeld( 4 ) ) {
				this.pendingAction = 1;
				this.pendingTarget = 0;
			}
			else if( KeyState.isHeld( 8 ) ) {
				this.pendingAction = 1;
				this.pendingTarget = 1;
			}
			break;
		case 13:
			if( KeyState.isHeld( 16512 ) && this._kII( m_aSB ) > 0 ) {
				
				if( m_aSB == 1 ) {
					this.pendingAction = 9;
				}
				else {
					this.pendingAction = 3;
				}
			}
			else if( KeyState.matchesPressed( 16 ) );
			else if( KeyState.isHeld( 1 ) ) {
				this.pendingAction = 1;
				this.pendingTarget = 2;
			}
			else if( KeyState.isHeld( 2 ) ) {
				this.pendingAction = 1;
				this.pendingTarget = 3;
			}
			else if( KeyState.isHeld( 4 ) ) {
				this.pendingAction = 1;
				this.pendingTarget = 0;
			}
			else if( KeyState.isHeld( 8 ) ) {
				this.pendingAction = 1;
				this.pendingTarget = 1;
			}
			else if( KeyState.matchesPressed( 1 ) ) {
				this.pendingTarget = 2;
				this.pendingAction = 0;
			}
			else if( KeyState.matchesPressed( 2 ) ) {
				this.pendingTarget = 3;
				this.pendingAction = 0;
			}
			else if( KeyState.matchesPressed( 4 ) ) {
				this.pendingTarget = 0;
				this.pendingAction = 0;
			}
			else if( KeyState.matchesPressed( 8 ) ) {
				this.pendingTarget = 1;
				this.pendingAction = 0;
			}
			else if( KeyState.matchesPressed( 1024 ) ) {
				this.cycleRequested = true;
				KeyState.reset();
			}
			break;
		}
		 
		// change ammo
		if( KeyState.matchesPressed( 2048 ) && this.m_attrs[ 3 ] != 19 ) {
			KeyState.reset();
			byte next = m_aSB;
			do {
				next++;
				if( next > 2 )
					next = 0;
			}
			while( !this.unlockFlags[ next ] );
			
			if( next != m_aSB ) {
				this._aBV( next );
				this.pendingAction = 0;
				GameUi.setPendingMode( next );
			}
		}
	}
	
	
	
	public final void _gcanV(Actor unit) {
	}
	
	public void save(DataOutputStream in) throws Exception {
		super.save(in );
		
		in.writeByte( m_aSB );
		in.writeInt( ammoA );
		in.writeInt( ammoB );
		in.writeInt( bonusA );
		in.writeInt( bonusB );
		
		for( int i = 0; i < this.unlockFlags.length; i++ ) {
			in.writeBoolean( unlockFlags[ i ] );
		}
		
		aj.writeShortArray2D( m_azar_ar_S, in );
		
		for( int i = 0; i < m_axar_caa.length; i++ ) {
			aa slot = m_axar_caa[i];
			
			if( slot == null )
				in.writeByte( -1 );
			else {
				in.writeByte( 1 ); //for not null
				in.writeInt( slot._aS() );
				in.writeInt( slot._dS() );
			}
		}
	}
	
	public void load(DataInputStream out) throws Exception {
		super.load(out );
		
		m_aSB = out.readByte();
		this.ammoA = out.readInt();
		this.ammoB = out.readInt();
		bonusA = out.readInt();
		bonusB = out.readInt();

		for( int i = 0; i < this.unlockFlags.length; i++ ) {
			unlockFlags[ i ] = out.readBoolean();
		}
		
		m_azar_ar_S = aj.readShortArray2D( out );
		
		for( int i = 0; i < m_axar_caa.length; i++ ) {
			byte isNotNUll = out.readByte();
			
			if( isNotNUll == 1) {
				int id = out.readInt();
				int count = out.readInt();
				
				m_axar_caa[i] = aa._aIIIcaa( 1, id, count );
			}
			else
				m_axar_caa[i] = null;
		}	
		
	}
	
	private void _adV() {
		for( int i = 0; i < unitSlots.length; i++ )
			unitSlots[ i ] = -1;
	}
	
	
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

	
	
	public int _kII(int type) {
		switch( type ) {
		case 1:
			return this.ammoA;
		case 2:
			return this.ammoB;
		}
		
		return 0;
	}
	
	public int _jII(int type) {
		switch( type ) {
		case 1:
			return bonusA;
		case 2:
			return bonusB;
		}
		
		return 0;
	}
	
	private int _iIII(int type, int mi) {
		if( type == 1 ) {
			this.ammoA -= mi;
			if( this.ammoA <= 0 ) {
				if( bonusA > 0 )
					return 1;
				else
					return -1;
			}

		}
		else if( type == 2 ) {
			this.ammoB -= mi;
			if( this.ammoB <= 0 ) {
				if( bonusB > 0 )
					return 1;
				else
					return -1;
			}

		}
		
		return 0;
	}

	public void _hIIV(int type, int mi) {
		switch( type ) {
		case 1:
			this.ammoA += mi;
			if( this.ammoA > m_azar_ar_S[ type ][ 2 ] )
				this.ammoA = m_azar_ar_S[ type ][ 2 ];
			break;
		case 2:
			this.ammoB += mi;
			if( this.ammoB > m_azar_ar_S[ type ][ 2 ] )
				this.ammoB = m_azar_ar_S[ type ][ 2 ];
			break;
		}
	}
	
	private static void _TV() {
		bonusA = 0;
		bonusB = 0;
	
		for( int i = 0; i < m_axar_caa.length; i++ ) {
			final aa khan = m_axar_caa[ i ];
			if( khan == null ) continue;
			
			final short [] effs = GoodsLoader.goodsValuesA[ khan._aS() ];
			for( int j = 0; j < effs.length; j += GoodsLoader.valueFactorA ) {
				if( effs[ j ] == -2 )
					bonusA += aj.randomRange( effs[ j + 1 ], effs[ j + 2 ] ) * khan._dS();
				else if( effs[ j ] == -1 )
					bonusB += aj.randomRange( effs[ j + 1 ], effs[ j + 2 ] ) * khan._dS();
			}
		}
	
	}
	
	private void _ZV() {
		Actor unit = null;
		
		this.candidateCount = 0;
		for( int i = 0; i < v.m_bfS; i++ ) {
			if( this.candidateCount >= this.candidateIds.length ) break;
			unit = v._fIcan( v.m_aMar_S[ i ] );
			if( unit.hasTypeFlag( 16 ) ) continue;
			if( unit.m_params[ 1 ] != 4 && unit.m_params[ 1 ] != 5 ) {
				if( !( unit instanceof Teleporter ) ) continue;
			}
			if( !unit.hasFlag( 8 ) ) continue;
			if( unit.hasFlag( 128 ) ) continue;
			
			this.candidateIds[ this.candidateCount ] = unit.m_attrs[ 1 ];
			this.candidateScores[ this.candidateCount ] = this._fcanS( unit ); //dist
			if( this._hcanZ( unit ) )
				this.candidateScores[ this.candidateCount ] += 10000;
			this.candidateCount++;
		}
		
		// sort candidates by score, highest first
		if( this.candidateCount >= 2 ) {
			boolean shouldSwap = false;
			boolean isSorted = false;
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
			
			if( this.candidateIndex >= this.candidateCount )
				this.candidateIndex = 0;
		}
		
	}
	
	private void _XV() {
		if( this.candidateCount > 0 ) {
			this.candidateIndex++;
			if( this.candidateIndex >= this.candidateCount )
				this.candidateIndex = 0;
		}
	}
	
	private Actor _accan() {
		return this.candidateCount <= 0 ? null : v._fIcan( this.candidateIds[ this.candidateIndex ] );
	}
	
	private boolean _hcanZ(Actor unit) {
		final short dir = this.m_attrs[ 15 ];
		
		int START_ANGLE = angleTable[ dir ] - ( this.m_attrs[ 23 ] >> 1 );
		int END_ANGLE = angleTable[ dir ] + ( this.m_attrs[ 23 ] >> 1 );
		final int ANGLE = aj.atan2( unit.m_attrs[ 8 ] - this.m_attrs[ 8 ], -unit.m_attrs[ 9 ] + this.m_attrs[ 9 ] );
		
		if( END_ANGLE >= 360 ) {
			END_ANGLE -= 360;
			START_ANGLE -= 360;
		}
		
		if( START_ANGLE < 0 )
			return ANGLE <= END_ANGLE || ANGLE >= START_ANGLE + 360;
		return ANGLE > START_ANGLE && ANGLE < END_ANGLE;
	}
	
	private short _fcanS(Actor unit) {
		final int DX = Math.abs( unit.m_attrs[ 8 ] - this.m_attrs[ 8 ] );
		final int DY = Math.abs( unit.m_attrs[ 9 ] - this.m_attrs[ 9 ] );
 		final int DIST =  aj.approxHypot( DX, DY );
		return (short)(1000 - DIST + unit.m_params[ 20 ] * 1000);
	}
	
	public void _aBV(byte nextAmmo) {
		m_aSB = nextAmmo;
		switch( nextAmmo ) {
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
	
	public static final short [][] m_baar_ar_S = {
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
	public static final short [][] m_aHar_ar_S = {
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
	
	private void _aiV() {
		final short [] area = this.getBounds();
		// horizontal centre of the area, relative to the unit position
		this.aimOffsetX = area[ 0 ] + ( area[ 2 ] - area[ 0 ] ) / 2 - this.m_attrs[ 8 ];
	
		this.aimOffsetY = area[ 3 ] - this.m_attrs[ 9 ] ;
		this.aimHeight = area[ 3 ] - area[ 1 ]; //yMax - yMin
	}

	
	public static void _acGraphicscanIV(Graphics g, Actor unit, int healthMarginY) {
		final int TH_MAX_HEALTH = unit.m_params[ 5 ];
		final int TH_HEALTH = unit.m_params[ 4 ];
		
		final int BAR_X = unit.m_attrs[ 8 ] - Camera.getViewX();
		final int BAR_Y = unit.m_attrs[ 9 ] - Camera.getViewY() - healthMarginY - 10;
		
		final Animation tOss = v.m_bDar_cao[ v.m_uS ];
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
		
		tOss.drawSeqAdvance( g, FRAME_INDEX, animFrame, BAR_X, BAR_Y, false );
		
		animFrame[ 1 ]++;
		if( animFrame[ 1 ] > 3 ) {
			animFrame[ 1 ] = 0;
			animFrame[ 0 ]++;
			if( animFrame[ 0 ]  >= 3 )
				animFrame[ 0 ] = 0;
		}
	}
	

	
	public static int _cIIII(int ammoType, int ammoId, int ammoCount) {
		if( ammoId == 14 )
			v.m_brch.unlockFlags[ 1 ] = true;
		else if( ammoId == 15 ) {
			v.m_brch.unlockFlags[ 2 ] = true;
		}
		
		int n = ammoCount;
		for( int i = 0; i < m_axar_caa.length; i++ ) {
			final aa slot = m_axar_caa[ i ];
			if( slot == null ) {
				final aa khan = aa._aIIIcaa( ammoType, ammoId, 0 );
				n -= khan._bII( n );
				
				// add to pool
				m_axar_caa[ i ] = khan;
			}
			// current slot is follow type & id
			else {
				if( m_axar_caa[ i ]._eB() == ammoType && m_axar_caa[ i ]._aS() == ammoId )
					n -= m_axar_caa[ i ]._bII( n );
			}
			
			if( n <= 0 ) {
				_TV(); // OK
				return 0;
			}
		}
		
		// no slot or capacity
		_TV();
		return -1;
	}
	
	public static int _bIIII(int ammoType, int ammoId, int ammoCount) {
		int n = ammoCount;
		for( int i = 0; i < m_axar_caa.length; i++ ) {
			if( m_axar_caa[ i ] == null ) continue;		
			final aa slot = m_axar_caa[ i ];
			
			if( slot._eB() == ammoType && slot._aS() == ammoId ) {
				n -= slot._cII( n );
				
				if( slot._dS() <= 0 )
					m_axar_caa[ i ] = null;
				if( n == 0 ) {
					_TV(); // OK
					return 0;
				}
			}
		}
		
		// only part of the amount was removed
		if( n < ammoCount ) {
			_TV();
			return 0;
		}
		
		// nothing of this type and id found
		return -1;
	}
	
	public static int _acaaI(aa khan) {
		for( int i = 0; i < m_axar_caa.length; i++ ) {
			aa slot = m_axar_caa[ i ];
			if( slot == khan ) {
				m_axar_caa[ i ] = null;
				_TV();
				return 0;
			}
		}
		
		return -1;
	}
	
	public int _bcaaI(aa ammo) {
		if( ammo == null ) return -1;
		
		ammo._acanZ( this );
		if( ammo._dS() <= 0 )
			_acaaI( ammo );
		
		m_atcaa = ammo;
		return 0;
	}
	
	public boolean _ecanZ(Actor sourceUnit) {
		if( this.pendingSource != null )
			return false;
		
		if( !( this.m_attrs[ 3 ] == 0 || this.m_attrs[ 3 ] == 1 ) )
			return false;
		
		this.setMode( (short)18 );
		this.pendingSource = sourceUnit;
		
		return true;
	}
}
