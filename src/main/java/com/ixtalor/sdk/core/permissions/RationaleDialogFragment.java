/*
 * A non-cancelable alert that explains a permission and offers a button to go on. The arguments
 * built by toBundle carry the message and button labels. onCreateDialog reads them, swaps missing
 * labels for empty strings and builds the dialog with this fragment as click listener. Only the
 * positive button acts: it runs the listener set through setOnConfirmClickListener, or opens the
 * app's settings when there is none.
 */
package com.ixtalor.sdk.core.permissions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixtalor.sdk.core.util.DeviceHelper;

/**
 * 权限提示窗口
 */
public class RationaleDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * 消息体
     */
    public static final String KEY_RATIONALE_MESSAGE = "rationaleMessage";
    /**
     * 正按钮
     */
    public static final String KEY_BUTTON_POSITIVE = "button_positive";
    /**
     * 负按钮
     */
    public static final String KEY_BUTTON_NEGATIVE = "button_negative";

    /**
     * Held only in this instance and not in the arguments bundle; it stays null until
     * setOnConfirmClickListener runs.
     */
    private View.OnClickListener listener;

    /**
     * Helper method to create Bundle args for the Dialog.
     * <p>
     * 只有positive
     */
    public static Bundle toBundle(String rationale, String positive) {
        // The negative label is stored as null, which onCreateDialog turns into an empty string.
        return toBundle(rationale, positive, null);
    }

    /**
     * Helper method to create Bundle args for the Dialog.
     */
    public static Bundle toBundle(String rationale, String positive, String negative) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_RATIONALE_MESSAGE, rationale);
        bundle.putString(KEY_BUTTON_POSITIVE, positive);
        bundle.putString(KEY_BUTTON_NEGATIVE, negative);
        return bundle;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Bundle args;
        if (getArguments() != null) {
            args = getArguments();
        } else {
            // If we don't pass any bundle, use empty Bundle.
            args = Bundle.EMPTY;
        }
        return createFrameworkDialog(
                args.getString(KEY_RATIONALE_MESSAGE),
                args.getString(KEY_BUTTON_POSITIVE) != null ? args.getString(KEY_BUTTON_POSITIVE) : "",
                args.getString(KEY_BUTTON_NEGATIVE) != null ? args.getString(KEY_BUTTON_NEGATIVE) : "",
                this);
    }

    private AlertDialog createFrameworkDialog(
            String rationale,
            String positiveButton,
            String negativeButton,
            DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Cancelable
        builder.setCancelable(false);
        builder.setMessage(rationale);
        builder.setNegativeButton(negativeButton, clickListener);
        builder.setPositiveButton(positiveButton, clickListener);
        // The dialog must be shown before getButton, which returns the buttons only once the
        // dialog has been created.
        final AlertDialog alertDialog = builder.show();

        final Button positiveButton1 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final Button negativeButton1 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        positiveButton1.setTextColor(Color.BLACK);
        negativeButton1.setTextColor(Color.BLACK);

        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The negative button takes no action here beyond the dialog's own dismissal.
        if (i == Dialog.BUTTON_POSITIVE) {
            if (listener != null) {
                // The view argument is null, so listeners must not rely on it.
                listener.onClick(null);
            } else {
                // A dialog that the framework recreated, after a rotation, has lost its listener;
                // it then opens the app's settings itself, as every caller's listener does.
                DeviceHelper.startCurrentApplicationSettingActivity(getActivity());
            }
        }


    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
