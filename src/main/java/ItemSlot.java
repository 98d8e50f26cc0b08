/**
 * Draws down a LevelMap's per-type counts: consume succeeds only when the slot is enabled, the id
 * is 0, 1 or 2 and that count is positive, taking one away; otherwise it changes nothing and
 * returns false.
 */
public final class ItemSlot extends GameComponent
{
    public int cellX;
    public int cellY;

    public boolean enabled = false;

    public LevelMap stock;

    public static int defaultTimeout = 60;

    public ItemSlot(LevelMap m)
    {
        stock = m;
    }
    
    //---------------------------------------------------------------------------
    public final boolean consume(int id)
    {
        if (!enabled)
        {
            return false;
        }
        
        if (id < 0 || id > 2)
        {
            return false;
        }

        if (stock.counts[id] > 0)
        {
            stock.counts[id]--;
            return true;
        }

        return false;
    }    
}
