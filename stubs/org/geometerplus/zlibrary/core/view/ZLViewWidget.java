// Stand-in for the reader engine's page widget: the surface that shows the book.
package org.geometerplus.zlibrary.core.view;

public interface ZLViewWidget {
    /** Drops the laid-out text, so the next repaint builds it again. */
    void reset();

    /** Shows the book with the current options. */
    void repaint();
}
