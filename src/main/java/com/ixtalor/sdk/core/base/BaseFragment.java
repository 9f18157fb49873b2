/*
 * Base for plain fragments that name their layout and resources by string. onCreateView inflates
 * the layout named by getLayoutResName, and onViewCreated makes the root clickable before calling
 * initView and then initData. The remaining helpers resolve names against the host activity
 * through ResHelper, so getActivity must be non-null when they run.
 */
package com.ixtalor.sdk.core.base;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalor.sdk.core.content.ContextCompat;
import com.ixtalor.sdk.core.util.ResHelper;

public abstract class BaseFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(
        ResHelper.getLayout(getActivity(), getLayoutResName()), container,
        false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    handleRootViewFocus(view);

    initView(view);
    initData();
  }

  private void handleRootViewFocus(View view) {
    // 处理底下的父节点点击反馈问题
    view.setClickable(true);

    // Unlike BaseDialogFragment, no key listener is installed here; the root only takes focus when
    // no child does.
    if (view instanceof ViewGroup) {
      ((ViewGroup) view)
          .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }
  }

  protected abstract String getLayoutResName();

  protected void initView(View view) {
  }

  protected void initData() {
  }

  /**
   * Returns a resolved style id, whereas BaseDialogFragment's dialogStyle returns the style name.
   */
  protected int dialogStyle() {
    return ResHelper.getStyle(getActivity(), "XTSDK.ThemeOverlay.AlertDialog");
  }

  @SuppressWarnings("unchecked")
  protected <T extends View> T findViewById(View view, String idName) {
    // The lookup is scoped to the given view. The result type is inferred at the call site and
    // fails there with a ClassCastException if it does not match.
    return view.findViewById(ResHelper.getId(getActivity(), idName));
  }

  protected String getString(String idName) {
    return ResHelper.getString(getActivity(), idName);
  }

  protected Drawable getDrawable(String drawName) {
    return ContextCompat.getDrawable(getActivity(), getDrawableId(drawName));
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

}
