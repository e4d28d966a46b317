public class a extends an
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

    public void _MV()
    {
	m_oar_I = new int[_QI()];
        m_oar_I[18] = -1;
        m_oar_I[19] = -1;
        m_oar_I[1] = m_Lar_S[16];
    }

    //length of m_oar_I
    public int _QI()
    {
	return 21;
    }

    public void _mV() //pre-move operations
    {
	//set move type
	if(m_alar_ar_S[m_Lar_S[3]].length > 0) //has moves
	{
	    //set the move style
	    super._dSV(m_alar_ar_S[m_Lar_S[3]][m_Lar_S[15]]);
	}
    }

    public void _KV()
    {

	//check whether the unit rect shifted by 2 on each side touches the player's rect
	short x = m_Lar_S[8];
	short y = m_Lar_S[9];
	short direction = v.m_brch.m_Lar_S[15];
	boolean shouldFire = false;

	int i = 0;
	for(; i < 4; i++)
	{
	    switch(i)
	    {
		case 0:
		   //check the left unit rect
		   aj._aar_Sar_SIIV(m_Uar_S, m_probeRect_S, x - 2, y);
		   if(v.m_brch._aar_SI(m_probeRect_S) > 0)
		   {
		       //also check the direction
		       if(direction == 1)
		       {
			   //also check the range
			   if(v.m_brch._cS() > m_probeRect_S[1] &&
			      v.m_brch._cS() < m_probeRect_S[3])
			   {
			       shouldFire = true;
			       break;
			   }
		       }
		   }
		break;
		case 1:
		   //check the right unit rect
		   aj._aar_Sar_SIIV(m_Uar_S, m_probeRect_S, x + 2, y);
		   if(v.m_brch._aar_SI(m_probeRect_S) > 0)
		   {
		       //also check the direction
		       if(direction == 0)
		       {
			   //also check the range
			   if(v.m_brch._cS() > m_probeRect_S[1] &&
			      v.m_brch._cS() < m_probeRect_S[3])
			   {
			       shouldFire = true;
			       break;
			   }
		       }
		   }
		break;
		case 2:
		   //check the upper unit rect
		   aj._aar_Sar_SIIV(m_Uar_S, m_probeRect_S, x, y - 2);
		   if(v.m_brch._aar_SI(m_probeRect_S) > 0)
		   {
		       //also check the direction
		       if(direction == 3)
		       {
			   //also check the range
			   if(v.m_brch._ES() > m_probeRect_S[0] &&
			      v.m_brch._ES() < m_probeRect_S[2])
			   {
			       shouldFire = true;
			       break;
			   }
		       }
		   }
		break;
		case 3:
		   //check the lower unit rect
		   aj._aar_Sar_SIIV(m_Uar_S, m_probeRect_S, x, y + 2);
		   if(v.m_brch._aar_SI(m_probeRect_S) > 0)
		   {
		       //also check the direction
		       if(direction == 2)
		       {
			   //also check the range
			   if(v.m_brch._ES() > m_probeRect_S[0] &&
			      v.m_brch._ES() < m_probeRect_S[2])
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
	    if(b._dIZ(16512) && m_Lar_S[17] == 1)
	    {
		if(v.m_brch._bcaZ(this))
		{
		    b._bV();
		    _bSV((short)1);

		    return;
		}
	    }

	    if(v.m_brch.m_Lar_S[4] < m_XS + m_Lar_S[4])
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
		if(direction_B >= 0 && b._dIZ(direction_B))
		{
		    if(m_Lar_S[20] == 1 && v.m_brch._ccaZ(this))
		    {
			b._bV();
			_bSV((short)1);

			return;
		    }
		}
	    }
	}
    }

    public void _aV() //post-move operations
    {
	short x = m_Lar_S[8];
	short y = m_Lar_S[9];
	h bomberman = v.m_brch;
	short bX = bomberman.m_Lar_S[8];
	short bY = bomberman.m_Lar_S[9];
	short bDir = bomberman.m_Lar_S[15];
	boolean validMove = false;
	byte finalDir = -1;

	//calculate this unit's rect
	aj._aar_Sar_SIIV(m_Uar_S,
			       an.m_ear_S,
			       x,
			       y);

	int i = 0;
	for(; i < 4; i++)
	{
	    switch(i)
	    {
		case 0:
		   if(!aj._aIIIIIIZ(
		       bX - 2,
		       bY,
		       an.m_ear_S[0],
		       an.m_ear_S[1],
		       an.m_ear_S[2],
		       an.m_ear_S[3]))
		   {
		       if(bDir == 0)
		       {
			   //player's rect moved past its own width
			   aj._aar_Sar_SIIV(bomberman.m_Uar_S,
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
		   if(!aj._aIIIIIIZ(
		       bX + 2,
		       bY,
		       an.m_ear_S[0],
		       an.m_ear_S[1],
		       an.m_ear_S[2],
		       an.m_ear_S[3]))
		   {
		       if(bDir == 1)
		       {
			   //player's rect moved past its own width
			   aj._aar_Sar_SIIV(bomberman.m_Uar_S,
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
		   if(!aj._aIIIIIIZ(
		       bX,
		       bY - 2,
		       an.m_ear_S[0],
		       an.m_ear_S[1],
		       an.m_ear_S[2],
		       an.m_ear_S[3]))
		   {
		       if(bDir == 2)
		       {
			   //player's rect moved past its own height
			   aj._aar_Sar_SIIV(bomberman.m_Uar_S,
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
		   if(!aj._aIIIIIIZ(
		       bX,
		       bY + 2,
		       an.m_ear_S[0],
		       an.m_ear_S[1],
		       an.m_ear_S[2],
		       an.m_ear_S[3]))
		   {
		       if(bDir == 3)
		       {
			   //player's rect moved past its own height
			   aj._aar_Sar_SIIV(bomberman.m_Uar_S,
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

	if(validMove && b._dIZ(finalDir))
	{
	    if(v.m_brch._acaZ(this))
	    {
		b._bV();
	    }
	}
    }

    private boolean _isRectFree_Z(short[] unitRect_Sar_S)
    {
	//true if no other visible unit overlaps that rect
	int i;
	an p;

	for(i = 0; i < v.m_bfS; i++)
	{
	    p = v._fIcan(v.m_aMar_S[i]);
	    //NOT care about unit itself
	    if(p != null && p != this && p._cIZ(64))
	    {
		if(p.m_Uar_S != null)
		{
		    if(p._aar_SI(unitRect_Sar_S) != 0)
			return false;
		}
	    }
	}
	return true;
    }

    public int _acanII(an p_an, int iDamage_I)
    {
	short iLeftHp_S = _bSSS((short)iDamage_I, m_Lar_S[18]);

	return iLeftHp_S;
    }

    public int _PI()
    {
	return m_Lar_S[18];
    }
}
