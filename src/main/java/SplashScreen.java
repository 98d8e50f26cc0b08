/*
 * Timed splash sequence driven by its tick count. The first render draws a black title card and
 * clears dirty, so it stays until tick 40 swaps in a second image and sets dirty. From then every
 * frame repaints white with that image and a text strip that types itself out, and at tick 100 the
 * screen forwards action 1.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen
{
    private Image logoImage;
    
    public SplashScreen()
    {
        try
        {
            logoImage = Image.createImage("/pf.png");
        }
        catch (IOException ex)
        {
        }
    }
    
    //----------------------------------------
    public final void render(Graphics g)
    {
        if (dirty)
        {
            // Render precedes tick in each paint, so the first render sees ticks 0 and only it
            // draws the title card.
            if (ticks < 10)
            {
                drawTitleScreen(g);
                dirty = false;
            }
            else
            {
                // dirty is left set here, so this branch repaints every frame to animate the text.
                drawWhiteLogo(g);
                drawAddress(g);
            }        
        }
    }

    //----------------------------------------
    private void drawAddress(Graphics g)
    {
        String text = "WAP.DEVELOPER.EXAMPLE";
        int fh = g.getFont().getHeight();
        int dx = width / 2;
        int dy = height - fh - 5;

        // Reveals the text over ten ticks: ticks 40 gives 0 and nothing is drawn, ticks 45 gives
        // 50 so half the characters show, and from ticks 50 it is capped at 100.
        int part = 100 * (ticks - 40) / 20 * 2;
        if (part > 100)
        {
            part = 100;
        }
        
        int cc = text.length() * part / 100;
        if (cc <= 0)
        {
            return;
        }        
        String txt = text.substring(0, cc);
        
        g.setColor(0xff0000);
        // A red band with a pale yellow strip one pixel in sits behind the text.
        g.fillRect(0, dy - 2, width, fh + 4);
        g.setColor(0xffff99);
        g.fillRect(0, dy - 1, width, fh + 2);

        g.setColor(0xff0000);
        g.drawString(txt, dx, dy, Graphics.HCENTER | Graphics.TOP);        
    }
    
    //----------------------------------------
    private void drawWhiteLogo(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        drawLogo(g);
    }
    
    //----------------------------------------
    private void drawTitleScreen(Graphics g)
    {
        int fh = g.getFont().getHeight();

        g.setColor(0x0);
        g.fillRect(0, 0, width, height);

        drawLogo(g);
        
        g.setColor(0xffffff);
        g.drawString("www.publisher.example", width / 2, 2,
                Graphics.HCENTER | Graphics.TOP);
        
        g.drawString("\u0442\u044b\u0441\u044f\u0447\u0438 java-\u0438\u0433\u0440", width / 2, height - fh - 2,
                Graphics.HCENTER | Graphics.TOP);        
    }
    
    //----------------------------------------
    private void drawLogo(Graphics g)
    {
        if (logoImage != null)
        {
            int lx = (width - logoImage.getWidth()) / 2;
            int ly = (height - logoImage.getHeight()) / 2;
            g.drawImage(logoImage, lx, ly, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    //----------------------------------------
    public final void tick()
    {
        super.tick();
        if (ticks == 40)
        {
            // Cleared first so a failed load leaves no image rather than the old one; drawLogo
            // skips null.
            logoImage = null;
            try
            {
                logoImage = Image.createImage("/3dr.png");
            }
            catch (IOException ex)
            {
            }
            dirty = true;
        }
        if (ticks == 100)
        {
            game.forwardAction(1);
        }
    }
}
