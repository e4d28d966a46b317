/**
 * A stack of goods whose name, properties and effects come from GoodsLoader tables indexed by id.
 * loadProperties must run before add, because add reads the stack cap from the loaded properties.
 * use applies each effect record to the user and then takes one item from the stack.
 */
public class GoodsItem extends InventoryItem
{
    private short[] m_properties;

    public GoodsItem(int id)
    {
	m_type = 1;
	m_id = (short) id;
	m_count = 0;
	m_name = GoodsLoader.goodsNames[id][0];
    }

    public void loadProperties()
    {
	m_properties = GoodsLoader.goodsProperties[m_id];
    }

    public int add(int amount)
    {
	// Property 2 is the stack cap, so add stores only the room left: with cap 10, count 7 and
	// amount 5, it adds and returns 3.
	int added = m_properties[2] - m_count;
	if(amount < added)
	    added = amount;
	m_count += added;
	return added;
    }

    public int remove(int amount)
    {
	int removed = amount < m_count ? amount : m_count;
	m_count -= removed;
	return removed;
    }

    public boolean use(Actor user)
    {
	if(m_count <= 0)
	    return false;

	short[] effs = GoodsLoader.goodsEffects[m_id];
	// Each record is effectFactor values long: a target code, then the minimum and maximum of a
	// random amount.
	for(int j = 0; j < effs.length; j += GoodsLoader.effectFactor)
	{
	    int value = Util.randomRange(effs[j + 1], effs[j + 2]);
	    // Codes -2 and -1 add ammo of kinds 1 and 2, so the user must be a Hero for them; any
	    // other code indexes the user's params.
	    if(effs[j] == -2)
		((Hero) user).addAmmo(1, value);
	    else if(effs[j] == -1)
		((Hero) user).addAmmo(2, value);
	    else
		user.m_params[effs[j]] += value;
	}
	user.clampStats();
	m_count--;
	return true;
    }

    public short getProperty(int index)
    {
	return m_properties[index];
    }
}
