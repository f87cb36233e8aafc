package game.battle;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The level's entries, read from battle.dat with DataInputStream: a short count, then for each
 * entry an int props and a short frame count followed by its frames (none gives a null shape).
 * A list of shorts is a short length followed by the shorts.
 */
final class Tables {

    int[] props;
    short[][][] shapes;

    Tables(DataInputStream in) throws IOException {
        // Counts are signed shorts. A negative count makes the array allocation throw.
        int count = in.readShort();
        props = new int[count];
        shapes = new short[count][][];

        for (int i = 0; i < count; i++) {
            props[i] = in.readInt();
            int frames = in.readShort();

            // Zero or negative frames leave the shape null, which BattleScreen draws as a plain
            // tile.
            if (frames > 0) {
                shapes[i] = new short[frames][];

                for (int n = 0; n < frames; n++) {
                    shapes[i][n] = readShorts(in);
                }
            }
        }
    }

    static short[] readShorts(DataInputStream in) throws IOException {
        // Game also reads its id lists with this, after the tables.
        short[] list = new short[in.readShort()];

        for (int i = 0; i < list.length; i++) {
            list[i] = in.readShort();
        }

        return list;
    }
}
