// Stand-in for the reader engine's application: one instance, actions by id, and the page widget.
package org.geometerplus.zlibrary.core.application;

import org.geometerplus.zlibrary.core.view.ZLViewWidget;

import java.util.HashMap;

public abstract class ZLApplication {
    /** Action that ends the text selection, run by hideActivePopup. */
    public static final String SELECTION_CLEAR = "selectionClear";

    private static ZLApplication ourInstance;

    public static ZLApplication Instance() {
        return ourInstance;
    }

    private final HashMap<String, Runnable> myIdToActionMap = new HashMap<String, Runnable>();
    private ZLViewWidget myViewWidget;

    protected ZLApplication() {
        ourInstance = this;
    }

    public final void addAction(String actionId, Runnable action) {
        myIdToActionMap.put(actionId, action);
    }

    public final void runAction(String actionId) {
        final Runnable action = myIdToActionMap.get(actionId);
        if (action != null) {
            action.run();
        }
    }

    /** Hides the engine's own popup, the text selection. */
    public void hideActivePopup() {
        runAction(SELECTION_CLEAR);
    }

    public final void setViewWidget(ZLViewWidget viewWidget) {
        myViewWidget = viewWidget;
    }

    public final ZLViewWidget getViewWidget() {
        return myViewWidget;
    }

    public void onRepaintFinished() {
    }
}
