public class ad extends Prop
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

    public int getParamCount()
    {
	return 21;
    }

    public void setupSubclass()
    {
	m_params = new int[getParamCount()];
    }

    public void onModeChanged() //pre-move operations
    {
	//set move type
	if(m_aaar_ar_S[m_attrs[3]].length > 0) //has moves
	{
	    //set the move style
	    setAnim(m_aaar_ar_S[m_attrs[3]][m_attrs[15]]);
	}
    }

    public boolean update() //post-operate
    {
	if(super.update())
	    return true;
	else
	{
	    switch(m_attrs[3])
	    {
		case 13:
		   _QV();
		return true;
	    }
	}

	return false;
    }

    public void onState0()
    {
	//Now we check if we can detect and attack the bomber man
	short x = m_attrs[8];
	short y = m_attrs[9];

	short[] mapRect_Sar_S = Camera.getViewRect();

	if(v.m_brch.m_attrs[3] == 5 &&
	   aj.isInsideRect(
	     x, y,
	     mapRect_Sar_S[0],
	     mapRect_Sar_S[1],
	     mapRect_Sar_S[2],
	     mapRect_Sar_S[3
		])
	   || touches(v.m_brch))
	{
	    //set direction from the player's side
	    if(v.m_brch.m_attrs[8] > m_attrs[8])
		setDirection((short)0);
	    else
		setDirection((short)1);

	    setMode((short)13); //enter state 13
	    m_savedSpeed_S = m_attrs[4]; //save original speed
	}
    }

    public void _RV() //accumulate survive time
    {
	m_modeTimer++;
	//check if its life time is too long
	if(atEnd())
	    setMode((short)8);
    }

    public void _QV() //state 13 operation
    {
	short dist_S = (short)getFrameStep();

	if(moveDistance(m_attrs[15], dist_S) <= 0 && dist_S > 0)
	{
	    setMode((short)1);

	    //re-init move
	    clearFlag(16);

	    //restore speed
	    m_attrs[4] = m_savedSpeed_S;
	}
	else
	{
	    //check boundary
	    m_attrs[4] += (short)(dist_S / 2); //accelerate
	    short x = m_attrs[8];
	    short y = m_attrs[9];

	    short[] mapRect_Sar_S = Camera.getViewRect();
	    if(!aj.isInsideRect(
	     x, y,
	     mapRect_Sar_S[0],
	     mapRect_Sar_S[1],
	     mapRect_Sar_S[2],
	     mapRect_Sar_S[3
		]))
	    {
		//left the map area
		setMode((short)1);

		//re-init move
		clearFlag(16);

		//restore speed
		m_attrs[4] = m_savedSpeed_S;
	    }
	}
    }

    public void onState1() //post-move operations
    {
	//check if moved out of the map area
	short[] mapRect_Sar_S = Camera.getViewRect();
	if(!aj.isInsideRect(
	 m_startX, m_startY,
	 mapRect_Sar_S[0],
	 mapRect_Sar_S[1],
	 mapRect_Sar_S[2],
	 mapRect_Sar_S[3]))
	{
	    //restore the last location
	    setPosition(m_startX, m_startY);
	    //change move style
	    setMode((short)0);
	    setFlag(16);
	}
    }
}
