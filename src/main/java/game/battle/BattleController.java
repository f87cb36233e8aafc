/*
 * Runs the hero's two-phase turn, item drops, pending actions and queued spawns around two shared
 * lists. spawnDrops appends five-element short arrays to drops, and updateTurn removes the ones
 * the hero picks up. spawnEnemy fills queue with Slot entries, kept ordered by key[1] through
 * insertSorted, reusing any slot whose state[3] is negative. startAction sets an actor's action
 * and writes the game's pending-action fields by mode. changeItemCount keeps the hero's item
 * counter within its limit. setTarget swaps actor frames taken from the shape table.
 */
package game.battle;

import java.util.Vector;

public final class BattleController {

    /**
     * Cached from game.data in the constructor, so game must already hold its data tables when
     * this object is built.
     */
    private Tables tables;
    private Game game;
    /**
     * Slot entries in ascending key[1] order; only insertSorted adds to it, which keeps that
     * order.
     */
    protected Vector queue = new Vector();
    /**
     * Each element is short[5]: [0] a value from the source actor, [1] and [2] pixel position, [3]
     * a code chosen by drop category, [4] the drop type.
     */
    protected Vector drops = new Vector();
    // Смещения клеток для раскладки выпавших предметов вокруг актёра
    protected byte[][] directions = new byte[][]{
        {0, 0}, {0, 1}, {1, 0}, {0, -1}, {-1, 0}
    };
    /**
     * Static, so every instance shares it; it flips only when updateTurn completes a phase.
     */
    static boolean toggled = false;

    public BattleController(Game game) {
        this.game = game;
        this.tables = game.data;
    }

    /**
     * Because && binds tighter than ||, a true toggled lets the call pass whatever game.getState
     * returns, so a started second phase always gets its chance to finish.
     */
    public final void updateTurn(byte side) {
        int opened;
        if ((opened = game.getState(2, 0, false)) != 0 && opened != 1 && opened != 4 && opened != 6
                && opened != 8 && opened != 12 && opened != 19 && opened != 25
                && opened != 28 && opened != 38 && opened != 39 && opened != 42
                && opened != 44 && opened != 45 && opened != 46 && opened != 54
                && opened != 57 && opened != 59 && opened != 60
                && opened != 61 && opened != 62 && opened != 65
                && opened != 70 && opened != 71 && opened != 72 && opened != 73 && opened != 74 || toggled) {
            // Only hero stats[10] values 0, 1, 11 and 12 go on; any other value leaves the hero
            // and toggled untouched.
            if (game.hero.stats[10] == 0 || game.hero.stats[10] == 1 || game.hero.stats[10] == 11 || game.hero.stats[10] == 12) {
                if (game.hero.stats[10] == 6 || game.hero.stats[10] == 9) {
                    return;
                }

                game.hero.stats[6] = 0;

                // Second phase: if an actor stands on the cell in front, the method returns
                // without flipping toggled, so the next call retries this phase.
                if (toggled) {
                    short[] coord = game.frontPoint(game.hero.values[0], game.hero.values[1], game.hero.stats[22], game.hero.stats[9]);
                    // busy is raised only around findActor and is cleared on both exits.
                    game.busy = true;
                    if (game.findActor(coord[0], coord[1], game.hero, true, null, 3) != null) {
                        game.busy = false;
                        return;
                    }

                    game.busy = false;
                    game.hero.stats[22] = game.hero.stats[32];
                    game.hero.setAction(side, side, 0);
                    short[] box = null;

                    // Each drop gives a 15 by 15 pixel box centred on its position; a drop at
                    // (100, 50) gives (93, 43) to (107, 57). removeElementAt(i--) steps back so
                    // the element shifted into slot i is still checked.
                    for (int i = 0; i < this.drops.size(); i++) {
                        short[] item = (short[]) this.drops.elementAt(i);
                        box = new short[]{(short) (item[1] - 7), (short) (item[2] - 7), (short) (item[1] + 7), (short) (item[2] + 7)};
                        // Short-circuit means pickUp runs only on overlap, and a drop is removed
                        // only when pickUp returns true, so a refused item stays on the ground.
                        if (game.hero.intersects(box) && game.hero.pickUp(item[0], item[3], item[4], true)) {
                            this.drops.removeElementAt(i--);
                        }
                    }
                } else {
                    // First phase: start action 12; the next passing call runs the pickup branch.
                    game.hero.setAction(side, side, 12);
                }

                toggled = !toggled;
            }
        }
    }

