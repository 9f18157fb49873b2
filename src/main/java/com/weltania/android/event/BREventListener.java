/*
 * Callbacks through which a channel hands each step's outcome to the game. Each callback carries a
 * WeltaNiaState, and the role and pay callbacks also carry the object that was given to that step.
 */
package com.weltania.android.event;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;

/**
 * The game's listener for the results of a WeltaNia channel.
 */
public interface BREventListener {

    void onProtocolEnd(WeltaNiaState state);

    void onInitFinished(WeltaNiaState state);

    /**
     * The uid is null unless the state is a success.
     */
    void onLoginFinished(WeltaNiaState state, String uid);

    void onUpRoleFinished(WeltaNiaState state, WeltaNiaRole role);

    void onPayFinished(WeltaNiaState state, WeltaNiaPay pay);

    void onLogoutFinished(WeltaNiaState state);

    void onExitFinished(WeltaNiaState state);
}
