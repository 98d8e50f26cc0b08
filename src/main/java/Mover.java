public final class Mover extends Unit
{
    public int countdown = 0;
    public boolean moving = false;
    public boolean flipped = false;
    public int pending = 0;
    
    public final void moveFrom(Unit p, boolean fl, int dir, int du, int dz)
    {
        spawn(p.posX, p.posY);
        moving = false;
        flipped = fl;     
        offX = p.offX;
        offY  = p.offY;

        dx = 0;
        dy = 0;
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
        
        offX += du * dx;
        offY += dz * dy;
    }
    
    public final void tickCountdown()
    {
        if (!moving)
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
        if (moving)
        {
            return;
        }

        countdown = 6;
        moving  = true;
        dx = 0;
        dy = 0;
    }    
}
