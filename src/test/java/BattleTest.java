/*
 * Plays a live battle through the emulated keys and, with the battle paused, calls BattleField's
 * private steps by reflection to check movement, firing, spawning, shots, bonuses, winning, losing
 * and saved progress. Each test first calls battle(), which fills the fields below from the
 * running screen. Most tests then pause, so the game's own ticks cannot change state set by hand
 * before the checked call runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 9-14: the battle, driven through the keys, and the rules it rests on. */
public class BattleTest extends GameHarness {
    /**
     * These are the very objects BattleField uses, so writes made here change the running game.
     */
    BattleField b;
    LevelMap map;
    Marker player;
    Upgrade[] tanks;
    Mover[] shots;

    /** A new game at the given level, with lives, score and upgrade as a fresh game has them. */
    void battle(int level) {
        // The new game opens at counter, the highest level reached. As the losing test shows,
        // lives of -1 makes the next battle start with 2 lives, score 0 and upgrade 0.
        game.counter = level;
        game.lives = -1;
        chooseMenuItem(0);
        waitFor("the battle", () -> screen() instanceof BattleField);
        b = (BattleField) screen();
        map = (LevelMap) get(b, "level");
        player = (Marker) get(b, "player");
        tanks = (Upgrade[]) get(b, "tanks");
        shots = (Mover[]) get(b, "shots");
        pause(false); // a pause outlasts the battle it was made in
    }

    /** No enemy comes out, moves or fires for a long while. */
    void calm() {
        b.spawnTimer = 100000;
        set(b, "freezeTimer", 100000);
    }

    /**
     * '#' toggles the pause, so it is pressed only when the state differs. Screen ticks go on
     * counting while paused, so ticks(2) still returns.
     */
    void pause(boolean on) {
        if (b.paused != on) press('#');
        ticks(2);
    }

    void clearBoard() {
        // tiles is indexed [x][y], and 0 is an open cell.
        for (int[] column : map.tiles) java.util.Arrays.fill(column, 0);
    }

    int playerShots() {
        return (Integer) call(b, "countPlayerShots");
    }

    /**
     * Reuses pool slot i and clears spent, so a slot left spent by an earlier check fires again.
     */
    Mover shotAt(int i, int x, int y, int dx, int dy, boolean players) {
        Mover s = shots[i];
        s.spawn(x, y);
        s.dx = dx;
        s.dy = dy;
        s.fromPlayer = players;
        s.spent = false;
        return s;
    }

    /**
     * The key is held for four ticks after the condition first holds, then released.
     */
    void hold(int key, String what, java.util.function.BooleanSupplier until) {
        game.controller.keyPressed(key);
        waitFor(what, until);
        ticks(4);
        game.controller.keyReleased(key);
    }

    @Test
    public void tankDrivesUntilTheBoardsEdgeOrBrickStopsIt() {
        battle(0);
        calm();
        hold(UP, "the top edge", () -> player.posY == 0 && player.offY == 0);
        assertEquals(0, player.posY);
        hold('8', "the bottom edge", () -> player.posY == 24 && player.offY == 0);
        // A tank at x=9 spans columns 9 and 10, so brick at column 11 is the first cell in its
        // way.
        hold('6', "the brick round the base", () -> player.posX == 9 && player.offX == 0);
        assertEquals("brick at x=11 stops the tank", 9, player.posX);
        assertEquals(24, player.posY);
    }

    @Test
    public void tankSlidesRoundCornersAndIsBlockedBySteelWaterAndTanksButNotForest() {
        battle(0);
        pause(true);
        clearBoard();
        player.spawn(5, 5);
        // Cleared so that only the tank entry set by hand below can block.
        int[][] occupancy = (int[][]) get(b, "occupancy");
        for (int[] column : occupancy) java.util.Arrays.fill(column, 0);
        assertTrue((Boolean) call(b, "canMove", 5, 5, 1, 0));
        assertFalse("board's edge", (Boolean) call(b, "canMove", 0, 5, -1, 0));
        // For a tank at (5,5) moving right, the cell checked is column 7, row 6. Tiles 1 (brick),
        // 2 (steel) and 4 (water) block it; 3 (forest) does not.
        int[] blocking = {1, 2, 4};
        for (int tile : blocking) {
            map.tiles[7][6] = tile;
            assertFalse("tile " + tile, (Boolean) call(b, "canMove", 5, 5, 1, 0));
        }
        map.tiles[7][6] = 3;
        assertTrue("forest", (Boolean) call(b, "canMove", 5, 5, 1, 0));
        occupancy[7][5] = 1;
        assertFalse("a tank", (Boolean) call(b, "canMove", 5, 5, 1, 0));
        occupancy[7][5] = 0;

        // Blocked to the right, half a cell below the row that is free: the tank slides down and on.
        map.tiles[7][6] = 0;
        map.tiles[7][5] = 1;
        // With offY at 2, the brick at column 7, row 5 blocks only part of the tank while row 6 is
        // open. Ten moves with action 5 held therefore carry it down to row 6 and on to the right.
        player.offY = 2;
        b.onAction(5);
        for (int k = 0; k < 10; k++) call(b, "movePlayer");
        b.onRelease(5);
        assertEquals(6, player.posY);
        assertTrue(player.posX > 5);
    }

