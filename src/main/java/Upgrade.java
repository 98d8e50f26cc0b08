/**
 * Scoring values for a unit: points gives 100 at tier 0 and 250 per tier otherwise; multiplier
 * gives 2 at tier 1 else 1, plus 1 from level 50, but always 1 on screens under 160 wide.
 */
public final class Upgrade extends Unit
{
    public int tier = 0;
    public int direction = 0;
    public int hitsLeft = 1;
    public boolean carriesBonus = false;
    
    public final int multiplier()
    {
        int result = tier == 1 ? 2 : 1;

        if (context.selectedLevel >= 50)
        {
            ++result;
        }

        if (context.screenWidth < 160)
        {
            result = 1;
        }

        return result;
    }

    //---------------------------------------------------------------------------
    public final int points()
    {
        if (tier == 0)
        {
            return 100;
        }
        return 250 * tier;
    }    
}
