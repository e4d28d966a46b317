import javax.microedition.lcdui.Graphics;

//animated effects drawn at map positions
public class ac
{
    //animation state passed to ao
    public short[] m_bar_S = new short[2];

    public boolean m_gZ;
    public int m_cI;

    //index into Engine.m_animations and the frame id
    public short m_eS;
    public short m_hS;

    private static ac[] m_effects = new ac[127];
    private static short[][] m_effectPos_S = new short[127][3];
    private static byte[] m_used_B = new byte[127];

    //surviveTurn_I: number of finished animation runs before the effect ends
    public ac(short imgRef_S, short frameID_S, int surviveTurn_I)
    {
	_aSSIV(imgRef_S, frameID_S, surviveTurn_I);
    }

    public void _aSSIV(
      short imgRef_S,
      short frameID_S,
      int surviveTurn_I)
    {
	m_eS = imgRef_S;
	m_hS = frameID_S;
	_fV();

	m_cI = surviveTurn_I;
	m_gZ = false;
    }

    public boolean _acGraphicsIIIar_SZZ(
      Graphics g,
      int x_I,
      int y_I,
      int time_I,
      short[] move_ar_S,
      boolean careCameraPos_Z)
    {
	boolean isFinished_Z = false;

	//set movement
	_aV();

	Animation mturbo_cao = null;
	try
	{
	    mturbo_cao = Engine.m_animations[m_eS];

	    if(careCameraPos_Z)
	    {
		x_I -= Camera.getViewX();
		y_I -= Camera.getViewY();
	    }
	    mturbo_cao.drawSubframe(
	      g,
	      m_hS,
	      move_ar_S[0],
	      x_I,
	      y_I - time_I,
	      false);
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}

	mturbo_cao = null;

	//check if move finished
	if(_eZ())
	{
	    if(m_cI > 0)
	    {
		m_cI--;
		if(m_cI == 0) //time fits, set finished
		    m_gZ = true;
	    }
	}

	return m_gZ;
    }

    public boolean _dZ()
    {
	if(m_eS == -1 && m_hS == -1)
	    return true;

	return m_gZ;
    }

    public boolean _acGraphicsIIIZZ(
      Graphics g,
      int x_I,
      int y_I,
      int time_I,
      boolean careCameraPos_Z)
    {
	return _acGraphicsIIIar_SZZ(g, x_I, y_I, time_I, m_bar_S, careCameraPos_Z);
    }

    public final void _fV()
    {
	m_bar_S[1] = 0;
	m_bar_S[0] = 0;
    }

    public final boolean _eZ()
    {
	return Engine.m_animations[m_eS].isLastStep(m_hS, m_bar_S);
    }

    public final void _aV()
    {
	Animation mturbo_cao = Engine.m_animations[m_eS];

	if(mturbo_cao != null)
	{
	    mturbo_cao.advanceCursor(m_hS, m_bar_S);
	    mturbo_cao = null;
	}
    }

    public static void _cV()
    {
	int i = 0;
	for(; i < ac.m_effects.length; i++)
	{
	    m_effects[i] = new ac((short)-1, (short)-1, -1);
	    m_used_B[i] = 0;
	}
    }

    public static boolean _aSSSSSIZ(
     short imgRef_S,
     short frameID_S,
     short effectX_S,
     short effectY_S,
     short effectLayerIndex_S,
     int surviveTurn_I)
    {
	for(int i = 0; i < ac.m_effects.length; i++)
        {
            if(m_used_B[i] == 0)
            {
		//mark the slot
		m_used_B[i] = 1;

		m_effects[i]._aSSIV(imgRef_S, frameID_S, surviveTurn_I);

		//record the necessary info of the effect
		m_effectPos_S[i][0] = effectX_S;
		m_effectPos_S[i][1] = effectY_S;
		m_effectPos_S[i][2] = effectLayerIndex_S;

		return true;
	    }
	}

	return false;
    }

    public static void _aIV(int iArrayPos_I)
    {
	if(iArrayPos_I >= 0 && iArrayPos_I < ac.m_effects.length)
	{
	    if(ac.m_effects[iArrayPos_I] != null && m_used_B[iArrayPos_I] != 0)
	    {
		//clear mark
		m_used_B[iArrayPos_I] = 0;
	    }
	}
    }

    public static void _bV()
    {
	//pass every active effect on to o
	int i = 0;
	for(; i < ac.m_effects.length; i++)
        {
	    if(m_used_B[i] == 1 && ac.m_effects[i] != null)
	    {
		TileMap.addNode(
		 (short)i,
		 (byte)3,
		 m_effectPos_S[i][0],
		 m_effectPos_S[i][1],
		 m_effectPos_S[i][2]);
	    }
	}
    }

    public static void _acGraphicsIV(
     Graphics g,
     int iArrayPos_I)
    {
	if(iArrayPos_I >= 0 && iArrayPos_I < ac.m_effects.length)
	{
	    if(ac.m_effects[iArrayPos_I] != null && m_used_B[iArrayPos_I] != 0)
	    {
		if(ac.m_effects[iArrayPos_I].
		 _acGraphicsIIIZZ(
		  g,
		  m_effectPos_S[iArrayPos_I][0], //map pos
		  m_effectPos_S[iArrayPos_I][1], //map pos
		  m_effectPos_S[iArrayPos_I][2], //vertical offset
		  true))
		{
		    //finished, clear
		    ac._aIV(iArrayPos_I);
		}
	    }
	}
    }
}