    @Test
    public void fireKeepsOneShotInFlightTwoFromUpgradeTwoAndStarHeldFiresByItself() {
        battle(0);
        calm();
        press('5');
        // At upgrade 0 a second shot is refused while one is in flight; upgrade 2 allows two.
        press(SELECT);
        assertEquals(1, playerShots());
        game.upgrade = 2;
        press(SELECT);
        assertEquals(2, playerShots());
        game.upgrade = 0;
        waitFor("the shots to end", () -> playerShots() == 0);
        // Holding '*' fires a new shot once the last one ends, with no further press.
        game.controller.keyPressed('*');
        waitFor("the first shot to end", () -> playerShots() == 0);
        waitFor("a shot fired by itself", () -> playerShots() == 1);
        assertTrue(b.autoFire);
        game.controller.keyReleased('*');
        assertFalse(b.autoFire);
    }

    @Test
    public void hashPausesAndResumesAndZeroDestroysTheEnemiesAndShields() {
        battle(0);
        pause(true);
        // Taken while paused; five ticks later it must be unchanged, and it must fall once play
        // resumes.
        int spawn = b.spawnTimer;
        ticks(5);
        assertEquals("nothing moves while paused", spawn, b.spawnTimer);
        pause(false);
        assertTrue(b.spawnTimer < spawn);
        tanks[0].spawn(12, 0);
        set(b, "shielded", false);
        press('0');
        assertFalse(tanks[0].active);
        assertTrue((Boolean) get(b, "shielded"));
    }

    @Test
    public void enemiesComeOutOfASlotAfterAWarningThenMoveAndFire() {
        battle(0);
        set(b, "shieldTimer", 100000);
        // A spawnTimer between 1 and 19 is the warning before the enemy appears at the selected
        // slot.
        waitFor("the spawn warning", () -> b.spawnTimer > 0 && b.spawnTimer < 20);
        ItemSlot slot = map.slots[map.selected];
        assertEquals(0, countActive());
        waitFor("an enemy", () -> countActive() == 1);
        Upgrade tank = firstActive();
        assertEquals(slot.cellX, tank.posX);
        assertEquals(slot.cellY, tank.posY);
        // Level 0 holds 5 + 2 + 0 = 7 enemies, so one spawn leaves 6.
        assertEquals(6, map.totalCount());
        waitFor("the enemy to move", () -> tank.posX != slot.cellX || tank.posY != slot.cellY);
        waitFor("an enemy shot", () -> {
            for (Mover s : shots) if (s.active && !s.fromPlayer) return true;
            return false;
        });
    }

    @Test
    public void spawningKeepsToTheLimitOfTanksAtOnceAndGivesEachTierItsArmour() {
        battle(0);
        pause(true);
        // At level 0 the limit is 4 + 0/4 = 4, so spawnTank leaves spawnTimer untouched. At level
        // 4 the limit is 5, and the timer falls from 20 to 19.
        for (int i = 0; i < 4; i++) tanks[i].spawn(4 * i, 10);
        b.spawnTimer = 20;
        call(b, "spawnTank");
        assertEquals("4 + level/4 tanks at most at level 1", 20, b.spawnTimer);
        game.selectedLevel = 4;
        call(b, "spawnTank");
        assertEquals(19, b.spawnTimer);
        b.spawnTimer = 0;
        map.counts[0] = 0;
        map.counts[1] = 0;
        map.counts[2] = 1;
        // Called repeatedly because LevelMap.tryPlace may refuse on a given call.
        for (int k = 0; k < 100 && countActive() == 4; k++) call(b, "spawnTank");
        assertEquals(5, countActive());
        assertEquals(2, tanks[4].tier);
        assertEquals("armoured: three hits", 3, tanks[4].hitsLeft);

        game.selectedLevel = 28; // 4 + 28/4 is more than the ten tanks there are
        // All ten are active, so the limit of 11 is never the bar. The three tier-0 enemies must
        // all stay counted.
        for (int i = 0; i < 10; i++) tanks[i].spawn(2 * i, 10);
        map.counts[0] = 3;
        b.spawnTimer = 20;
        for (int k = 0; k < 30; k++) call(b, "spawnTank");
        assertEquals("no enemy is used up while all ten are out", 3, map.totalCount());
    }

