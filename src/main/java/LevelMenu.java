/*
 * Level selection list sized from game.counter on reset. render draws only when dirty, with the
 * selected row highlighted, and onAction moves the highlight or stores the choice in Game and
 * forwards an action code.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LevelMenu extends Screen
{
    private int selected = 0;
    
    private int levelCount = 20;

    public final void reset()
    {
        super.reset();
        // Shows ten more rows than counter; the highlight starts on row counter and, by onAction's
        // bound, can only reach rows 0 to counter.
        levelCount = game.counter + 10;
        selected = game.counter;
    }

    
    public final void render(Graphics g)
    {
        if (!dirty)
        {
            return;
        }
        dirty = false;
        
        Font font = g.getFont();
        int lh = font.getHeight() + 4;
        int cy;
        // If all rows fit with 12 pixels to spare they are centred; otherwise the list scrolls to
        // keep the selected row at mid-height. E.g. a 128-pixel screen with a 12-pixel font gives
        // lh 16, ten rows need 160, so with selected 0 drawing starts at y 64.
        int totalh = lh * levelCount;
        if (totalh < height - 12)
        {
            cy = (height - totalh) / 2;
        }
        else
        {
            cy = height / 2 - lh * selected;
        }

        drawBackground(g);

        for (int i = 0; i < levelCount; ++i)
        {
            // The selected row gets a one-pixel yellow frame: lh-1 pixels of yellow, then lh-3 of
            // red one pixel lower.
            if (selected == i)
            {
                g.setColor(0xff0000);

                if (selected == i)
                {
                    g.setColor(0xffff00);
                }
                g.fillRect(0, cy, width, lh - 1);
    
                g.setColor(0);
                if (selected == i)
                {
                    g.setColor(0xff0000);
                }
                g.fillRect(0, cy + 1, width, lh - 3);
            }

            // text
            g.setColor(0xffff00);

            if (selected == i)
            {
                g.setColor(0xffffff);
            }

            // The last nine rows, those past counter, are greyed.
            if (i >= levelCount - 9)
            {
                g.setColor(0x999999);
            }
            
            g.drawString("\u0443\u0440\u043e\u0432\u0435\u043d\u044c " + (1 + i),
                    width / 2, cy + 1,
                    Graphics.HCENTER | Graphics.TOP);
            
            cy += lh;
        }

        game.drawCorner(g);
    }
    
    //----------------------------------------
    public final void onAction(int act)
    {
        switch (act)
        {
        case Canvas.UP:
            if (selected > 0)
            {
                --selected;
            }
            break;
            
        case Canvas.DOWN:
            // levelCount minus 10 equals counter, so DOWN stops at row counter.
            if (selected < levelCount - 10)
            {
                ++selected;
            }
            break;

        case Canvas.FIRE:
            game.selectedLevel = selected;
            game.forwardAction(11);
            break;

        case '#':
            game.forwardAction(911);
            break;

        case '*':
            game.forwardAction(911);
            break;
        }
        // Any action, even one not handled above, marks the list for redraw.
        dirty = true;
        System.gc();
    }

    //----------------------------------------
    public final void tick()
    {
        super.tick();
    }
}
