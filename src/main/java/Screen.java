/*
 * Base for every screen: holds the size, a tick count and a dirty flag, and offers empty input
 * hooks, a placeholder render and drawing helpers built on the Game instance. GameCanvas calls
 * render then tick each frame and routes key presses and releases to onAction and onRelease.
 */
import javax.microedition.lcdui.Graphics;

public class Screen
{
    public int width, height;
    public int ticks = 0;
    public Game game;
    public boolean dirty = true;

    public Screen()
    {
        game = Game.getInstance();
        // Taken from Game at construction; GameCanvas overwrites both before every render.
        width = game.screenWidth;
        height = game.screenHeight;
    }
    
    /**
     * Overrides call super so the next render repaints and the tick count restarts from zero.
     */
    public void reset()
    {
        dirty = true;
        ticks = 0;
    }
    
    public void onAction(int act)
    {
        
    }

    public void onRelease(int act)
    {
        
    }

    public void render(Graphics g)
    {
        g.setColor(0xff00);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        g.drawString("Gfx Mode",
                width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
    }

    public void tick()
    {
        ++ticks;
    }
    
    //---------------------------------------------------------------------------
    public final void drawWithLogo(Graphics g)
    {
        drawBackground(g);
        if (game.logo != null)
        {
            // Centres the logo over the tiled background; with no logo only the background is
            // drawn.
            int lx = (width - game.logo.getWidth()) / 2;
            int ly = (height - game.logo.getHeight()) / 2;
            g.drawImage(game.logo, lx, ly, Graphics.TOP | Graphics.LEFT);
        }
    }

    //---------------------------------------------------------------------------
    public final void drawBackground(Graphics g)
    {
        if (game.background != null)
        {
            game.tileImage(g, game.background);
        }
    }

    //---------------------------------------------------------------------------
    public static void drawOutlinedText(Graphics g, String txt, int x, int y,
                                        int col)
    {
        // Eight black copies offset by one pixel, diagonals included, form the outline before the
        // coloured text is drawn on top; x is the text centre.
        final int ab = Graphics.TOP | Graphics.HCENTER;
        g.setColor(0);
        g.drawString(txt, x - 1, y, ab);
        g.drawString(txt, x + 1, y, ab);
        g.drawString(txt, x, y - 1, ab);
        g.drawString(txt, x, y + 1, ab);
        g.drawString(txt, x - 1, y - 1, ab);
        g.drawString(txt, x + 1, y - 1, ab);
        g.drawString(txt, x - 1, y + 1, ab);
        g.drawString(txt, x + 1, y + 1, ab);
        g.setColor(col);
        g.drawString(txt, x, y, ab);
    }
    
    //---------------------------------------------------------------------------
    public static int fontHeight(Graphics g)
    {
        return g.getFont().getHeight();
    }
}
