/**
 * Holds a cell position, an alive flag, a kind and a timeLeft value, with no behaviour.
 */
public final class Shot extends GameComponent {
    public int cellX;
    public int cellY;
    public boolean alive = false;
    public int kind = 0;
    public int timeLeft = 0;
}
