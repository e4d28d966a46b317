public class ad extends i
{
    //move style per state (m_Lar_S[3]) and direction (m_Lar_S[15])
    public static final short [][]m_aaar_ar_S = new short[][]
       {
	 {0, 0, 0, 0},
	 {},
	 {},
	 {0, 0, 0, 0},
	 {},
	 {},
	 {2, 2, 2, 2},
	 {},
	 {3, 3, 3, 3},
	 {},
	 {},
	 {},
	 {2, 2, 2, 2},
	 {1, 1, 1, 1},
       };

    private short m_savedSpeed_S;

    public int _PI()
    {
	return 21;
    }

    public void _MV()
    {
	m_oar_I = new int[_PI()];
    }

    public void _mV() //pre-move operations
    {
	//set move type
	if(m_aaar_ar_S[m_Lar_S[3]].length > 0) //has moves
	{
	    //set the move style
	    _dSV(m_aaar_ar_S[m_Lar_S[3]][m_Lar_S[15]]);
	}
    }

    public boolean _yZ() //post-operate
    {
	if(super._yZ())
	    return true;
	else
	{
	    switch(m_Lar_S[3])
	    {
		case 13:
		   _QV();
		return true;
	    }
	}

	return false;
    }

    public void _KV()
    {
	//Now we check if we can detect and attack the bomber man
	short x = m_Lar_S[8];
	short y = m_Lar_S[9];

	short[] mapRect_Sar_S = t._Sar_S();

	if(v.m_brch.m_Lar_S[3] == 5 &&
	   aj._aIIIIIIZ(
	     x, y,
	     mapRect_Sar_S[0],
	     mapRect_Sar_S[1],
	     mapRect_Sar_S[2],
	     mapRect_Sar_S[3
		])
	   || _bcanZ(v.m_brch))
	{
	    //set direction from the player's side
	    if(v.m_brch.m_Lar_S[8] > m_Lar_S[8])
		_cSV((short)0);
	    else
		_cSV((short)1);

	    _bSV((short)13); //enter state 13
	    m_savedSpeed_S = m_Lar_S[4]; //save original speed
	}
    }

    public void _RV() //accumulate survive time
    {
	m_adS++;
	//check if its life time is too long
	if(_kZ())
	    _bSV((short)8);
    }

    public void _QV() //state 13 operation
    {
	short dist_S = (short)_DI();

	if(_bSSS(m_Lar_S[15], dist_S) <= 0 && dist_S > 0)
	{
	    _bSV((short)1);

	    //re-init move
	    _bIV(16);

	    //restore speed
	    m_Lar_S[4] = m_savedSpeed_S;
	}
	else
	{
	    //check boundary
	    m_Lar_S[4] += (short)(dist_S / 2); //accelerate
	    short x = m_Lar_S[8];
	    short y = m_Lar_S[9];

	    short[] mapRect_Sar_S = t._Sar_S();
	    if(!aj._aIIIIIIZ(
	     x, y,
	     mapRect_Sar_S[0],
	     mapRect_Sar_S[1],
	     mapRect_Sar_S[2],
	     mapRect_Sar_S[3
		]))
	    {
		//left the map area
		_bSV((short)1);

		//re-init move
		_bIV(16);

		//restore speed
		m_Lar_S[4] = m_savedSpeed_S;
	    }
	}
    }

    public void _aV() //post-move operations
    {
	//check if moved out of the map area
	short[] mapRect_Sar_S = t._Sar_S();
	if(!aj._aIIIIIIZ(
	 m_ES, m_AS,
	 mapRect_Sar_S[0],
	 mapRect_Sar_S[1],
	 mapRect_Sar_S[2],
	 mapRect_Sar_S[3]))
	{
	    //restore the last location
	    _aSSV(m_ES, m_AS);
	    //change move style
	    _bSV((short)0);
	    _gIV(16);
	}
    }
}
