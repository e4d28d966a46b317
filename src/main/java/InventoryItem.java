/**
 * Base for carried items: it holds a name, type code, id and count, and leaves use, stacking and
 * property reads to subclasses. create builds an item from a type code, an id and a count.
 */
public abstract class InventoryItem
{
    public String m_name;
    public byte m_type;
    public short m_id;
    public short m_count;

    public abstract boolean use(Actor user);

    public abstract void loadProperties();

    public abstract int add(int amount);

    public abstract int remove(int amount);

    public short getId()
    {
	return m_id;
    }

    public String getName()
    {
	return m_name;
    }

    public byte getType()
    {
	return m_type;
    }

    public short getCount()
    {
	return m_count;
    }

    public abstract short getProperty(int index);

    public static InventoryItem create(int type, int id, int count)
    {
	//only type 1 creates an item
	if(type == 0)
	    return null;
	else if(type == 1)
	{
	    // Only type 1 gives an item; type 0, any other type and an id outside goodsNames all give
	    // null.
	    if(id >= GoodsLoader.goodsNames.length || id < 0)
		return null;

	    GoodsItem item = new GoodsItem(id);
	    item.loadProperties();
	    // add is called after loadProperties because it reads the cap, so a count above the cap is
	    // cut down to it.
	    item.add(count);
	    return item;
	}

	return null;
    }
}