    @Test
    public void shotsBreakBrickAndOnlyThePlayersUpgradeThreeBreaksSteelAndMeetingShotsBothEnd() {
        battle(0);
        pause(true);
        clearBoard();
        // The brick at column 6, row 5 lies in the upward path, so checkShotPath reports a hit and
        // clears it.
        Mover shot = shotAt(0, 5, 5, 0, -1, true);
        map.tiles[6][5] = 1;
        assertTrue((Boolean) call(b, "checkShotPath", shot));
        assertEquals(0, map.tiles[6][5]);
        map.tiles[5][5] = 2;
        assertTrue((Boolean) call(b, "checkShotPath", shot));
        assertEquals("steel stands", 2, map.tiles[5][5]);
        // Steel breaks only for a player's shot at upgrade 3. The same shot is first tried as an
        // enemy's.
        game.upgrade = 3;
        shot.fromPlayer = false;
        call(b, "checkShotPath", shot);
        assertEquals("an enemy's shot never breaks steel", 2, map.tiles[5][5]);
        shot.fromPlayer = true;
        call(b, "checkShotPath", shot);
        assertEquals(0, map.tiles[5][5]);
        game.upgrade = 0;

        // Two shots in one cell, heading at each other; a single updateShots ends both.
        shotAt(0, 10, 10, 1, 0, true);
        shotAt(1, 10, 10, -1, 0, false);
        call(b, "updateShots");
        assertFalse(shots[0].active || shots[1].active);
    }

    @Test
    public void enemyShotCostsAnUnshieldedLifeAndPlayersShotKillsScoresAndLeavesABonus() {
        battle(0);
        pause(true);
        clearBoard();
        player.spawn(5, 5);
        call(b, "checkShotHits", shotAt(0, 5, 5, 0, 1, false));
        assertEquals("shielded at the start", 2, game.lives);
        set(b, "shielded", false);
        call(b, "checkShotHits", shotAt(0, 6, 5, 0, 1, false));
        assertEquals(1, game.lives);
        assertEquals(map.startX, player.posX);
        assertEquals(map.startY, player.posY);
        assertTrue((Boolean) get(b, "shielded"));

        // The third hit ends this tier-2 tank. It adds 500 to a score of 0 and, because
        // carriesBonus is set, leaves a bonus in its column.
        Upgrade tank = tanks[0];
        tank.spawn(10, 10);
        tank.tier = 2;
        tank.hitsLeft = 3;
        tank.carriesBonus = true;
        for (int hit = 1; hit <= 3; hit++) {
            assertTrue(tank.active);
            call(b, "checkShotHits", shotAt(0, 10, 11, 0, -1, true));
        }
        assertFalse(tank.active);
        assertEquals(500, game.score);
        Shot bonus = ((Shot[]) get(b, "bonuses"))[0];
        assertTrue(bonus.alive);
        assertEquals(10, bonus.cellX);
    }

    @Test
    public void eachBonusAddsFiveHundredAndDoesItsWork() {
        battle(0);
        pause(true);
        tanks[0].spawn(0, 0);
        tanks[0].tier = 0;
        // Kind 0 takes lives from 2 to 3 and kind 1 sets upgrade to 1; both are read from game.
        // Kind 2 clears every enemy. Kinds 3 to 5 set the three timers on b to 400.
        Object[][] effects = {{"lives", 3}, {"upgrade", 1}, {"tanks", 0}, {"freezeTimer", 400}, {"fortifyTimer", 400},
            {"shieldTimer", 400}};
        for (int kind = 0; kind < 6; kind++) {
            Shot bonus = ((Shot[]) get(b, "bonuses"))[0];
            bonus.cellX = player.posX + 1;
            bonus.cellY = player.posY - 1;
            bonus.kind = kind;
            bonus.timeLeft = 100;
            bonus.alive = true;
            call(b, "updateBonuses");
            assertFalse(bonus.alive);
            // The score grows over the loop. At kind 5 it is 500 × 6 + 100 = 3100, the 100 coming
            // once from the tier-0 tank that kind 2 removes.
            assertEquals("+500, and 100 for the tank the grenade destroys", 500 * (kind + 1) + (kind >= 2 ? 100 : 0), game.score);
            String what = (String) effects[kind][0];
            Object value = what.equals("tanks") ? countActive() : get(what.equals("lives") || what.equals("upgrade") ? game : b, what);
            assertEquals("bonus " + kind, effects[kind][1], value);
        }
        assertEquals("steel round the base", 2, map.tiles[11][23]);
        set(b, "fortifyTimer", 1);
        pause(false);
        assertEquals("brick again when the time is up", 1, map.tiles[11][23]);
    }

