package game.battle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/** The battle's screen: arrow keys ask for a side, FIRE confirms it, Link opens the game's page. */
final class BattleScreen extends Canvas implements CommandListener {

    private final Game game;

    BattleScreen(Game game) {
        this.game = game;
        addCommand(new Command("Link", Command.SCREEN, 1));
        setCommandListener(this);
    }

    protected void paint(Graphics g) {
        int half = Game.TILE / 2;
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Each actor is its first frame, or its tile when it has no shape; the hero is green
        for (int i = 0; i < game.actors.size(); i++) {
            Actor actor = (Actor) game.actors.elementAt(i);
            // shape[0] is read as {dx, dy, width, height} from the centre pixel. The fallback is a
            // tile-sized square centred on it.
            short[] f = actor.shape != null ? actor.shape[0] : new short[]{(short) -half, (short) -half, Game.TILE, Game.TILE};
            g.setColor(actor == game.hero ? 0x00C000 : 0xC00000);
            g.fillRect(actor.values[0] + f[0], actor.values[1] + f[1], f[2], f[3]);

            // The frame is drawn in white over the body.
            if (actor.frame != null) {
                g.setColor(0xFFFFFF);
                g.fillRect(actor.values[0] + actor.frame[0], actor.values[1] + actor.frame[1], actor.frame[2], actor.frame[3]);
            }
        }

        // The side the hero faces: a line from its centre to the edge of its tile
        byte[] side = game.battle.directions[game.hero.stats[22]];
        g.setColor(0xFFFF00);
        g.drawLine(game.hero.values[0], game.hero.values[1], game.hero.values[0] + side[0] * half, game.hero.values[1] + side[1] * half);

        for (int i = 0; i < game.battle.drops.size(); i++) {
            short[] drop = (short[]) game.battle.drops.elementAt(i);
            // Drops are {item, x, y, kind, ...}. Each is a 4 by 4 square centred on its pixel,
            // still in the facing line's yellow.
            g.fillRect(drop[1] - 2, drop[2] - 2, 4, 4);
        }

        g.setColor(0xFFFFFF);
        g.drawString("Items " + game.hero.itemCount + "/" + game.hero.itemLimit, 2, 2, Graphics.TOP | Graphics.LEFT);
    }

    // Arrow keys set the side asked for (1 down, 2 right, 3 up, 4 left); FIRE confirms it
    protected void keyPressed(int keyCode) {
        // Arrows only record stats[32]. FIRE passes the last side recorded. Other keys change
        // nothing but still repaint.
        switch (getGameAction(keyCode)) {
            case DOWN:
                game.hero.stats[32] = 1;
                break;
            case RIGHT:
                game.hero.stats[32] = 2;
                break;
            case UP:
                game.hero.stats[32] = 3;
                break;
            case LEFT:
                game.hero.stats[32] = 4;
                break;
            case FIRE:
                game.battle.updateTurn((byte) game.hero.stats[32]);
                break;
        }

        repaint();
    }

    public void commandAction(Command c, Displayable d) {
        // UrlLauncher runs on its own thread, so commandAction returns without waiting for it.
        new Thread(new UrlLauncher(game.data)).start();
    }
}
