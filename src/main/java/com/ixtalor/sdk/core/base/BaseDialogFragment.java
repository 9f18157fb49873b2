/*
 * Base for dialog fragments whose theme, layout and resources are named by string. onCreate
 * resolves the theme named by dialogStyle into a no-title style. onCreateView inflates the layout
 * named by getLayoutResName. onViewCreated prepares the root view and then calls initView and
 * initData in that order. Each showDialog overload ends in showWithStateLoss, which adds the
 * fragment in a transaction committed with state loss allowed.
 */
package com.ixtalor.sdk.core.base;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixtalor.sdk.core.content.ContextCompat;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;

import java.lang.reflect.Field;

public abstract class BaseDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        setHasOptionsMenu(true); // 支持顶部Menu

        // setStyle only affects a dialog created after it, which is why it runs here in onCreate
        // rather than later.
        int dialogStyle = ResHelper.getStyle(getActivity(),
            dialogStyle());
        setStyle(DialogFragment.STYLE_NO_TITLE, dialogStyle);

        // This is the host activity's window, not the dialog's. Clearing FLAG_NOT_FOCUSABLE lets
        // that window take input focus.
        Window window = getActivity()
            .getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(
            ResHelper.getLayout(getActivity(), getLayoutResName()),
            container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The root is set up before the subclass hooks run, so initView can still change its click
        // or focus settings.
        handleRootViewFocus(view);

        initView(view);
        initData();
    }

    private void handleRootViewFocus(View view) {
        // 处理底下的父节点点击反馈问题
        view.setClickable(true);

        // FOCUS_AFTER_DESCENDANTS gives the root focus only when none of its children take it.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setDescendantFocusability(
                ViewGroup.FOCUS_AFTER_DESCENDANTS); // 子视图优先获取焦点
            view.findFocus();
            // 记录按键事件，不拦截
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    LogHelper.d(getClass().getSimpleName() + "\tonKeyListener");
                    // Returning false leaves every key event to normal dispatch, so the listener
                    // only observes and never consumes.
                    return false;
                }
            });
        }
    }

    protected abstract String getLayoutResName();

    protected void initView(View view) {
    }

    protected void initData() {
    }


    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(View view, String idName) {
        // The id is looked up by name against the activity but searched only under the given view.
        // A wrong inferred T fails at the caller with a ClassCastException.
        return view.findViewById(ResHelper.getId(getActivity(), idName));
    }

    protected String getString(String idName) {
        return ResHelper.getString(getActivity(), idName);
    }

    protected Drawable getDrawable(String drawName) {
        return ContextCompat.getDrawable(getActivity(),
            getDrawableId(drawName));
    }

    protected int getDrawableId(String drawableName) {
        return ResHelper.getDrawable(getActivity(), drawableName);
    }

    protected int getAnim(String animName) {
        return ResHelper.getAnim(getActivity(), animName);
    }

    protected int getStyle(String styleName) {
        return ResHelper.getStyle(getActivity(), styleName);
    }

    protected int getColor(String colorName) {
        return ResHelper.getColor(getActivity(), colorName);
    }

    protected int getDimen(String dimenName) {
        return ResHelper.getDimen(getActivity(), dimenName);
    }

    /**
     * Subclasses override this to choose another theme. The name is read once in onCreate, so
     * returning something else afterwards changes nothing.
     */
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.AlertDialog";
    }

    protected void setDialogWidth(Number number) {
        // A null size makes setDialogWidthAndHeight do nothing.
        setDialogWidthAndHeight(number, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void setDialogHeight(Number number) {
        // Width stays WRAP_CONTENT. For example, setDialogHeight(600) lays the window out
        // wrap-content wide and 600 px tall.
        setDialogWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, number);
    }

    /**
     * Sizes are passed to setLayout as ints, so a Float of 320.9f becomes 320 px, while the
     * MATCH_PARENT and WRAP_CONTENT constants pass through unchanged. getDialog is dereferenced
     * directly, so this must run only while a dialog exists.
     */
    protected void setDialogWidthAndHeight(Number width, Number height) {
        Window window = getDialog().getWindow();
        if (window != null && width != null && height != null) {
            window.setLayout(width.intValue(), height.intValue());
        }
    }

    protected void setGravity(int gravity) {
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(gravity);
    }

    protected void setDimAmount(float amount) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setDimAmount(amount);
        }
    }

    /**
     * The default tag is the runtime subclass's simple name. For example, a subclass FooDialog is
     * shown under the tag "FooDialog".
     */
    public <Dialog extends BaseDialogFragment> Dialog showDialog(
        FragmentManager fm) {
        return showDialog(fm, this.getClass()
            .getSimpleName());
    }

    public <Dialog extends BaseDialogFragment> Dialog showDialog(
        FragmentManager fm, String tag) {
        return showDialog(fm, tag, null);
    }

    public <Dialog extends BaseDialogFragment> Dialog showDialog(
        FragmentManager fm, String tag, Bundle extra) {
        try {
            Fragment fragment = fm.findFragmentByTag(tag);
            // Only a visible fragment already under this tag is removed first. A hidden or
            // detached one is left where it is.
            if (fragment != null && fragment.isVisible()) {
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            // A null extra leaves any earlier arguments in place.
            if (extra != null) {
                setArguments(extra);
            }
            showWithStateLoss(fm, tag);

            // The cast is unchecked, so a wrong type argument fails only where the caller uses the
            // result.
            return (Dialog) this;
        } catch (Exception e) {
            // Any exception is printed and null is returned, so callers must handle a null result.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the private DialogFragment fields mDismissed to false and mShownByMe to true by
     * reflection. If either field is missing or inaccessible, the error is printed and the add
     * still goes ahead. commitAllowingStateLoss lets the transaction be committed even after the
     * host has saved its state.
     */
    private void showWithStateLoss(FragmentManager manager, String tag) {
        try {
            Field dismissed = DialogFragment.class.getDeclaredField(
                "mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
