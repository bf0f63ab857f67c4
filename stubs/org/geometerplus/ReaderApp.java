// Stand-in for the reader engine's application-wide flags.
package org.geometerplus;

public class ReaderApp {
    /** The reduced menu (no brightness row, two backgrounds) is off in this app. */
    public static boolean isDing = false;
}
