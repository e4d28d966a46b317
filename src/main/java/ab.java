public class ab extends Actor
{
    public static short[] m_mar_S = new short[4];

    public void setupSubclass()
    {
	m_params = new int[getParamCount()];
    }

    public int getParamCount()
    {
	return 21;
    }

    public void onModeChanged() //pre-move operations
    {
    }

    public void onState0()
    {
	//the unit this crate is linked to
	Actor friendCrate = v._fIcan(m_attrs[15]);

	if(friendCrate == null)
	    return;

	//index into v.m_aRar_S that must hold the value below (-1: no condition)
	short bSetLing2Value_S = m_attrs[20];
	//the required value
	short LingValue_S = m_attrs[21];
	if(bSetLing2Value_S == -1 || v.m_aRar_S[bSetLing2Value_S] == LingValue_S)
	{
	    for(int i = 0; i < v.m_bfS; i++)
	    {
		Actor enemy = null;
		if(friendCrate.m_attrs[0] == v.m_brch.m_attrs[0])
		{
		    //only the player needs to be checked
		    enemy = v.m_brch;
		    i = v.m_bfS;
		}
		else
		    enemy = v._fIcan(v.m_aMar_S[i]);

		if(enemy != null)
		{
		    //Find if that unit shares the same type
		    if(enemy.hasFlag(8) &&
			enemy.m_attrs[0] == friendCrate.m_attrs[0])
		    {
			boolean bKilledUnit_Z = false;
			//detection mode
			short bDetectCrate_S = m_attrs[16];

			short[] boundRect_Sar_S;
			switch(bDetectCrate_S)
			{
			    case 0: //any overlap
			       boundRect_Sar_S = getZoneRect();
			       //check if it is in the correct range
			       if(enemy.overlapType(boundRect_Sar_S) > 0)
				   bKilledUnit_Z = true;
			    break;
			    case 1:
			       boundRect_Sar_S = getZoneRect();
			       //check if it is in the correct range
			       if(enemy.overlapType(boundRect_Sar_S) == 3)
				   bKilledUnit_Z = true;
			    break;
			    case 2: //also require the target flag
			       boundRect_Sar_S = getZoneRect();
			       //check if it is in the correct range
			       if(enemy.overlapType(boundRect_Sar_S) == 3)
			       {
				   if(h.m_atcaa != null && h.m_atcaa._aS() == m_attrs[19])
				       bKilledUnit_Z = true;
			       }
			    break;
			}

			if(bKilledUnit_Z)
			{
			    if(m_attrs[17] >= 0) //set to given
			    {
				v.m_aRar_S[m_attrs[17]] = m_attrs[18];
			    }

			    return;
			}
		    }
		}
	    }
	}
    }

    public void onState1() //post-move operations
    {
    }

    public void onState8()
    {
    }
}
