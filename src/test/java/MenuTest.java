/*
 * Drives the start-up, the main menu, level choice, the about screen and text layout through key
 * presses on the running game. It reads each screen's private state by reflection. Every test
 * reaches its screen from the menu, because the previous test may have left any screen showing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Jobs 1-5 and 8: the start, the main menu, the level choice, the about screen and the way back. */
public class MenuTest extends GameHarness {

    @Test
    public void startShowsSplashThenLoadingThenMenuWithTheImagesOfThisScreenSize() {
        // screensSeen is filled while GameHarness waits for the menu at start-up.
        assertEquals(Arrays.asList(SplashScreen.class, LoadingScreen.class, MenuScreen.class), screensSeen);
        assertEquals(11, game.loader.getImage("tank00").getWidth()); // s11 on a 176x220 screen
        assertNotNull(game.loader.getImage("biglogo"));
        assertNotNull("saved progress read", game.saver);
    }

    @Test
    public void menuHighlightMovesOverTheFiveItemsAndStopsAtTheEnds() {
        toMenu();
        // Six presses over five items test that the highlight stops at 4, then at 0.
        for (int k = 0; k < 6; k++) press(DOWN);
        assertEquals(4, get(screen(), "selected"));
        press(UP);
        assertEquals(3, get(screen(), "selected"));
        for (int k = 0; k < 6; k++) press(UP);
        assertEquals(0, get(screen(), "selected"));
    }

    @Test
    public void newGameOpensTheBattleAtTheHighestLevelReached() {
        // A counter of 1 opens level 1, whose board has water at (2,18).
        game.counter = 1;
        chooseMenuItem(0);
        waitFor("the battle", () -> screen() instanceof BattleField);
        assertEquals(1, game.selectedLevel);
        LevelMap map = (LevelMap) get(screen(), "level");
        assertEquals(4, map.tiles[2][18]); // water: the second map
    }

    @Test
    public void levelChoiceListsTenMoreLevelsAndStartsAReachedOne() {
        game.counter = 2;
        chooseMenuItem(1);
        waitFor("the level choice", () -> screen() instanceof LevelMenu);
        Screen menu = screen();
        // With counter at 2 the list holds 12 levels. The highlight starts at level 2 and cannot
        // go past it.
        assertEquals(12, get(menu, "levelCount"));
        assertEquals(2, get(menu, "selected"));
        press(DOWN);
        assertEquals("levels past the reached one are not chosen", 2, get(menu, "selected"));
        press(UP);
        press(SELECT);
        waitFor("the battle", () -> screen() instanceof BattleField);
        assertEquals(1, game.selectedLevel);
    }

    @Test
    public void aboutShowsTheDeveloperLinesAndSelectReturnsToTheMenu() {
        chooseMenuItem(2);
        // The test waits for state 2 before reading lines.
        waitFor("the about text", () -> screen() instanceof TextScreen && (Integer) get(screen(), "state") == 2);
        assertArrayEquals(new String[] {"Разработчик игры:", "Компания GameStudio", "WAP.GAMESTUDIO.EXAMPLE"},
                (String[]) get(screen(), "lines"));
        press(SELECT);
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
    }

    @Test
    public void textBreaksAtHashAndAtTheWidthAndScrollsBetweenItsEnds() {
        // The '#' ends the first line, and the forty words that follow force wrapping.
        StringBuilder text = new StringBuilder("one#two");
        for (int k = 0; k < 40; k++) text.append(" word").append(k);
        game.errorMessage = text.toString();
        toMenu();
        // The screen this opens must lay out errorMessage, which is what the assertions on its
        // lines check.
        game.forwardAction(15);
        TextScreen ts = (TextScreen) screen();
        waitFor("the text laid out", () -> (Integer) get(ts, "state") == 2);
        String[] lines = (String[]) get(ts, "lines");
        assertEquals("one", lines[0]);
        assertTrue(lines[1].startsWith("two word0"));
        assertTrue("long text wraps to many lines", lines.length > 10 && ts.maxScroll > 0);
        // Each line must fit within the screen width less 8 pixels.
        for (String l : lines) assertTrue(l, Font.getDefaultFont().stringWidth(l) <= ts.width - 8);
        // More presses than there are lines test that scrolling stops at maxScroll and at 0.
        for (int k = 0; k < lines.length + 5; k++) press(DOWN);
        assertEquals(ts.maxScroll, get(ts, "scrollOffset"));
        for (int k = 0; k < lines.length + 5; k++) press(UP);
        assertEquals(0, get(ts, "scrollOffset"));
    }

    @Test
    public void softKeyReturnsToTheMenuFromBattleLevelChoiceAndAbout() {
        // Items 0 to 2 are new game, level choice and about.
        for (int item : new int[] {0, 1, 2}) {
            chooseMenuItem(item);
            waitFor("the chosen screen", () -> !(screen() instanceof MenuScreen));
            press(SOFT);
            waitFor("the main menu", () -> screen() instanceof MenuScreen);
        }
    }
}
