/*
 * Handles the host's start call: it records this instance and the MIDlet-Info-URL property that
 * the Link command opens, builds the game from battle.dat once, and shows its screen. A failed
 * read of the data stops the start.
 */
package game.battle;

import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import unnamed.Links;

/** The MIDlet the host starts: it makes the game and its screen once and shows the screen. */
public final class MainMIDlet extends MIDlet {

    static MainMIDlet midlet;
    private BattleScreen screen;

    protected void startApp() throws MIDletStateChangeException {
        midlet = this;
        Links.url = getAppProperty("MIDlet-Info-URL");

        // When the app resumes after a pause, this keeps the running game instead of reading the
        // data again.
        if (screen == null) {
            try {
                screen = new BattleScreen(new Game());
            } catch (IOException e) {
                throw new MIDletStateChangeException(e.toString());
            }
        }

        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
