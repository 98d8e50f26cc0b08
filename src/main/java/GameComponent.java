/**
 * Gives every subclass a context field taken from Game.getInstance() when each instance is
 * constructed.
 */
public class GameComponent {
    public Game context = Game.getInstance();
}
