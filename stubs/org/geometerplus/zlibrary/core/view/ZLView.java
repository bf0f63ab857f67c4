// Stand-in for the reader engine's view: only its page-turn animation kinds are used here.
package org.geometerplus.zlibrary.core.view;

public abstract class ZLView {
    public enum Animation {
        none, curl, slide, shift
    }
}
