public class Critter extends Prop
{
    //animation per state (m_attrs[3]) and direction (m_attrs[15])
    public static final short [][]m_stateAnims = new short[][]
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

    private short m_savedHeight;

    public int getParamCount()
    {
	// m_params is sized from this count, so every index used into it must stay below 21.
	return 21;
    }

    public void setupSubclass()
    {
	m_params = new int[getParamCount()];
    }

    /**
     * Only states with a non-empty row change the animation, and m_attrs[15] must then be 0 to 3.
     */
    public void onModeChanged() //pre-move operations
    {
	//set move type
	if(m_stateAnims[m_attrs[3]].length > 0) //has moves
	{
	    //set the move style
	    setAnim(m_stateAnims[m_attrs[3]][m_attrs[15]]);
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
		   flyAway();
		// State 13 reports the frame as handled, like super.update.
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

	short[] viewRect = Camera.getViewRect();

	if(Engine.m_player.m_attrs[3] == 5 &&
	   Util.isInsideRect(
	     x, y,
	     viewRect[0],
	     viewRect[1],
	     viewRect[2],
	     viewRect[3
		])
	   || touches(Engine.m_player))
	{
	    //set direction from the player's side
	    if(Engine.m_player.m_attrs[8] > m_attrs[8])
		setDirection((short)0);
	    else
		setDirection((short)1);

	    setMode((short)13); //enter state 13
	    // Both exits of flyAway put this height back, so it must be taken when state 13 starts.
	    m_savedHeight = m_attrs[4]; //save the original height
	}
    }

    public void dieAtAnimEnd() //accumulate survive time
    {
	m_modeTimer++;
	//check if its life time is too long
	if(atEnd())
	    setMode((short)8);
    }

    public void flyAway() //state 13 operation
    {
	// The height rises by half the step each frame, e.g. step 6 gives +3 and step 1 gives 0 by
	// integer division.
	short dist = (short)getFrameStep();

	// Lands back in state 1 only when a positive step makes no progress; a zero step (no frame
	// time) keeps it flying.
	if(moveDistance(m_attrs[15], dist) <= 0 && dist > 0)
	{
	    setMode((short)1);

	    //re-init move
	    clearFlag(16);

	    //restore the height
	    m_attrs[4] = m_savedHeight;
	}
	else
	{
	    //check boundary
	    m_attrs[4] += (short)(dist / 2); //rise while flying
	    short x = m_attrs[8];
	    short y = m_attrs[9];

	    short[] viewRect = Camera.getViewRect();
	    if(!Util.isInsideRect(
	     x, y,
	     viewRect[0],
	     viewRect[1],
	     viewRect[2],
	     viewRect[3
		]))
	    {
		//left the map area
		setMode((short)1);

		//re-init move
		clearFlag(16);

		//restore the height
		m_attrs[4] = m_savedHeight;
	    }
	}
    }

    public void onState1() //post-move operations
    {
	//check if moved out of the map area
	short[] viewRect = Camera.getViewRect();
	// Tests the start position rather than the current one, and snaps back to it when that start
	// lies off the view.
	if(!Util.isInsideRect(
	 m_startX, m_startY,
	 viewRect[0],
	 viewRect[1],
	 viewRect[2],
	 viewRect[3]))
	{
	    //restore the last location
	    setPosition(m_startX, m_startY);
	    //change move style
	    setMode((short)0);
	    setFlag(16);
	}
    }
}
