/**
 * Holds a position, offsets, a step per axis and an active flag. spawn places and activates the
 * unit with offsets and steps zeroed. roll picks dx at random and picks dy only when dx is 0, so
 * dx and dy are never both nonzero.
 */
public class Unit extends GameComponent {
    public int posX;
    public int posY;
    public int offX;
    public int offY;
    public int dx;
    public int dy;
    public boolean active = false;
    public int timer;
	
	public final void spawn(int x, int y) {
		this.posX = x;
	    this.posY = y;
            
	    this.offX = 0;
	    this.offY = 0;
	    this.dx = 0;
	    this.dy = 0;
            
	    this.active = true;
	  }

	public final void roll(int minA, int maxA, int minB, int maxB) {
	    this.dx = 0;
	    this.dy = 0;
            
	    this.dx = super.context.random.randomRange(minA, maxA);
	    if(this.dx == 0) {
	    	this.dy = super.context.random.randomRange(minB, maxB);
	    }
	  }
}
