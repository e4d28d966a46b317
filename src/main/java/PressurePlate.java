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

    /**
     * The variable is written at most once per update: the first candidate that presses the plate
     * writes it and returns.
     */
    public void onState0()
    {
	//an actor of the class that can press this plate
	Actor model = Engine.getActor(m_attrs[15]);

	if(model == null)
	    return;

	//index into Engine.m_vars that must hold the value below (-1: no condition)
	short condVar = m_attrs[20];
	//the required value
	short condValue = m_attrs[21];
	if(condVar == -1 || Engine.m_vars[condVar] == condValue)
	{
	    for(int i = 0; i < Engine.m_activeCount; i++)
	    {
		Actor candidate = null;
		// If the model has the player's type, only the player is checked. Setting i to the count
		// ends the loop after this pass.
		if(model.m_attrs[0] == Engine.m_player.m_attrs[0])
		{
		    //only the player needs to be checked
		    candidate = Engine.m_player;
		    i = Engine.m_activeCount;
		}
		else
		    candidate = Engine.getActor(Engine.m_activeIds[i]);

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
			// Modes 1 and 2 need overlapType 3, and mode 2 also needs the last used item's id to
			// equal m_attrs[19]. Other modes never press.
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
			    // A negative m_attrs[17] detects the press without writing any variable.
			    if(m_attrs[17] >= 0) //set to given
			    {
				Engine.m_vars[m_attrs[17]] = m_attrs[18];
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
