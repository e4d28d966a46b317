/*
 * Runs animations at map positions from a fixed pool of 127 reusable Effect objects. initPool must
 * fill the pool before spawn, which claims the first free slot, resets its effect and stores x, y
 * and a third value. That third value serves both as the draw-list layer in addNodes and as the
 * upward draw offset in drawSlot. Each paint, addNodes hands every used slot to TileMap's draw
 * list as node type 3. drawSlot draws one slot through draw, which advances the cursor and counts
 * finished runs, and frees the slot once draw reports it finished.
 */
import javax.microedition.lcdui.Graphics;

//animated effects drawn at map positions
public class Effect
{
    //animation cursor [frame, tick] passed to Animation
    public short[] m_cursor = new short[2];

    public boolean m_finished;
    /**
     * Counts down once each time the last step is reached; a run count of zero or less is never
     * decremented, so such an effect only ends when released.
     */
    public int m_runsLeft;

    //index into Engine.m_animations and the sequence
    public short m_animId;
    public short m_seq;

    /**
     * Parallel pool arrays indexed by slot: the effect, its {x, y, layer/height}, and a used flag
     * (1 used, 0 free).
     */
    private static Effect[] m_effects = new Effect[127];
    private static short[][] m_effectPos = new short[127][3];
    private static byte[] m_used = new byte[127];

    //runCount: number of finished animation runs before the effect ends
    public Effect(short animId, short seq, int runCount)
    {
	reset(animId, seq, runCount);
    }

    public void reset(
      short animId,
      short seq,
      int runCount)
    {
	m_animId = animId;
	m_seq = seq;
	resetCursor();

	m_runsLeft = runCount;
	m_finished = false;
    }

    /**
     * Advances the effect's own cursor before drawing, then draws frame cursor[0] of the sequence
     * raised by height pixels; the finish check runs even if drawing threw.
     */
    public boolean draw(
      Graphics g,
      int x,
      int y,
      int height,
      short[] cursor,
      boolean careCameraPos)
    {
	boolean isFinished = false;

	//set movement
	advance();

	Animation anim = null;
	try
	{
	    anim = Engine.m_animations[m_animId];

	    if(careCameraPos)
	    {
		x -= Camera.getViewX();
		y -= Camera.getViewY();
	    }
	    anim.drawSubframe(
	      g,
	      m_seq,
	      cursor[0],
	      x,
	      y - height,
	      false);
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}

	anim = null;

	//check if move finished
	if(isLastStep())
	{
	    // Example: runCount 2 ends the effect the second time the animation reaches its last step.
	    if(m_runsLeft > 0)
	    {
		m_runsLeft--;
		if(m_runsLeft == 0) //time fits, set finished
		    m_finished = true;
	    }
	}

	return m_finished;
    }

    public boolean isDone()
    {
	// Matches the idle state that initPool gives every pooled effect.
	if(m_animId == -1 && m_seq == -1)
	    return true;

	return m_finished;
    }

    public boolean draw(
      Graphics g,
      int x,
      int y,
      int height,
      boolean careCameraPos)
    {
	return draw(g, x, y, height, m_cursor, careCameraPos);
    }

    public final void resetCursor()
    {
	m_cursor[1] = 0;
	m_cursor[0] = 0;
    }

    public final boolean isLastStep()
    {
	return Engine.m_animations[m_animId].isLastStep(m_seq, m_cursor);
    }

    public final void advance()
    {
	Animation anim = Engine.m_animations[m_animId];

	if(anim != null)
	{
	    anim.advanceCursor(m_seq, m_cursor);
	    anim = null;
	}
    }

    public static void initPool()
    {
	int i = 0;
	for(; i < Effect.m_effects.length; i++)
	{
	    m_effects[i] = new Effect((short)-1, (short)-1, -1);
	    m_used[i] = 0;
	}
    }

    public static boolean spawn(
     short animId,
     short seq,
     short effectX,
     short effectY,
     short effectLayerIndex,
     int runCount)
    {
	// Linear search; returns false without spawning when all 127 slots are in use.
	for(int i = 0; i < Effect.m_effects.length; i++)
        {
            if(m_used[i] == 0)
            {
		//mark the slot
		m_used[i] = 1;

		m_effects[i].reset(animId, seq, runCount);

		//record the necessary info of the effect
		m_effectPos[i][0] = effectX;
		m_effectPos[i][1] = effectY;
		m_effectPos[i][2] = effectLayerIndex;

		return true;
	    }
	}

	return false;
    }

    public static void release(int iArrayPos)
    {
	// Out-of-range or already free slots are ignored, so a repeated release does nothing.
	if(iArrayPos >= 0 && iArrayPos < Effect.m_effects.length)
	{
	    if(Effect.m_effects[iArrayPos] != null && m_used[iArrayPos] != 0)
	    {
		//clear mark
		m_used[iArrayPos] = 0;
	    }
	}
    }

    public static void addNodes()
    {
	//pass every active effect on to TileMap's draw list
	int i = 0;
	for(; i < Effect.m_effects.length; i++)
        {
	    if(m_used[i] == 1 && Effect.m_effects[i] != null)
	    {
		TileMap.addNode(
		 (short)i,
		 (byte)3,
		 m_effectPos[i][0],
		 m_effectPos[i][1],
		 m_effectPos[i][2]);
	    }
	}
    }

    public static void drawSlot(
     Graphics g,
     int iArrayPos)
    {
	if(iArrayPos >= 0 && iArrayPos < Effect.m_effects.length)
	{
	    if(Effect.m_effects[iArrayPos] != null && m_used[iArrayPos] != 0)
	    {
		if(Effect.m_effects[iArrayPos].
		 draw(
		  g,
		  m_effectPos[iArrayPos][0], //map pos
		  m_effectPos[iArrayPos][1], //map pos
		  m_effectPos[iArrayPos][2], //vertical offset
		  true))
		{
		    //finished, clear
		    Effect.release(iArrayPos);
		}
	    }
	}
    }
}
