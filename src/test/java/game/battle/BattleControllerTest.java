/*
 * Checks the battle rules against a fresh Game for each test, so the results depend on the entries
 * in battle.dat. Each test drives the controller with the hero's and the monster's stats and then
 * checks actor stats, the drop list, item counts and the deferred-enemy queue. The static toggled
 * flag survives from one test to the next, so setup clears it first.
 */
package game.battle;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class BattleControllerTest {

    private Game game;
    private BattleController battle;
    private Actor hero, monster;

    @Before
    public void start() throws Exception {
        // blockedFrontTileKeepsThePairPending leaves this true, so it would leak into later tests
        // without this reset.
        BattleController.toggled = false;
        game = new Game();
        battle = game.battle;
        hero = game.hero;
        // The hero is added first in Game(), so index 1 is the first actor its spawnMonsterGroup
        // call added.
        monster = (Actor) game.actors.elementAt(1);
    }

    private void dropUnderHero(int item, int kind) {
        battle.drops.addElement(new short[]{(short) item, hero.values[0], hero.values[1], (short) kind, 1});
    }

    private void confirmTwice(int side) {
        hero.stats[32] = (short) side;
        // The first call winds the turn up to action 12 and the second completes it.
        battle.updateTurn((byte) side);
        battle.updateTurn((byte) side);
    }

    @Test
    public void turnWindsUpThenTurnsAndPicksUpEveryDropUnderTheHero() {
        dropUnderHero(7, 0);
        dropUnderHero(8, 0);
        hero.stats[32] = 3;
        battle.updateTurn((byte) 3);
        assertEquals(12, hero.stats[10]);
        // The first confirm only starts the action, so the facing stays 0.
        assertEquals(0, hero.stats[22]);
        battle.updateTurn((byte) 3);
        assertEquals(0, hero.stats[10]);
        assertEquals(3, hero.stats[22]);
        // The completed turn picks up both drops under the hero, so the list empties and two items
        // are counted.
        assertEquals(0, battle.drops.size());
        assertEquals(2, hero.itemCount);
        assertFalse(BattleController.toggled);
    }

    @Test
    public void turnIsHeldByTheStateTableAndTheHerosAction() {
        // 1 is neither 0 nor 2, so the turn is held and no action starts.
        game.state[2][0] = 1;
        battle.updateTurn((byte) 2);
        assertEquals(0, hero.stats[10]);
        game.state[2][0] = 2;
        // A running action holds the turn even when the state value is 2.
        hero.stats[10] = 5;
        battle.updateTurn((byte) 2);
        assertEquals(5, hero.stats[10]);
        assertFalse(BattleController.toggled);
    }

    @Test
    public void blockedFrontTileKeepsThePairPending() {
        confirmTwice(2);
        assertEquals(2, hero.stats[22]);
        confirmTwice(3);
        // the monster stands on the tile the hero faces
        assertEquals(2, hero.stats[22]);
        // The wind-up stays at 12 and toggled becomes true, so the request is kept instead of
        // dropped.
        assertEquals(12, hero.stats[10]);
        assertTrue(BattleController.toggled);
    }

    @Test
    public void lootBecomesDropsAroundTheActorSkippingEmptySlots() {
        for (int i = 0; i < 5; i++) {
            // Every loot slot is filled with 9 and then two are overridden, so exactly two drops
            // are expected.
            monster.stats[49 + i] = 9;
            monster.stats[14 + i] = 100;
        }
        monster.stats[49] = 1;
        monster.values[15] = 7;
        monster.stats[51] = 5;
        monster.values[17] = 100;
        battle.spawnDrops(monster);
        assertEquals(2, battle.drops.size());
        short[] first = (short[]) battle.drops.elementAt(0);
        short[] second = (short[]) battle.drops.elementAt(1);
        assertArrayEquals(new short[]{7, monster.values[0], monster.values[1], 0, 1}, first);
        assertEquals(8, second[3]);
        // The second drop's value of 100 comes back between 85 and 115, and the drop lands one
        // tile below the actor.
        assertTrue(second[0] >= 85 && second[0] <= 115);
        assertEquals(monster.values[0], second[1]);
        assertEquals(monster.values[1] + Game.TILE, second[2]);
    }

    @Test
    public void actionsAnimateAndArmByMode() {
        byte[] strong = {0, 10, 0, 10};
        // Mode 0 stores this same array in game.action, sets the target and a timer of 60, and
        // makes the actor's action 26.
        assertTrue(battle.startAction(hero, strong, (byte) 2, 4, 0));
        assertEquals(26, hero.stats[10]);
        assertSame(strong, game.action);
        assertEquals(4, game.actTarget);
        assertEquals(60, game.actTimer);

        // Mode 1 gives a timer of 70 and a random actSub from 1 to 5.
        assertTrue(battle.startAction(hero, strong, (byte) 2, 4, 1));
        assertEquals(70, game.actTimer);
        assertTrue(game.actSub >= 1 && game.actSub <= 5);

        // Under mode 1 this array starts an action but leaves game.action null.
        assertTrue(battle.startAction(hero, new byte[]{0, 12, 0, 11}, (byte) 2, 4, 1));
        assertNull(game.action);

        game.action = strong;
        // Mode 2 clears the pending action and writes 5 into stats[42].
        assertTrue(battle.startAction(hero, strong, (byte) 2, 4, 2));
        assertEquals(5, hero.stats[42]);
        assertNull(game.action);

        assertTrue(battle.startAction(hero, new byte[]{0, 20, 0, 9}, (byte) 2, 4, 0));
        assertEquals(30, hero.stats[10]);
        assertNull(game.action);

        monster.stats[10] = 2;
        // An actor whose action is already 2 is refused and keeps that action.
        assertFalse(battle.startAction(monster, strong, (byte) 2, 4, 0));
        assertEquals(2, monster.stats[10]);
    }

    @Test
    public void itemCountStopsAtTheLimitUnlessForced() {
        hero.itemLimit = 1;
        assertTrue(hero.pickUp(7, 0, 1, false));
        assertFalse(hero.pickUp(8, 0, 1, false));
        assertEquals(1, hero.itemCount);
        // Slot 1 stays empty because pickUp checks the count with changeItemCount before it writes
        // the slot.
        assertEquals(0, hero.items[1][2]);
        assertTrue(hero.pickUp(8, 0, 1, true));
        assertEquals(2, hero.itemCount);
    }

    @Test
    public void stacksAboveKindEightCountOnce() {
        assertTrue(hero.pickUp(3, 9, 1, false));
        assertTrue(hero.pickUp(3, 9, 1, false));
        // Two pick-ups of the same item and kind 9 share one slot, so itemCount rises only once.
        assertEquals(1, hero.itemCount);
        assertArrayEquals(new short[]{3, 9, 2}, hero.items[0]);
        assertTrue(battle.changeItemCount(0, 9, -1, false));
        assertEquals(1, hero.itemCount);
        assertTrue(battle.changeItemCount(0, 9, -2, false));
        // The second change is larger than what is left in the stack, and itemCount drops to 0.
        assertEquals(0, hero.itemCount);
    }

    @Test
    public void monsterOfTypeThreeJoinsTheActors() {
        battle.spawnMonsterGroup(0, 0, 3, 2, 3, 1);
        Actor actor = (Actor) game.actors.lastElement();
        assertEquals(3, game.actors.size());
        // Bits 4 to 9 of props hold the type, and here that type is 3.
        assertEquals(3, (actor.props >> 4) & 0x3f);
        assertSame(game.data.shapes[actor.id], actor.shape);
        assertEquals(2, actor.stats[0]);
        assertEquals(6, actor.stats[8]);
        assertEquals(3, game.dirty);
    }

    @Test
    public void enemiesQueueByYAndReuseAFreeSlot() {
        battle.spawnEnemy(1, 5, 0, 3, 0, null);
        battle.spawnEnemy(1, 2, 0, 3, 0, null);
        battle.spawnEnemy(1, 9, 0, 3, 0, null);
        battle.spawnEnemy(1, 7, 0, 3, 0, null);
        // A negative third argument queues nothing, so four slots remain.
        battle.spawnEnemy(1, 1, -1, 3, 0, null);
        assertEquals(4, battle.queue.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(new short[]{2, 5, 7, 9}[i], ((Slot) battle.queue.elementAt(i)).key[1]);
        }
        Slot free = (Slot) battle.queue.elementAt(0);
        // A negative state[3] marks the slot as free, so the next spawn reuses it and the queue
        // does not grow.
        free.state[3] = -1;
        battle.spawnEnemy(1, 8, 0, 3, 0, null);
        assertEquals(4, battle.queue.size());
        // With y = 8 the reused slot sorts between 7 and 9, which puts it at index 2.
        assertSame(free, battle.queue.elementAt(2));
        assertSame(game.data.shapes[1], free.shape);
    }

    @Test
    public void tileCodesAreSixToThirteen() {
        assertEquals(0, BattleController.isTileCode((byte) 5));
        assertEquals(1, BattleController.isTileCode((byte) 6));
        assertEquals(1, BattleController.isTileCode((byte) 13));
        assertEquals(0, BattleController.isTileCode((byte) 14));
    }

    @Test
    public void markersSetAndClearTheFrame() {
        // The second argument picks the actor (1 is the hero here and 6 the monster), and the
        // third picks a frame of entry 2; frame 5 clears only the hero's frame.
        battle.setTarget(0, 1, 4);
        assertSame(game.data.shapes[2][4], hero.frame);
        battle.setTarget(0, 6, 2);
        assertSame(game.data.shapes[2][2], monster.frame);
        battle.setTarget(0, 1, 5);
        assertNull(hero.frame);
        assertNotNull(monster.frame);
    }
}
