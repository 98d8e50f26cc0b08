/*
 * Full-screen canvas that runs the game loop for the current screen. start wires the midlet and
 * display into the shared Game, runs the initScreen hook, then starts a thread that requests a
 * repaint about every 50 ms. Each paint renders the screen into an off-screen image, copies it to
 * the display and then ticks the screen. Key events become Canvas game actions, keypad diagonals
 * included, and are sent to the screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable
{
    public int width, height;
    private Image buffer = null;

    public Screen screen = null;
    public Game game;

    public GameCanvas()
    {
        game = Game.getInstance();
        setFullScreenMode(true);
    }

    public final void start(MIDlet midlet)
    {
        game.midlet = midlet;
        game.display = Display.getDisplay(game.midlet);
        // Set before initScreen so anything built there sees the loader's owner already assigned.
        game.loader.owner = game;
        
        initScreen();

        Thread th = new Thread(this);
        th.start();
    }
    
    public void initScreen()
    {
    }
    
    public void quit()
    {
        game.midlet.notifyDestroyed();
    }
        
    public final void run()
    {
        // Never leaves the loop; an interrupt is ignored and repainting goes on.
        for ( ; ; )
        {
            repaint();
            try
            {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex)
            {
            }
        }
    }

    public final void paint(Graphics gPassed)
    {
        // The canvas size is read on the first paint and pushed into Game, and the buffer is made
        // to match it.
        if (buffer == null)
        {
            width = getWidth();
            height = getHeight();

            game.screenWidth = width;
            game.screenHeight = height;

            buffer = Image.createImage(width, height);
        }

        Graphics g = (buffer != null) ? buffer.getGraphics() : gPassed;
        
        if (screen != null)
        {
            // Copied each frame because screens take Game's size at construction, possibly before
            // the first paint set it.
            screen.width = this.width;
            screen.height = this.height;
            screen.render(g);
        }
                
        if (buffer != null)
        {
            gPassed.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }     

        if (screen != null)
        {
            // Render comes before tick, so a new screen's first render sees ticks 0.
            screen.tick();
        }
    }

    //---------------------------------------------------------------------------
    private void pressAction(int p)
    {
        if (screen != null)
            screen.onAction(p);        
    }

    private void releaseAction(int p)
    {
        if (screen != null)
            screen.onRelease(p);
    }
    
    public final void keyPressed(int code)
    {
        // Game actions are checked first, so a key the device maps to one never reaches the keypad
        // table.
        final int ga = getGameAction(code);
        switch (ga)
        {
        case LEFT: pressAction(LEFT); return;
        case RIGHT: pressAction(RIGHT); return;
        case UP: pressAction(UP); return;
        case DOWN: pressAction(DOWN); return;
        case FIRE: pressAction(FIRE); return;
        }
        // The keypad works as a direction pad: corner keys press two actions, e.g. '1' sends UP
        // then LEFT and '5' sends FIRE, while '*', '0' and '#' send their own character codes as
        // the action.
        if (code == '7' || code == '8' || code == '9' ||
            code == '4' || code == '5' || code == '6' ||
            code == '1' || code == '2' || code == '3' ||
            code == '*' || code == '0' || code == '#')
        {
            switch (code)
            {
            case '1': pressAction(UP); pressAction(LEFT); return;
            case '2': pressAction(UP); return;
            case '3': pressAction(UP); pressAction(RIGHT); return;

            case '4': pressAction(LEFT); return;
            case '5': pressAction(FIRE); return;
            case '6': pressAction(RIGHT); return;
                
            case '7': pressAction(DOWN); pressAction(LEFT); return;
            case '8': pressAction(DOWN); return;
            case '9': pressAction(DOWN); pressAction(RIGHT); return;
                
            case '*':
                pressAction('*');
                return;

            case '0':
                pressAction('0');
                return;

            case '#':
                pressAction('#');
                break;
            }
            return;
        }
        // Any other key ends the application.
        quit();
    }
    
    public final void keyReleased(int code)
    {
        final int ga = getGameAction(code);
        switch (ga)
        {
        case LEFT: releaseAction(LEFT); return;
        case RIGHT: releaseAction(RIGHT); return;
        case UP: releaseAction(UP); return;
        case DOWN: releaseAction(DOWN); return;
        case FIRE: releaseAction(FIRE); return;
        }
        
        // Releases the same actions keyPressed pressed for each key; unknown keys are ignored here
        // instead of quitting.
        switch (code)
        {
        case '1': releaseAction(UP); releaseAction(LEFT); return;
        case '2': releaseAction(UP); return;
        case '3': releaseAction(UP); releaseAction(RIGHT); return;

        case '4': releaseAction(LEFT); return;
        case '5': releaseAction(FIRE); return;
        case '6': releaseAction(RIGHT); return;
            
        case '7': releaseAction(DOWN); releaseAction(LEFT); return;
        case '8': releaseAction(DOWN); return;
        case '9': releaseAction(DOWN); releaseAction(RIGHT); return;
            
        case '*': releaseAction('*'); return;
        case '0': releaseAction('0'); return;
        case '#': releaseAction('#'); break;
        }
    }

}
