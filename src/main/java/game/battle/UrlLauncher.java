/*
 * Opens unnamed.Links.url through the MIDlet's platformRequest when run, discarding any exception.
 */
package game.battle;

final class UrlLauncher implements Runnable {

    UrlLauncher(Tables tables) {

    }

    public final void run() {
        try {
            MainMIDlet.midlet.platformRequest(unnamed.Links.url);
        } catch (Exception e) {
        }
    }
}
