package game.battle;

/**
 * A deferred enemy: state = {tile x, tile y, type, vis, anip}, key = {order, y}. A negative vis
 * (state[3]) marks a free slot.
 */
final class Slot {

    short[] state;
    short[] key;
    short[][] shape;
    int props;
    Actor master;

    /**
     * Keeps nothing. init must run before state or key is read.
     */
    Slot(Game game) {

    }

    final void init(int x, int y, short[][] shape, int props, int id, int vis, int anip, Actor master, int order) {
        state = new short[]{(short) x, (short) y, (short) id, (short) vis, (short) anip};
        // key[1] is the y the battle's queue is ordered by.
        key = new short[]{(short) order, (short) y};
        this.shape = shape;
        this.props = props;
        this.master = master;
    }
}
