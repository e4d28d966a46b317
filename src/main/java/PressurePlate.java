public class PressurePlate extends Actor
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
	//an actor of the class that can press this plate
	Actor model = v._fIcan(m_attrs[15]);

	if(model == null)
	    return;

	//index into v.m_aRar_S that must hold the value below (-1: no condition)
	short condVar = m_attrs[20];
	//the required value
	short condValue = m_attrs[21];
	if(condVar == -1 || v.m_aRar_S[condVar] == condValue)
	{
	    for(int i = 0; i < v.m_bfS; i++)
	    {
		Actor candidate = null;
		if(model.m_attrs[0] == v.m_brch.m_attrs[0])
		{
		    //only the player needs to be checked
		    candidate = v.m_brch;
		    i = v.m_bfS;
		}
		else
		    candidate = v._fIcan(v.m_aMar_S[i]);

		if(candidate != null)
		{
		    //Find if that unit shares the same type
		    if(candidate.hasFlag(8) &&
			candidate.m_attrs[0] == model.m_attrs[0])
		    {
			boolean pressed = false;
			//detection mode
			short detectMode = m_attrs[16];

			short[] boundRect;
			switch(detectMode)
			{
			    case 0: //any overlap
			       boundRect = getZoneRect();
			       //check if it is in the correct range
			       if(candidate.overlapType(boundRect) > 0)
				   pressed = true;
			    break;
			    case 1:
			       boundRect = getZoneRect();
			       //check if it is in the correct range
			       if(candidate.overlapType(boundRect) == 3)
				   pressed = true;
			    break;
			    case 2: //also require the target flag
			       boundRect = getZoneRect();
			       //check if it is in the correct range
			       if(candidate.overlapType(boundRect) == 3)
			       {
				   if(Hero.m_usedItem != null && Hero.m_usedItem.getId() == m_attrs[19])
				       pressed = true;
			       }
			    break;
			}

			if(pressed)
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
