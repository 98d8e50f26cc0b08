/*
 * Loading screen that pulls one image from the cache per frame while showing the logo and a
 * progress bar. The constructor loads the logo and background into Game, leaving them null if a
 * resource fails, which Screen's draw helpers skip. The first render registers the images; each
 * tick loads the image at index phase and forwards action 2 once all are loaded.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Screen
{
    private int phase = 0;
    private int percent = 0;
    
    //---------------------------------------------------------------------------
    public LoadingScreen()
    {
        try
        {
            game.logo = Image.createImage("/logo.png");
        }
        catch (IOException ex)
        {
        }
        
        try
        {
            game.background = Image.createImage("/bg.png");
        }
        catch (IOException ex)
        {
        }
    }
    
    //---------------------------------------------------------------------------
    public final void render(Graphics g)
    {
        if (phase == 0)
        {
            // render runs before tick within a paint, so registration happens before the first
            // count is taken.
            game.loader.registerImages();
        }

        drawWithLogo(g);
        drawProgressBar(g);
    }
    
    //---------------------------------------------------------------------------
    private void drawProgressBar(Graphics g)
    {
        // Sizes scale with width; on a 128-pixel square screen the frame sits at x 6, y 113, 116
        // by 9, and two one-pixel insets leave a 112 by 5 bar at x 8, y 115.
        int v20 = width / 20;
        int dx = v20;
        int dy = height - v20 - (width / 14);
        int dw = width - dx * 2;
        int dh = width / 14;

        g.setColor(0x637A12);
        g.fillRect(dx, dy, dw, dh);
        g.setColor(0xC1CD8C);
        g.fillRect(dx + 1, dy + 1, dw - 1, dh - 1);
        dx += 1;
        dy += 1;
        
        dw -= 2;
        dh -= 2;
        
        g.setColor(0x0);
        g.fillRect(dx, dy, dw, dh);
        dx += 1;
        dy += 1;
        
        dw -= 2;
        dh -= 2;
        
        g.setColor(0xC1CD8C);
        g.fillRect(dx, dy, dw, dh / 2);

        g.setColor(0x637A12);
        g.fillRect(dx, dy + dh / 2, dw, dh - dh / 2);

        g.setColor(0x373B1C);
        g.fillRect(dx, dy + dh - 1, dw, 1);

        g.setColor(0x000000);

        // Divider lines every width/35 pixels, i.e. 3 on a 128-wide screen.
        int div = width / 35;
        for (int t = div - 1; t < dw; t += div)
        {
            g.fillRect(dx + t, dy, 1, dh);
        }
                
        // Black covers the unfinished part: at 50 percent of a 112-pixel bar the first 56 pixels
        // stay lit.
        int np = dw * percent / 100;
        dx += np;
        dw -= np;
        
        g.setColor(0x0);
        g.fillRect(dx, dy, dw, dh);
    }
    
    //---------------------------------------------------------------------------
    public final void tick()
    {
        int count = game.loader.count();

        game.loader.loadImage(phase);
        ++phase;
        if (phase == count)
        {
            game.forwardAction(2);
        }
        // E.g. 2 of 8 images loaded gives 25.
        percent = 100 * phase / count;
    }
}
