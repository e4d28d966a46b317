/**
 * Actor the player can grab or climb onto from a facing side in state 0, and climb down from in
 * state 1.
 */
public class Crate extends Actor
{
    //animation per state (m_attrs[3]) and direction (m_attrs[15])
    public static final short [][]m_stateAnims = new short[][]
       {
         {0, 0, 0, 0},
         {0, 0, 0, 0},
         {},
         {},
         {},
         {},
         {},
         {},
         {},
         {},
         {},
         {},
       };

    /**
     * Shared by all crates and only valid within one onState0 call.
     */
    private static short[] m_probeRect = new short[4];
    private short[] m_pushRect = new short[4];

    public void setupSubclass()
    {
	m_params = new int[getParamCount()];
        m_params[18] = -1;
        m_params[19] = -1;
        m_params[1] = m_attrs[16];
    }

    //length of m_params
    public int getParamCount()
    {
	return 21;
    }

    /**
     * Empty rows leave the current animation. Only states 0 and 1 have entries, indexed by
     * direction 0 to 3.
     */
    public void onModeChanged() //pre-move operations
    {
	//set move type
	if(m_stateAnims[m_attrs[3]].length > 0) //has moves
	{
	    //set the move style
	    super.setAnim(m_stateAnims[m_attrs[3]][m_attrs[15]]);
	}
    }

    public void onState0()
    {

	//check whether the unit rect shifted by 2 on each side touches the player's rect
	short x = m_attrs[8];
	short y = m_attrs[9];
	short direction = Engine.m_player.m_attrs[15];
	boolean facing = false;

	int i = 0;
	// Each side pairs with one player direction: the left probe with 1, right with 0, top with 3
	// and bottom with 2. The player must face the crate.
	for(; i < 4; i++)
	{
	    switch(i)
	    {
		case 0:
		   //check the left unit rect
		   Util.offsetRectCopy(m_boundBox, m_probeRect, x - 2, y);
		   // The player's coordinate across the side must lie strictly inside the probe, so corner
		   // contact does not count.
		   if(Engine.m_player.overlapType(m_probeRect) > 0)
		   {
		       //also check the direction
		       if(direction == 1)
		       {
			   //also check the range
			   if(Engine.m_player.getY() > m_probeRect[1] &&
			      Engine.m_player.getY() < m_probeRect[3])
			   {
			       // This break leaves only the switch. The loop checks the other sides but never
			       // clears facing.
			       facing = true;
			       break;
			   }
		       }
		   }
		break;
		case 1:
		   //check the right unit rect
		   Util.offsetRectCopy(m_boundBox, m_probeRect, x + 2, y);
		   if(Engine.m_player.overlapType(m_probeRect) > 0)
		   {
		       //also check the direction
		       if(direction == 0)
		       {
			   //also check the range
			   if(Engine.m_player.getY() > m_probeRect[1] &&
			      Engine.m_player.getY() < m_probeRect[3])
			   {
			       facing = true;
			       break;
			   }
		       }
		   }
		break;
		case 2:
		   //check the upper unit rect
		   Util.offsetRectCopy(m_boundBox, m_probeRect, x, y - 2);
		   if(Engine.m_player.overlapType(m_probeRect) > 0)
		   {
		       //also check the direction
		       if(direction == 3)
		       {
			   //also check the range
			   if(Engine.m_player.getX() > m_probeRect[0] &&
			      Engine.m_player.getX() < m_probeRect[2])
			   {
			       facing = true;
			       break;
			   }
		       }
		   }
		break;
		case 3:
		   //check the lower unit rect
		   Util.offsetRectCopy(m_boundBox, m_probeRect, x, y + 2);
		   if(Engine.m_player.overlapType(m_probeRect) > 0)
		   {
		       //also check the direction
		       if(direction == 2)
		       {
			   //also check the range
			   if(Engine.m_player.getX() > m_probeRect[0] &&
			      Engine.m_player.getX() < m_probeRect[2])
			   {
			       facing = true;
			       break;
			   }
		       }
		   }
		break;
	    }
	}

	if(facing)
	{
	    // Grabbing needs the key mask and m_attrs[17] == 1. Resetting keys keeps the same press
	    // from acting again.
	    if(KeyState.matchesPressed(16512) && m_attrs[17] == 1)
	    {
		if(Engine.m_player.grabCrate(this))
		{
		    KeyState.reset();
		    setMode((short)1);

		    return;
		}
	    }

	    // Climbing needs the player's m_attrs[4] below the crate's top, which is m_height above
	    // the crate's own m_attrs[4].
	    if(Engine.m_player.m_attrs[4] < m_height + m_attrs[4])
	    {
		//key matching the player's direction
		byte dirKey = -1;
		// Direction 0 maps to key 4, 1 to 8, 2 to 1 and 3 to 2, the same keys onState1 uses.
		switch(direction)
		{
		    case 0:
		       dirKey = 4;
		    break;
		    case 1:
		       dirKey = 8;
		    break;
		    case 2:
		       dirKey = 1;
		    break;
		    case 3:
		       dirKey = 2;
		    break;
		}
		if(dirKey >= 0 && KeyState.matchesPressed(dirKey))
		{
		    if(m_attrs[20] == 1 && Engine.m_player.climbUp(this))
		    {
			KeyState.reset();
			setMode((short)1);

			return;
		    }
		}
	    }
	}
    }