    /**
     * Walks five drop slots i, reading category stats[49+i], chance stats[14+i] and value
     * values[15+i]. direction advances only when a drop is added, so successive drops take
     * successive offsets, the first on the actor's own tile.
     */
    final void spawnDrops(Actor from) {
        // The direction bound keeps the index inside the five-row directions table.
        for (int direction = 0, i = 0; (i < 5) && (direction < 5); i++) {
            // Drawn once per slot; the drop happens only when the draw is below stats[14+i], so a
            // chance of 30 succeeds on draws 0 to 29.
            int probability = game.random(100);
            byte dropType = 1;
            int x = from.stats[0] + directions[direction][0];
            int y = from.stats[1] + directions[direction][1];
            short[] drop = new short[5];
            short[] tile = new short[2];

            // Category to drop[3] code: 3 gives 6, 1 gives 0, 5 gives 8, 2 gives 5, 4 gives 7 and
            // 0 gives 4. Categories 3, 2 and 4 draw dropType as random(3)+1. Category 9 and failed
            // chances skip the slot. A category with no case still adds a drop whose [0] and [3]
            // stay 0.
            switch (from.stats[49 + i]) {
                case 9:
                    continue;
                default:
                    break;
                case 3: {
                    if ((probability < from.stats[14 + i]) && (from.values[15 + i] >= 0)) {
                        drop[3] = 6;
                        dropType = (byte) (game.random(3) + 1);
                        drop[0] = from.values[15 + i];
                    } else {
                        continue;
                    }

                    break;
                }
                case 1: {
                    if ((probability < from.stats[14 + i]) && (from.values[15 + i] >= 0)) {
                        drop[3] = 0;
                        dropType = 1;
                        drop[0] = from.values[15 + i];
                    } else {
                        continue;
                    }

                    break;
                }
                case 5: {
                    if ((probability < from.stats[14 + i]) && (from.values[15 + i] > 0)) {
                        // Scales the value by a signed percentage; value 200 with deviation -10
                        // gives 200 + (-2000/100) = 180, with integer division truncating toward
                        // zero. Categories 5 and 0 need a value above zero, while the others
                        // accept zero.
                        int deviation = game.random(31) - 15;
                        drop[3] = 8;
                        dropType = 1;
                        drop[0] = (short) (from.values[15 + i] + ((from.values[15 + i] * deviation) / 100));
                    } else {
                        continue;
                    }

                    break;
                }
                case 2: {
                    if ((probability < from.stats[14 + i]) && (from.values[15 + i] >= 0)) {
                        drop[3] = 5;
                        dropType = (byte) (game.random(3) + 1);
                        drop[0] = from.values[15 + i];
                    } else {
                        continue;
                    }

                    break;
                }
                case 4: {
                    if ((probability < from.stats[14 + i]) && (from.values[15 + i] >= 0)) {
                        drop[3] = 7;
                        dropType = (byte) (game.random(3) + 1);
                        drop[0] = from.values[15 + i];
                    } else {
                        continue;
                    }

                    break;
                }
                case 0: {
                    if ((probability < from.stats[14 + i]) && (from.values[15 + i] > 0)) {
                        int deviation = game.random(31) - 15;
                        drop[3] = 4;
                        drop[0] = (short) (from.values[15 + i] + ((from.values[15 + i] * deviation) / 100));
                    } else {
                        continue;
                    }

                    break;
                }
            }

            direction++;
            // x and y were taken from the offset before direction was incremented; the pixel
            // result lands in [1] and [2], where updateTurn centres its pickup box.
            game.tileToPixel(x, y, tile);
            drop[1] = tile[0];
            drop[2] = tile[1];
            drop[4] = dropType;
            this.drops.addElement(drop);
        }
    }

