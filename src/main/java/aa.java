public abstract class aa
{
    public String m_fcString;
    public byte m_aB;
    public short m_dS;
    public short m_eS;

    public abstract boolean _acanZ(Actor p_an);

    public abstract void _cV();

    public abstract int _bII(int iCurrentTurn_I);

    public abstract int _cII(int iCurrentTurn_I);

    public short _aS()
    {
	return m_dS;
    }

    public String _bcString()
    {
	return m_fcString;
    }

    public byte _eB()
    {
	return m_aB;
    }

    public short _dS()
    {
	return m_eS;
    }

    public abstract short _aIS(int iCurrentTurn_I);

    public static aa _aIIIcaa(int iModuleType_I, int iPassorID_I, int iLongToLongValue_I)
    {
	//only type 1 creates an item
	if(iModuleType_I == 0)
	    return null;
	else if(iModuleType_I == 1)
	{
	    if(iPassorID_I >= GoodsLoader.goodsNames.length || iPassorID_I < 0)
		return null;

	    af p_af = new af(iPassorID_I);
	    p_af._cV();
	    p_af._bII(iLongToLongValue_I);
	    return p_af;
	}

	return null;
    }
}
