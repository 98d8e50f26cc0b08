/*
 * Tests LevelMap on its own, with no emulator. It checks how reset(level) decodes the board, the
 * start cell, the slots and the enemy counts, and how tryPlace and consume take enemies from them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level data: l.bin decoded into the board, the enemy counts, and taking an enemy from a slot. */
public class LevelMapTest {
    private final LevelMap map = new LevelMap();

    @Test
    public void resetDecodesTheMapFromLevelData() {
        map.reset(0);
        assertEquals(8, map.startX);
        assertEquals(24, map.startY);
        int[][] slots = {{0, 0}, {12, 0}, {24, 0}};
        for (int i = 0; i < 6; i++) {
            assertEquals(i < 3, map.slots[i].enabled);
            if (i < 3) assertArrayEquals(slots[i], new int[] {map.slots[i].cellX, map.slots[i].cellY});
        }
        // The base value fills a 2×2 block, from (12,24) to (13,25).
        assertEquals(51, map.tiles[12][24]); // base
        assertEquals(51, map.tiles[13][25]);
        assertEquals(1, map.tiles[11][23]); // brick round the base
        assertEquals(2, map.tiles[12][6]); // steel
        assertEquals("start and slot markers are cleared", 0, map.tiles[8][24] + map.tiles[12][0]);
        map.reset(1);
        assertEquals(4, map.tiles[2][18]); // water
        assertEquals(3, map.tiles[4][2]); // forest
    }

    @Test
    public void levelNumberWrapsRoundTheStoredMapsAndEnemyCountsGrowUpToTheirCaps() {
        map.reset(0);
        // Copied because each reset rewrites tiles in place.
        int[][] first = copy(map.tiles);
        assertArrayEquals(new int[] {5, 2, 0}, map.counts);
        map.reset(2);
        // Level 2 lays out the same board as level 0, yet its counts differ.
        assertArrayEquals(first, map.tiles);
        assertArrayEquals(new int[] {7, 3, 0}, map.counts);
        map.reset(100);
        // At a high level each count stops at its cap: 10 + 10 + 15 = 35.
        assertArrayEquals(new int[] {10, 10, 15}, map.counts);
        assertEquals(35, map.totalCount());
    }

    @Test
    public void tryPlaceTakesFromAnAvailableTierAndRefusesDisabledSlotsOrEmptyCounts() {
        map.reset(0);
        map.counts[0] = 0;
        map.counts[1] = 0;
        map.counts[2] = 2;
        map.selected = 1;
        int slot = -1;
        // Placement may refuse on a given call, so it is tried up to 100 times.
        for (int k = 0; k < 100 && slot < 0; k++) slot = map.tryPlace();
        assertEquals(1, slot);
        assertEquals(2, map.placedTier);
        assertEquals(1, map.counts[2]);

        map.selected = 4; // not enabled
        assertEquals(-1, map.tryPlace());
        assertEquals(1, map.counts[2]);

        map.counts[2] = 0;
        map.selected = 0;
        assertEquals(-1, map.tryPlace());
        // consume fails for an empty tier and for tier 3, which has no count.
        assertFalse(map.slots[0].consume(2));
        assertFalse(map.slots[0].consume(3));
        map.counts[1] = 1;
        assertTrue(map.slots[0].consume(1));
    }

    private static int[][] copy(int[][] a) {
        int[][] c = new int[a.length][];
        for (int i = 0; i < a.length; i++) c[i] = a[i].clone();
        return c;
    }
}