    /**
     * The hero is reset on every call, even when the method then returns false.
     */
    public final boolean startAction(Actor actor, byte[] action, byte side, int target, int mode) {
        game.hero.reset();

        // Returns false only when actor.stats[10] is not 0, 1, 4 or 7; otherwise it always returns
        // true.
        if ((actor.stats[10] == 0) || (actor.stats[10] == 1) || (actor.stats[10] == 4) || (actor.stats[10] == 7)) {
            game.actMode = (byte) mode;

            // action[3] values 9 to 14 map to actions 30, 26, 14, 17, 20 and 23; any other value
            // starts no action.
            switch (action[3]) {
                case 9: {
                    actor.setAction(side, side, 30);
                    break;
                }
                case 10: {
                    if (game.actMode == 2) {
                        actor.stats[42] = 5;
                        actor.stats[6] = 0;
                        actor.setAction(side, side, 26);
                    } else {
                        actor.setAction(side, side, 26);
                    }

                    break;
                }
                case 11: {
                    actor.setAction(side, side, 14);
                    break;
                }
                case 12: {
                    actor.setAction(side, side, 17);
                    break;
                }
                case 13: {
                    actor.setAction(side, side, 20);
                    break;
                }
                case 14: {
                    actor.setAction(side, side, 23);
                    break;
                }
            }

            // Returns before touching the pending fields, so they keep what an earlier call left
            // in them.
            if ((action[1] < 5) || (action[3] == 9)) {
                return true;
            }

            // Mode 0 keeps the caller's target with a 60-tick timer.
            if (game.actMode == 0) {
                game.actTarget = (byte) target;
                game.actSub = 0;
                game.action = action;
                game.actTimer = 60;
            } else if (game.actMode == 1) {
                // Mode 1 forces target 0 and draws actSub from random(5)+1. action[1] >= 10 with
                // action[3] == 10 gives 70, else action[1] >= 15 gives 40, else all fields clear;
                // action[1] = 12 with action[3] = 11 clears them.
                if ((action[1] >= 10) && (action[3] == 10)) {
                    game.actTarget = 0;
                    game.actSub = (byte) (game.random(5) + 1);
                    game.action = action;
                    game.actTimer = 70;
                } else if (action[1] >= 15) {
                    game.actTarget = 0;
                    game.actSub = (byte) (game.random(5) + 1);
                    game.action = action;
                    game.actTimer = 40;
                } else {
                    game.actTarget = 0;
                    game.action = null;
                    game.actTimer = 0;
                    game.actSub = 0;
                }
            } else if (game.actMode == 2) {
                game.actTarget = 0;
                game.action = null;
                game.actTimer = 0;
                game.actSub = 0;
            }

            return true;
        }

        return false;
    }

    // Вставка в очередь с сохранением порядка по key[1] (двоичный поиск)
    private boolean insertSorted(Slot el, boolean inc_order) {
        // An entry with a negative state[3] is refused and reported with false.
        if (el.state[3] < 0) {
            return false;
        }

        if (queue.size() == 0) {
            queue.addElement(el);
            return true;
        } else {
            int low = 0;
            int high = queue.size() - 1;
            int mid = (high + low) / 2;
            // For keys [2, 5, 9], inserting 7: the end checks fail; mid 1 has 5 < 7, so low
            // becomes 1; high - low is then 1, and 7 goes in at index 2.
            int key = el.key[1];

            // A key equal to the first goes before it, and one equal to the last goes after it.
            if (key <= ((Slot) queue.elementAt(low)).key[1]) {
                queue.insertElementAt(el, low);
                return true;
            } else if (key >= ((Slot) queue.elementAt(high)).key[1]) {
                queue.insertElementAt(el, high + 1);
                return true;
            }

            // Invariant: key lies strictly between the keys at low and high, so insertion after
            // low keeps the order.
            while ((high - low) > 1) {
                short testkey = ((Slot) queue.elementAt(mid)).key[1];

                // An equal key stops the search, and the new entry goes right after that match,
                // not necessarily after every equal key.
                if (key == testkey) {
                    low = mid;
                    break;
                } else if (key > testkey) {
                    low = mid;
                } else {
                    high = mid;
                }

                mid = (low + high) / 2;
            }

            queue.insertElementAt(el, low + 1);
        }

        return true;
    }

    // Для предметов с кодом выше 8 счётчик меняется, только когда стопка появляется или пустеет
    final boolean changeItemCount(int slot, int kind, int delta, boolean force) {
        // For kind above 8 the counter follows stacks, so it must be called before items[slot][2]
        // changes. Adding to an empty stack increments it. A stack of 3 with delta -3 reaches 0
        // and decrements it. For kind 8 or less any positive delta increments, and any other
        // delta, zero included, decrements.
        if (kind > 8) {
            if (delta > 0) {
                if (game.hero.items[slot][2] <= 0) {
                    game.hero.itemCount++;
                }
            } else if (delta < 0 && game.hero.items[slot][2] + delta <= 0) {
                game.hero.itemCount--;
            }
        } else if (delta > 0) {
            game.hero.itemCount++;
        } else {
            game.hero.itemCount--;
        }

        // Without force an overflow clamps the counter to itemLimit and returns false; with force
        // it may exceed the limit.
        if (game.hero.itemCount > game.hero.itemLimit && !force) {
            game.hero.itemCount = game.hero.itemLimit;
            return false;
        }

        return true;
    }

