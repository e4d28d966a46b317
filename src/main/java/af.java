public class af extends aa
{
    private short[] m_aar_S;

    public af(int id)
    {
	m_aB = 1;
	m_dS = (short) id;
	m_eS = 0;
	m_fcString = GoodsLoader.goodsNames[id][0];
    }

    public void _cV()
    {
	m_aar_S = GoodsLoader.goodsValuesB[m_dS];
    }

    public int _bII(int n)
    {
	int added = m_aar_S[2] - m_eS;
	if(n < added)
	    added = n;
	m_eS += added;
	return added;
    }

    public int _cII(int n)
    {
	int removed = n < m_eS ? n : m_eS;
	m_eS -= removed;
	return removed;
    }

    public boolean _acanZ(Actor p_an)
    {
	if(m_eS <= 0)
	    return false;

	short[] effs = GoodsLoader.goodsValuesA[m_dS];
	for(int j = 0; j < effs.length; j += GoodsLoader.valueFactorA)
	{
	    int value = aj.randomRange(effs[j + 1], effs[j + 2]);
	    if(effs[j] == -2)
		((h) p_an)._hIIV(1, value);
	    else if(effs[j] == -1)
		((h) p_an)._hIIV(2, value);
	    else
		p_an.m_params[effs[j]] += value;
	}
	p_an.clampStats();
	m_eS--;
	return true;
    }

    public short _aIS(int k)
    {
	return m_aar_S[k];
    }
}
