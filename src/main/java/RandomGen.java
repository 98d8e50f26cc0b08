/*
 * Keeps a java.util.Random for range draws plus three int fields mixed from the clock and free
 * memory; randomRange draws only from the Random.
 */
import java.util.Random;

public final class RandomGen
{
    public int seed = 0;
    public int rm;
    public int cnt;
    
    private Random rg;

    //---------------------------------------------------------------------------
    private void refresh()
    {
        // Folds the sum into 0 to 511, then derives rm and cnt and remixes seed into 0 to 255;
        // e.g. seed 10 gives rm 281, cnt 451 and seed 189.
        seed += (int) System.currentTimeMillis();
        seed += Runtime.getRuntime().freeMemory();
        if (seed < 0)
        {
            seed = -seed;
        }
        seed %= 512;
        rm = (((seed * 7) % 256) << 2) + 1;
        cnt = (((rm * 9) % 256) << 1) + 1;
        seed = (rm * seed + cnt) % 256;
    }

    //---------------------------------------------------------------------------
    public RandomGen()
    {
        seed += (int) System.currentTimeMillis();
        seed += Runtime.getRuntime().freeMemory();
        if (seed < 0)
        {
            seed = -seed;
        }
        
        rg = new Random();
        refresh();
    }

    //---------------------------------------------------------------------------
    public final int randomRange(int min, int max_incl)
    {
        // Absolute value modulo the span gives min to max_incl inclusive, e.g. 1 and 6 yield 1
        // through 6.
        return min + (Math.abs(rg.nextInt()) % (max_incl - min + 1));
    }
}