    public void onState1() //post-move operations
    {
	// Offers a climb-down on the side the player faces.
	short x = m_attrs[8];
	short y = m_attrs[9];
	Hero player = Engine.m_player;
	short playerX = player.m_attrs[8];
	short playerY = player.m_attrs[9];
	short playerDir = player.m_attrs[15];
	boolean validMove = false;
	byte dirKey = -1;

	//calculate this unit's rect
	Util.offsetRectCopy(m_boundBox,
			       Actor.m_tmpRectA,
			       x,
			       y);

	// Each side needs its own player direction, so at most one side sets validMove. A side counts
	// when the player's point nudged 2 pixels that way leaves the crate rect and a player-sized
	// rect one full width or height plus 2 further is free. A 16-wide box shifts by 18.
	int i = 0;
	for(; i < 4; i++)
	{
	    switch(i)
	    {
		case 0:
		   if(!Util.isInsideRect(
		       playerX - 2,
		       playerY,
		       Actor.m_tmpRectA[0],
		       Actor.m_tmpRectA[1],
		       Actor.m_tmpRectA[2],
		       Actor.m_tmpRectA[3]))
		   {
		       if(playerDir == 0)
		       {
			   //player's rect moved past its own width
			   Util.offsetRectCopy(player.m_boundBox,
					    m_pushRect,
					    playerX,
					    playerY);
			   short moveDist = (short)(
			    	m_pushRect[2] - m_pushRect[0] + 2);
			    m_pushRect[0] -= moveDist;
			    m_pushRect[2] -= moveDist;
			    if(isRectFree(m_pushRect))
			    {
				validMove = true;
				dirKey = 4;
			    }
		       }
		   }
		break;
		case 1:
		   if(!Util.isInsideRect(
		       playerX + 2,
		       playerY,
		       Actor.m_tmpRectA[0],
		       Actor.m_tmpRectA[1],
		       Actor.m_tmpRectA[2],
		       Actor.m_tmpRectA[3]))
		   {
		       if(playerDir == 1)
		       {
			   //player's rect moved past its own width
			   Util.offsetRectCopy(player.m_boundBox,
					    m_pushRect,
					    playerX,
					    playerY);
			   short moveDist = (short)(
			    	m_pushRect[2] - m_pushRect[0] + 2);
			    m_pushRect[0] += moveDist;
			    m_pushRect[2] += moveDist;
			    if(isRectFree(m_pushRect))
			    {
				validMove = true;
				dirKey = 8;
			    }
		       }
		   }
		break;
		case 2:
		   if(!Util.isInsideRect(
		       playerX,
		       playerY - 2,
		       Actor.m_tmpRectA[0],
		       Actor.m_tmpRectA[1],
		       Actor.m_tmpRectA[2],
		       Actor.m_tmpRectA[3]))
		   {
		       if(playerDir == 2)
		       {
			   //player's rect moved past its own height
			   Util.offsetRectCopy(player.m_boundBox,
					    m_pushRect,
					    playerX,
					    playerY);
			   short moveDist = (short)(
			    	m_pushRect[3] - m_pushRect[1] + 2);
			    m_pushRect[1] -= moveDist;
			    m_pushRect[3] -= moveDist;
			    if(isRectFree(m_pushRect))
			    {
				validMove = true;
				dirKey = 1;
			    }
		       }
		   }
		break;
		case 3:
		   if(!Util.isInsideRect(
		       playerX,
		       playerY + 2,
		       Actor.m_tmpRectA[0],
		       Actor.m_tmpRectA[1],
		       Actor.m_tmpRectA[2],
		       Actor.m_tmpRectA[3]))
		   {
		       if(playerDir == 3)
		       {
			   //player's rect moved past its own height
			   Util.offsetRectCopy(player.m_boundBox,
					    m_pushRect,
					    playerX,
					    playerY);
			   short moveDist = (short)(
			    	m_pushRect[3] - m_pushRect[1] + 2);
			    m_pushRect[1] += moveDist;
			    m_pushRect[3] += moveDist;
			    if(isRectFree(m_pushRect))
			    {
				validMove = true;
				dirKey = 2;
			    }
		       }
		   }
		break;
	    }
	}

	if(validMove && KeyState.matchesPressed(dirKey))
	{
	    if(Engine.m_player.climbDown(this))
	    {
		KeyState.reset();
	    }
	}
    }

    /**
     * Only actors with type flag 64 and a bound box can block, and the crate itself never does.
     */
    private boolean isRectFree(short[] unitRect)
    {
	//true if no other visible unit overlaps that rect
	int i;
	Actor p;

	for(i = 0; i < Engine.m_activeCount; i++)
	{
	    p = Engine.getActor(Engine.m_activeIds[i]);
	    //NOT care about unit itself
	    if(p != null && p != this && p.hasTypeFlag(64))
	    {
		if(p.m_boundBox != null)
		{
		    if(p.overlapType(unitRect) != 0)
			return false;
		}
	    }
	}
	return true;
    }

    /**
     * Moves by the crate's own step, m_attrs[18], and returns what moveDistance returns.
     */
    public int drag(Actor mover, int dir)
    {
	return moveDistance((short)dir, m_attrs[18]);
    }

    public int getDragStep()
    {
	return m_attrs[18];
    }
}
