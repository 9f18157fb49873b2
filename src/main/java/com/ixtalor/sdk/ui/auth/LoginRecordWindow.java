/*
 * Shows a drop-down list of saved login records under an anchor view. Through its lifecycle base
 * class it closes itself when the activity pauses, stops or is destroyed. create must be called
 * with the anchor first: it inflates the list, sizes it to the anchor width, builds the adapter
 * and sets up the listeners. show does nothing until the anchor is set. Each show reloads records
 * from the account store, filtered by an optional auth type. Tapping a row passes that record to
 * the item callback and closes the popup, and dismissal resets the showing flag and runs the
 * dismiss callback.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.lifecycle.ActivityLifecycleCompat;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.auth.adapter.LoginListAdapter;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.LoginRecord;

public class LoginRecordWindow extends ActivityLifecycleCompat {

    private View parent;
    private LoginListAdapter adapter;
    private final PopupWindow popupWindow;
    private Runnable onDismissCallback;

    /**
     * show sets this true and only the dismiss listener sets it false, so it also tracks closes
     * caused by outside taps.
     */
    private boolean isShowing;
    private OnConsumer<LoginRecord> onItemClickCallback;

    public LoginRecordWindow(Context context) {
        super(context);
        this.popupWindow = new PopupWindow(context);
        // A touchable outside area with a non-null background lets taps outside close the popup,
        // which then goes through the dismiss listener.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void create(View parent) {
        this.parent = parent;
        View view = LayoutInflater.from(getActivity())
                .inflate(ResHelper.getLayout(getActivity(), "xt_popwind_login_record"), null);
        popupWindow.setContentView(view);
        // The anchor width is read now, which is 0 if the anchor is not yet laid out; show updates
        // the width again each time.
        popupWindow.setWidth(parent.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = ResHelper.findViewById(view, "list");
        adapter = new LoginListAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against the count so an out-of-range row is never read.
                // The popup closes whether or not the callback ran.
                if (onItemClickCallback != null && adapter.getCount() > position) {
                    onItemClickCallback.accept(adapter.getItem(position));
                }
                dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowing = false;
                if (onDismissCallback != null) {
                    onDismissCallback.run();
                }
            }
        });
    }

    public void setOnItemClickCallback(OnConsumer<LoginRecord> onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    public void setOnDismissCallback(Runnable onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    public void show() {
        // Passes null as the type filter to the record lookup.
        show(null);
    }

    public void show(AuthType authType) {
        if (popupWindow != null && parent != null) {
            // The popup drops 10 pixels below the anchor with no horizontal offset. It must be
            // shown before update can resize it.
            popupWindow.showAsDropDown(parent, 0, 10);
            // Data is loaded after showAsDropDown, then the window is updated to the parent's
            // current width and a wrapped height, so it resizes to the list.
            adapter.setDataChanged(AccountManager.with().findLoginRecordByType(authType));
            popupWindow.update(parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            isShowing = true;
        }
    }

    public void dismiss() {
        // Dismisses only a popup that is showing, so the repeated calls from pause, stop and
        // destroy are harmless.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Pause, stop and destroy each close the popup so it never outlives the visible activity.
     */
    @Override
    protected void onPause(Activity activity) {
        super.onPause(activity);
        dismiss();
    }

    @Override
    protected void onStop(Activity activity) {
        super.onStop(activity);
        dismiss();
    }

    @Override
    protected void onDestroy(Activity activity) {
        super.onDestroy(activity);
        dismiss();
    }

    public boolean isShowing() {
        return isShowing;
    }
}
