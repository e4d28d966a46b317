public class a extends Actor
{
    //move style per state (m_Lar_S[3]) and direction (m_Lar_S[15])
    public static final short [][]m_alar_ar_S = new short[][]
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

    private static short[] m_probeRect_S = new short[4];
    private short[] m_pushRect_S = new short[4];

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

    public void onModeChanged() //pre-move operations
    {
	//set move type
	if(m_alar_ar_S[m_attrs[3]].length > 0) //has moves
	{
	    //set the move style
	    super.setAnim(m_alar_ar_S[m_attrs[3]][m_attrs[15]]);
	}
    }

    public void onState0()
    {

	//check whether the unit rect shifted by 2 on each side touches the player's rect
	short x = m_attrs[8];
	short y = m_attrs[9];
	short direction = v.m_brch.m_attrs[15];
	boolean shouldFire = false;

	int i = 0;
	for(; i < 4; i++)
	{
	    switch(i)
	    {
		case 0:
		   //check the left unit rect
		   aj.offsetRectCopy(m_boundBox, m_probeRect_S, x - 2, y);
		   if(v.m_brch.overlapType(m_probeRect_S) > 0)
		   {
		       //also check the direction
		       if(direction == 1)
		       {
			   //also check the range
			   if(v.m_brch.getY() > m_probeRect_S[1] &&
			      v.m_brch.getY() < m_probeRect_S[3])
			   {
			       shouldFire = true;
			       break;
			   }
		       }
		   }
		break;
		case 1:
		   //check the right unit rect
		   aj.offsetRectCopy(m_boundBox, m_probeRect_S, x + 2, y);
		   if(v.m_brch.overlapType(m_probeRect_S) > 0)
		   {
		       //also check the direction
		       if(direction == 0)
		       {
			   //also check the range
			   if(v.m_brch.getY() > m_probeRect_S[1] &&
			      v.m_brch.getY() < m_probeRect_S[3])
			   {
			       shouldFire = true;
			       break;
			   }
		       }
		   }
		break;
		case 2:
		   //check the upper unit rect
		   aj.offsetRectCopy(m_boundBox, m_probeRect_S, x, y - 2);
		   if(v.m_brch.overlapType(m_probeRect_S) > 0)
		   {
		       //also check the direction
		       if(direction == 3)
		       {
			   //also check the range
			   if(v.m_brch.getX() > m_probeRect_S[0] &&
			      v.m_brch.getX() < m_probeRect_S[2])
			   {
			       shouldFire = true;
			       break;
			   }
		       }
		   }
		break;
		case 3:
		   //check the lower unit rect
		   aj.offsetRectCopy(m_boundBox, m_probeRect_S, x, y + 2);
		   if(v.m_brch.overlapType(m_probeRect_S) > 0)
		   {
		       //also check the direction
		       if(direction == 2)
		       {
			   //also check the range
			   if(v.m_brch.getX() > m_probeRect_S[0] &&
			      v.m_brch.getX() < m_probeRect_S[2])
			   {
			       shouldFire = true;
			       break;
			   }
		       }
		   }
		break;
	    }
	}

	if(shouldFire)
	{
	    if(KeyState.matchesPressed(16512) && m_attrs[17] == 1)
	    {
		if(v.m_brch._bcaZ(this))
		{
		    KeyState.reset();
		    setMode((short)1);

		    return;
		}
	    }

	    if(v.m_brch.m_attrs[4] < m_height + m_attrs[4])
	    {
		//key matching the player's direction
		byte direction_B = -1;
		switch(direction)
		{
		    case 0:
		       direction_B = 4;
		    break;
		    case 1:
		       direction_B = 8;
		    break;
		    case 2:
		       direction_B = 1;
		    break;
		    case 3:
		       direction_B = 2;
		    break;
		}
		if(direction_B >= 0 && KeyState.matchesPressed(direction_B))
		{
		    if(m_attrs[20] == 1 && v.m_brch._ccaZ(this))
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
	short x = m_attrs[8];
	short y = m_attrs[9];
	h bomberman = v.m_brch;
	short bX = bomberman.m_attrs[8];
	short bY = bomberman.m_attrs[9];
	short bDir = bomberman.m_attrs[15];
	boolean validMove = false;
	byte finalDir = -1;

	//calculate this unit's rect
	aj.offsetRectCopy(m_boundBox,
			       Actor.m_tmpRectA,
			       x,
			       y);

	int i = 0;
	for(; i < 4; i++)
	{
	    switch(i)
	    {
		case 0:
		   if(!aj.isInsideRect(
		       bX - 2,
		       bY,
		       Actor.m_tmpRectA[0],
		       Actor.m_tmpRectA[1],
		       Actor.m_tmpRectA[2],
		       Actor.m_tmpRectA[3]))
		   {
		       if(bDir == 0)
		       {
			   //player's rect moved past its own width
			   aj.offsetRectCopy(bomberman.m_boundBox,
					    m_pushRect_S,
					    bX,
					    bY);
			   short moveDist_S = (short)(
			    	m_pushRect_S[2] - m_pushRect_S[0] + 2);
			    m_pushRect_S[0] -= moveDist_S;
			    m_pushRect_S[2] -= moveDist_S;
			    if(_isRectFree_Z(m_pushRect_S))
			    {
				validMove = true;
				finalDir = 4;
			    }
		       }
		   }
		break;
		case 1:
		   if(!aj.isInsideRect(
		       bX + 2,
		       bY,
		       Actor.m_tmpRectA[0],
		       Actor.m_tmpRectA[1],
		       Actor.m_tmpRectA[2],
		       Actor.m_tmpRectA[3]))
		   {
		       if(bDir == 1)
		       {
			   //player's rect moved past its own width
			   aj.offsetRectCopy(bomberman.m_boundBox,
					    m_pushRect_S,
					    bX,
					    bY);
			   short moveDist_S = (short)(
			    	m_pushRect_S[2] - m_pushRect_S[0] + 2);
			    m_pushRect_S[0] += moveDist_S;
			    m_pushRect_S[2] += moveDist_S;
			    if(_isRectFree_Z(m_pushRect_S))
			    {
				validMove = true;
				finalDir = 8;
			    }
		       }
		   }
		break;
		case 2:
		   if(!aj.isInsideRect(
		       bX,
		       bY - 2,
		       Actor.m_tmpRectA[0],
		       Actor.m_tmpRectA[1],
		       Actor.m_tmpRectA[2],
		       Actor.m_tmpRectA[3]))
		   {
		       if(bDir == 2)
		       {
			   //player's rect moved past its own height
			   aj.offsetRectCopy(bomberman.m_boundBox,
					    m_pushRect_S,
					    bX,
					    bY);
			   short moveDist_S = (short)(
			    	m_pushRect_S[3] - m_pushRect_S[1] + 2);
			    m_pushRect_S[1] -= moveDist_S;
			    m_pushRect_S[3] -= moveDist_S;
			    if(_isRectFree_Z(m_pushRect_S))
			    {
				validMove = true;
				finalDir = 1;
			    }
		       }
		   }
		break;
		case 3:
		   if(!aj.isInsideRect(
		       bX,
		       bY + 2,
		       Actor.m_tmpRectA[0],
		       Actor.m_tmpRectA[1],
		       Actor.m_tmpRectA[2],
		       Actor.m_tmpRectA[3]))
		   {
		       if(bDir == 3)
		       {
			   //player's rect moved past its own height
			   aj.offsetRectCopy(bomberman.m_boundBox,
					    m_pushRect_S,
					    bX,
					    bY);
			   short moveDist_S = (short)(
			    	m_pushRect_S[3] - m_pushRect_S[1] + 2);
			    m_pushRect_S[1] += moveDist_S;
			    m_pushRect_S[3] += moveDist_S;
			    if(_isRectFree_Z(m_pushRect_S))
			    {
				validMove = true;
				finalDir = 2;
			    }
		       }
		   }
		break;
	    }
	}

	if(validMove && KeyState.matchesPressed(finalDir))
	{
	    if(v.m_brch._acaZ(this))
	    {
		KeyState.reset();
	    }
	}
    }

    private boolean _isRectFree_Z(short[] unitRect_Sar_S)
    {
	//true if no other visible unit overlaps that rect
	int i;
	Actor p;

	for(i = 0; i < v.m_bfS; i++)
	{
	    p = v._fIcan(v.m_aMar_S[i]);
	    //NOT care about unit itself
	    if(p != null && p != this && p.hasTypeFlag(64))
	    {
		if(p.m_boundBox != null)
		{
		    if(p.overlapType(unitRect_Sar_S) != 0)
			return false;
		}
	    }
	}
	return true;
    }

    public int _acanII(Actor p_an, int iDamage_I)
    {
	short iLeftHp_S = moveDistance((short)iDamage_I, m_attrs[18]);

	return iLeftHp_S;
    }

    public int getDragStep()
    {
	return m_attrs[18];
    }
}
