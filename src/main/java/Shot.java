public final class Shot extends GameComponent {
    public int startX;
    public int startY;
    public boolean alive = false;
    public int delay = 0;
    public int age = 0;
}
