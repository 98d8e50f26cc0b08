/*
 * Shared state for all screens, kept in one eagerly built instance: display handles, screen size,
 * image cache, level choice, counters and the record saver. GameCanvas.start fills in midlet and
 * display, and its paint writes the real canvas size here. Screens send actions through
 * forwardAction to controller, which must be set before any screen forwards one.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Game
{
    // singleton
    private static Game instance = new Game();

    public MIDlet midlet;
    public Display display;
    public ScreenManager controller;

    /**
     * Defaults until the first paint replaces them with the canvas size.
     */
    public int screenWidth = 128;
    public int screenHeight = 128;

    public RandomGen random = new RandomGen();
    
    public ImageCache loader = new ImageCache();
    public Image logo = null;
    public Image background = null;

    public int selectedLevel = 0;
    public int counter = 0;
    public int lives = 2;

    public int upgrade = 0;
    public int score = 0;
    public int highScore = 0;
    
    public RecordSaver saver = null;
    
    private Image cornerImage = null;

    public String errorMessage = "ERROR";

    private Game()
    {
    }
    
    public static Game getInstance()
    {
        return instance;
    }

    public final void init()
    {
        // The saver has to exist before loadProgress calls load on it.
        saver = new RecordSaver();
        loadProgress();

        cornerImage = loader.getImage("mn");
    }

    //---------------------------------------------------------------------------
    private void loadProgress()
    {
        saver.load();
    }
    
    //---------------------------------------------------------------------------
    public final void saveProgress()
    {
        saver.save();
    }
    
    //---------------------------------------------------------------------------
    public final void drawCorner(Graphics g)
    {
        if (cornerImage != null)
        {
            // Subtracting the image size puts the image's bottom-right corner on the screen's
            // bottom-right.
            g.drawImage(cornerImage,
                    screenWidth - cornerImage.getWidth(),
                    screenHeight - cornerImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }
    
    //---------------------------------------------------------------------------
    public final void forwardAction(int action)
    {
        controller.pressAction(action);
    }
    
    public final void vibrate()
    {
        // Display.vibrate takes milliseconds.
        display.vibrate(300);
    }
    
    //---------------------------------------------------------------------------
    public final void tileImage(Graphics g, Image im)
    {
        int tw = im.getWidth();
        int th = im.getHeight();
        // Tiles start at the origin and the last row and column are clipped, e.g. a 50-pixel tile
        // over 128 pixels lands at 0, 50 and 100.
        for (int tx = 0; tx < screenWidth; tx += tw)
        {
            for (int ty = 0; ty < screenHeight; ty += th)
            {
                g.drawImage(im, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
