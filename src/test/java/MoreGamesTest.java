/*
 * Picks item 3 and records the emulator's messages until one carries the built-in address. It then
 * reloads the counter to prove the game saved before closing.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Job 6: 'ещё игры' asks the host to open the MenuLink address, then saves and closes. */
public class MoreGamesTest extends GameHarness {

    @Test
    public void moreGamesAsksTheHostToOpenTheBuiltInAddressThenSavesAndCloses() {
        List<String> messages = new ArrayList<>();
        // The listener collects message text, which the host uses for the request to open the
        // address.
        Message.addListener((level, title, text, e) -> messages.add(text));
        game.counter = 4;
        chooseMenuItem(3);
        waitFor("the MIDlet to close", () -> !(MIDletBridge.getCurrentMIDlet() instanceof TN));
        waitFor("the address request", () -> messages.toString().contains("http://wap.gamestudio.example/g/?r=pftn"));
        game.counter = 0;
        game.saver.load();
        assertEquals(4, game.counter);
    }
}
