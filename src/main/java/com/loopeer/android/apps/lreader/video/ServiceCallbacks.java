/*
 * Lets a caller get the current player fragment from whatever object implements this callback.
 */
package com.loopeer.android.apps.lreader.video;

import com.loopeer.android.apps.lreader.ui.fragments.PlayerFragment;

public interface ServiceCallbacks {
    PlayerFragment getPlayerFragment();
}