    @Test
    public void allEnemiesDestroyedWinsTheLevelRaisesAndSavesTheCounter() {
        battle(0);
        pause(true);
        // Level 0 starts with no tier-2 enemies, so all three counts are now zero.
        map.counts[0] = 0;
        map.counts[1] = 0;
        pause(false);
        waitFor("the victory banner", () -> (Integer) get(b, "victoryTimer") > 0);
        waitFor("the next level", () -> game.selectedLevel == 1);
        ticks(2); // the tick that raised the level has laid out the next map
        assertEquals(1, game.counter);
        assertEquals("the second map's water", 4, map.tiles[2][18]);
        // Cleared in memory so that load() proves the raised value was written.
        game.counter = 0;
        game.saver.load();
        assertEquals(1, game.counter);
    }

    @Test
    public void baseHitOrLastLifeLostEndsInTheMenuAndTheNextBattleStartsAfresh() {
        battle(0);
        pause(true);
        game.highScore = 0;
        game.score = 700;
        game.upgrade = 2;
        // Heading down from (12,24), the shot reaches the base, and lives drops straight to -1.
        call(b, "checkShotPath", shotAt(0, 12, 24, 0, 1, false));
        assertEquals(-1, game.lives);
        pause(false);
        waitFor("explosions", () -> {
            for (Unit e : (Unit[]) get(b, "explosions")) if (e.active) return true;
            return false;
        });
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
        chooseMenuItem(0);
        waitFor("the battle", () -> screen() instanceof BattleField);
        assertEquals(2, game.lives);
        assertEquals(0, game.score);
        assertEquals(0, game.upgrade);
        assertEquals("the lost game's score is the high score", 700, game.highScore);

        pause(true);
        // At 0 lives, an unshielded hit also ends the game with lives at -1.
        game.lives = 0;
        set(b, "shielded", false);
        call(b, "checkShotHits", shotAt(0, player.posX, player.posY, 0, 1, false));
        assertEquals(-1, game.lives);
        pause(false);
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
    }

    @Test
    public void progressIsWrittenReadAtStartAndShownOnTheTopLine() throws Exception {
        game.counter = 3;
        game.lives = 1;
        game.score = 1200;
        game.upgrade = 2;
        game.highScore = 5000;
        game.saveProgress();
        // forwardAction(2) must restore all five values from the record just written.
        game.counter = game.lives = game.score = game.upgrade = game.highScore = 0;
        game.forwardAction(2); // what the loading screen does when it is done
        assertEquals(3, game.counter);
        assertEquals(1, game.lives);
        assertEquals(1200, game.score);
        assertEquals(2, game.upgrade);
        assertEquals(5000, game.highScore);

        // The store is replaced by a record of six ints; load() then leaves counter at its
        // in-memory 3.
        RecordStore.deleteRecordStore("3DR.TAHKu");
        RecordStore store = RecordStore.openRecordStore("3DR.TAHKu", true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int v : new int[] {11, 9, 9, 9, 9, 9}) out.writeInt(v);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        game.saver.load();
        assertEquals("a record of another version is ignored", 3, game.counter);

        // Score and high score are still 1200 and 5000 in memory, and the top line shows them.
        game.counter = 0;
        chooseMenuItem(0);
        waitFor("the top line", () -> screen() instanceof BattleField && "I:1200 HI:5000".equals(get(screen(), "hudText")));
    }

    int countActive() {
        return (Integer) call(b, "countAliveTanks");
    }

    Upgrade firstActive() {
        for (Upgrade t : tanks) if (t.active) return t;
        return null;
    }
}
