package game.battle;

/**
 * A hero or monster. stats[0], stats[1] are its tile, values[0], values[1] its centre pixel,
 * stats[9] how many tiles ahead it looks, stats[10] its action and stats[11] its side.
 */
final class Actor {

    private final Game game;
    short[] stats = new short[54];
    short[] values = new short[20];
    short[] frame;
    short[][] shape;
    // items[slot] = {item, kind, count}; a count of 0 or less is an empty slot
    short[][] items = new short[8][3];
    int itemCount, itemLimit;
    int props, id;
    boolean hasShape;
    int animSet, animId;
    boolean animLoop;

    Actor(Game game) {
        this.game = game;
    }

    /**
     * The face argument is not stored; only the side and the action change.
     */
    final void setAction(int side, int face, int action) {
        stats[11] = (short) side;
        stats[10] = (short) action;
    }

    // Whether the tile-sized square around the centre pixel overlaps box = {x0, y0, x1, y1}
    final boolean intersects(short[] box) {
        int half = Game.TILE / 2;
        // Strict comparisons mean touching edges do not count. With TILE 16, a centre at x 24
        // spans 16 to 32, so a box starting at x 32 does not overlap.
        return values[0] - half < box[2] && box[0] < values[0] + half
                && values[1] - half < box[3] && box[1] < values[1] + half;
    }

    // Counts the item first, then adds it to the stack of the same item and kind, or to the
    // first empty slot
    final boolean pickUp(int item, int kind, int type, boolean force) {
        int slot = -1;

        // A stack of the same item and kind wins even after an empty slot was seen. Otherwise the
        // first empty slot is kept.
        for (int i = 0; i < items.length; i++) {
            if (items[i][2] > 0 && items[i][0] == item && items[i][1] == kind) {
                slot = i;
                break;
            } else if (slot < 0 && items[i][2] <= 0) {
                slot = i;
            }
        }

        // Nothing in items changes if no slot fits or the battle refuses the count.
        if (slot < 0 || !game.battle.changeItemCount(slot, kind, 1, force)) {
            return false;
        }

        // Max turns an empty slot's zero or negative count into 0, so a new stack starts at 1.
        items[slot] = new short[]{(short) item, (short) kind, (short) (Math.max(items[slot][2], 0) + 1)};
        return true;
    }

    // Ends the current action
    final void reset() {
        stats[10] = 0;
    }

    final void setHasShape(boolean hasShape) {
        this.hasShape = hasShape;
    }

    final void init(int x, int y, short[][] shape, int props, int side, int id) {
        stats[0] = (short) x;
        stats[1] = (short) y;
        // Tile (4, 5) gives centre pixel (72, 88).
        game.tileToPixel(x, y, values);
        this.shape = shape;
        this.props = props;
        this.id = id;
        stats[11] = (short) side;
        // Looks one tile ahead until something changes it.
        stats[9] = 1;
    }

    final void setAnimation(int set, int id, boolean loop) {
        animSet = set;
        animId = id;
        animLoop = loop;
    }
}