    /**
     * Uses the first id in ids[1] whose type field is 3, or the first id if none matches. It adds
     * the actor at spawnX, spawnY to game.actors.
     */
    final void spawnMonsterGroup(int x, int y, int kind, int spawnX, int spawnY, int lvl) {
        Actor actor = new Actor(game);
        short monsterId = 0;
        int index = 0;

        for (int i = 0; i < game.ids[1].length; i++) {
            monsterId = game.ids[1][i];
            int props = game.data.props[monsterId];

            // The type field is bits 4 to 9 of props; props 0x35 gives (0x35 >> 4) & 0x3f = 3.
            if (((props >> 4) & 0x3f) == 3) {
                index = i;
                break;
            }
        }

        monsterId = game.ids[1][index];
        short[][] shape;
        int props = tables.props[monsterId];

        if ((shape = tables.shapes[monsterId]) == null) {
            actor.setHasShape(false);
        } else {
            actor.setHasShape(true);
        }

        actor.init(spawnX, spawnY, shape, props, 0, monsterId);
        game.actors.addElement(actor);

        actor.stats[8] = 6;
        actor.stats[13] = 6;
        actor.setAnimation(1, 57, false);
        actor.setAction(actor.stats[11], actor.stats[11], 0);

        // Sets the two low bits of dirty and keeps any others already set.
        game.dirty |= 3;
    }

    /**
     * Same type-field lookup as spawnMonsterGroup, matching id, with index 0 as fallback.
     */
    final void spawnEnemy(int x, int y, int vis, int id, int anip, Actor master) {
        int props = 0, index = 0;
        short sid;

        for (int i = 0; i < game.ids[1].length; i++) {
            sid = game.ids[1][i];
            props = tables.props[sid];

            if (((props >> 4) & 0x3f) == id) {
                index = i;
                break;
            }
        }

        boolean reused = false;

        // The first slot with a negative state[3] is removed before init and then reinserted, so
        // its place is recomputed from the key that init sets.
        for (int i = 0; i < this.queue.size(); i++) {
            Slot defer = (Slot) this.queue.elementAt(i);

            if (defer.state[3] < 0) {
                this.queue.removeElementAt(i);
                reused = true;
                sid = game.ids[1][index];
                defer.init(x, y, tables.shapes[sid], tables.props[sid], id, vis, anip, master, i);
                insertSorted(defer, true);
                break;
            }
        }

        // A new Slot is made only when no queued slot could be reused.
        if (!reused) {
            Slot defer = new Slot(game);
            sid = game.ids[1][index];
            short[][] shape = tables.shapes[sid];
            defer.init(x, y, shape, tables.props[sid], id, vis, anip, master, this.queue.size() + 1);
            insertSorted(defer, true);
        }
    }

    /**
     * Returns 1 for codes 6 to 13 inclusive and 0 for all others.
     */
    static byte isTileCode(byte b) {
        switch (b) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13: {
                return 1;
            }
            default:
                return 0;
        }
    }

    /**
     * Only type 0 does anything. id 1 targets the hero; other ids target every actor with a shape
     * and stats[8] equal to id. Target 5 clears the frame; any other target is used as an index
     * into the shapes of the first id with type field 53, or of the first id if none has it.
     */
    final void setTarget(int type, int id, int target) {
        switch (type) {
            case 0: {
                if (id == 1) {
                    if (target == 5) {
                        game.hero.frame = null;
                    } else {
                        int index = 0;

                        for (int i = 0; i < game.ids[1].length; i++) {
                            short sid = game.ids[1][i];

                            if (((game.data.props[sid] >> 4) & 0x3f) == 53) {
                                index = i;
                                break;
                            }
                        }

                        game.hero.frame = game.data.shapes[game.ids[1][index]][target];
                    }

                    return;
                }

                for (int i = 0; i < game.actors.size(); i++) {
                    Actor actor = (Actor) game.actors.elementAt(i);

                    if ((actor.shape != null) && (actor.stats[8] == id)) {
                        if (target == 5) {
                            actor.frame = null;
                        } else {
                            int index = 0;

                            for (int n = 0; n < game.ids[1].length; n++) {
                                short sid = game.ids[1][n];

                                if (((game.data.props[sid] >> 4) & 0x3f) == 53) {
                                    index = n;
                                    break;
                                }
                            }

                            actor.frame = game.data.shapes[game.ids[1][index]][target];
                        }
                    }
                }

                break;
            }
        }
    }
}
