public class Unit extends GameComponent {
    public int posX;
    public int posY;
    public int lifeTime;
    public int phase;
    public int rollA;
    public int rollB;
    public boolean active = false;
    public int speed;
	
	public final void spawn(int x, int y) {
		this.posX = x;
	    this.posY = y;
            
	    this.lifeTime = 0;
	    this.phase = 0;
	    this.rollA = 0;
	    this.rollB = 0;
            
	    this.active = true;
	  }

	public final void roll(int minA, int maxA, int minB, int maxB) {
	    this.rollA = 0;
	    this.rollB = 0;
            
	    this.rollA = super.context.random.nextInt(minA, maxA);
	    if(this.rollA == 0) {
	    	this.rollB = super.context.random.nextInt(minB, maxB);
	    }
	  }
}
