package game.battle;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/** The game's start and the state the battle reads: the hero, the actors and the pending action. */
final class Game {

    static final int TILE = 16;

    Tables data;
    Actor hero;
    Vector actors = new Vector();
    // ids[0][0] is the hero's entry, ids[1] lists the entries in play
    short[][] ids;
    BattleController battle;
    boolean busy;
    byte actMode, actTarget, actSub;
    byte[] action;
    int actTimer, dirty;
    // updateTurn reads group 2, index 0: 0 or a value in its list holds the hero, 2 lets it turn
    int[][] state = {{0}, {0}, {2}};
    Random random = new Random();

    Game() throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/battle.dat"));
        data = new Tables(in);
        // The id lists come from the same stream right after the tables, so the read order must
        // match the file.
        ids = new short[in.readShort()][];

        for (int i = 0; i < ids.length; i++) {
            ids[i] = Tables.readShorts(in);
        }

        in.close();
        battle = new BattleController(this);
        hero = new Actor(this);
        // The hero's entry indexes both data.shapes and data.props.
        short heroId = ids[0][0];
        hero.init(4, 5, data.shapes[heroId], data.props[heroId], 1, heroId);
        hero.itemLimit = 8;
        // The hero is added before the monster group, so it is element 0 of actors.
        actors.addElement(hero);
        battle.spawnMonsterGroup(5, 5, 3, 5, 5, 1);
    }

    final int getState(int group, int index, boolean clear) {
        // With clear, the old value is returned and the entry is left at 0.
        int value = state[group][index];

        if (clear) {
            state[group][index] = 0;
        }

        return value;
    }

    // The tile dist tiles from the tile of pixel (x, y) along the direction dir
    final short[] frontPoint(int x, int y, int dir, int dist) {
        byte[] step = battle.directions[dir];
        // Pixel (72, 88) is tile (4, 5). Two steps along (1, 0) gives tile (6, 5).
        return new short[]{(short) (x / TILE + step[0] * dist), (short) (y / TILE + step[1] * dist)};
    }

    // The first actor of list (actors when null) other than skip on tile (tx, ty); the flag and
    // the last argument are the caller's and change nothing here
    final Actor findActor(int tx, int ty, Actor skip, boolean solid, Vector list, int kind) {
        if (list == null) {
            list = actors;
        }

        for (int i = 0; i < list.size(); i++) {
            Actor actor = (Actor) list.elementAt(i);

            // Matches on the stored tile, not the pixel, and returns the first in list order. No
            // match gives null.
            if (actor != skip && actor.stats[0] == tx && actor.stats[1] == ty) {
                return actor;
            }
        }

        return null;
    }

    final int random(int n) {
        // Gives 0 to n - 1. Random.nextInt throws IllegalArgumentException unless n is positive.
        return random.nextInt(n);
    }

    // Writes the centre pixel of tile (tx, ty) into out[0], out[1]
    final void tileToPixel(int tx, int ty, short[] out) {
        out[0] = (short) (tx * TILE + TILE / 2);
        out[1] = (short) (ty * TILE + TILE / 2);
    }
}
