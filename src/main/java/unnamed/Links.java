package unnamed;

/** The address the Link command opens; MainMIDlet sets it from MIDlet-Info-URL. */
public final class Links {

    /**
     * Null when the descriptor has no MIDlet-Info-URL.
     */
    public static String url;
}
