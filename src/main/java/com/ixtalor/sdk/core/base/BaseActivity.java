/*
 * Base for activities that name their layout and resources by string. onCreate sets the layout
 * named by getLayoutResName, then runs initView before initData, so views exist before data is put
 * into them. The helpers turn names into ids or values through ResHelper against this activity.
 */
package com.ixtalor.sdk.core.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.ixtalor.sdk.core.util.ResHelper;

public abstract class BaseActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResHelper.getLayout(this, getLayoutResName()));
    initView();
    initData();
  }

  @SuppressWarnings("unchecked")
  protected <T extends View> T findViewById(String idName) {
    // The id is resolved by name first. T is inferred at the call site, so asking for the wrong
    // view type fails there with a ClassCastException.
    return this.findViewById(ResHelper.getId(this, idName));
  }

  protected String getString(String stringName) {
    return ResHelper.getString(this, stringName);
  }

  protected Drawable getDrawable(String drawableName) {
    // The theme-aware Resources.getDrawable overload is used, so theme attributes inside the
    // drawable resolve against this activity's theme.
    return getResources()
        .getDrawable(getDrawableId(drawableName), getTheme());
  }

  protected int getDrawableId(String drawableName) {
    return ResHelper.getDrawable(this, drawableName);
  }

  protected int getAnim(String animName) {
    return ResHelper.getAnim(this, animName);
  }

  protected int getStyle(String styleName) {
    return ResHelper.getStyle(this, styleName);
  }

  protected int getColor(String colorName) {
    return ResHelper.getColor(this, colorName);
  }

  protected abstract String getLayoutResName();

  protected void initView() {
  }

  protected void initData() {
  }

}
