/*
 * Picks the exit item and waits for the MIDlet to close. It then clears the counter in memory and
 * reloads it, proving the value was saved on the way out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 7: 'выход' saves the progress and closes the MIDlet. */
public class ExitTest extends GameHarness {

    @Test
    public void exitSavesProgressAndClosesTheMidlet() {
        game.counter = 5;
        chooseMenuItem(4);
        waitFor("the MIDlet to close", () -> !(MIDletBridge.getCurrentMIDlet() instanceof TN));
        game.counter = 0;
        game.saver.load();
        assertEquals(5, game.counter);
    }
}
