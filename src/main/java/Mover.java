public final class Mover extends Unit
{
    public int cnt = 0;
    public boolean moving = false;
    public boolean flip = false;
    public int adjRet = 0;
    
    public final void moveFrom(Unit p, boolean fl, int dir, int du, int dz)
    {
        spawn(p.posX, p.posY);
        moving = false;
        flip = fl;     
        lifeTime = p.lifeTime;
        phase  = p.phase;

        rollA = 0;
        rollB = 0;
        if (dir == 0)
        {
            rollB = 1;
        }
        else if (dir == 1)
        {
            rollB = -1;
        }
        else if (dir == 2)
        {
            rollA = -1;
        }
        else if (dir == 3)
        {
            rollA = 1;
        }
        
        lifeTime += du * rollA;
        phase += dz * rollB;
    }
    
    public final void tickCountdown()
    {
        if (!moving)
        {
            return;
        }
        
        if (cnt == 0)
        {
            return;
        }
        --cnt;        
    }

    public final void startCountdown()
    {
        if (moving)
        {
            return;
        }

        cnt = 6;
        moving  = true;
        rollA = 0;
        rollB = 0;
    }    
}
