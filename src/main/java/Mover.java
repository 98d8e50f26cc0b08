/**
 * Unit launched from another unit's position in one of four directions; once spent it stops and
 * counts down six steps. moveFrom clears spent, so one Mover can be launched again.
 */
public final class Mover extends Unit
{
    public int countdown = 0;
    public boolean spent = false;
    public boolean fromPlayer = false;
    public int owner = 0;
    
    public final void moveFrom(Unit source, boolean player, int dir, int reachX, int reachY)
    {
        spawn(source.posX, source.posY);
        spent = false;
        fromPlayer = player;     
        offX = source.offX;
        offY  = source.offY;

        dx = 0;
        dy = 0;
        // Direction 0 sets dy 1, 1 sets dy -1, 2 sets dx -1, 3 sets dx 1, any other value leaves
        // it still; the reach then shifts the start offset, e.g. dir 3 with reachX 8 adds 8 to
        // offX.
        if (dir == 0)
        {
            dy = 1;
        }
        else if (dir == 1)
        {
            dy = -1;
        }
        else if (dir == 2)
        {
            dx = -1;
        }
        else if (dir == 3)
        {
            dx = 1;
        }
        
        offX += reachX * dx;
        offY += reachY * dy;
    }
    
    public final void tickCountdown()
    {
        if (!spent)
        {
            return;
        }
        
        if (countdown == 0)
        {
            return;
        }
        --countdown;        
    }

    public final void startCountdown()
    {
        // Only the first call after moveFrom counts; later calls leave the running countdown
        // alone.
        if (spent)
        {
            return;
        }

        countdown = 6;
        spent  = true;
        dx = 0;
        dy = 0;
    }    
}
