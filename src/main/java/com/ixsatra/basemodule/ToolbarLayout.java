/*
 * Builds a full-screen FrameLayout holding an inflated content layout and a shared toolbar layout,
 * to be used as a screen's root view. The constructor fixes the order of steps. It creates the
 * container, adds the content with a top margin unless the theme sets windowActionBarOverlay, and
 * inflates the toolbar last so it draws above the content. Callers then read the container and
 * toolbar through the getters.
 */
package com.ixsatra.basemodule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ToolbarLayout {

  private Context context;
  private FrameLayout container;
  private LayoutInflater inflater;
  private View contentView;
  private Toolbar toolbar;

  public ToolbarLayout(Context context, @LayoutRes int contentLayoutId) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    initContainer();
    inflateContent(contentLayoutId);
    initToolbar();
  }

  private void initContainer() {
    container = new FrameLayout(context);
    ViewGroup.LayoutParams params =
      new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    container.setLayoutParams(params);
  }

  /**
   * Theme attributes read in inflateContent; only index 0, the overlay flag, is read from the
   * result.
   */
  private static int[] ATTRS = new int[] {
    R.attr.windowActionBarOverlay,
    R.attr.actionBarSize
  };

  @SuppressLint("InflateParams") private void inflateContent(@LayoutRes int contentLayoutId) {
    // Inflated with no parent, so the root's layout params from XML are dropped; the MATCH_PARENT
    // params built below replace them.
    contentView = inflater.inflate(contentLayoutId, null);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.MATCH_PARENT);
    //主题未设置windowActionBarOverlay时，内容区顶部留出Toolbar的高度
    TypedArray ta = context.getTheme().obtainStyledAttributes(ATTRS);
    boolean overlay = ta.getBoolean(0, false);
    int actionBarSize = (int) context.getResources().getDimension(R.dimen.tool_bar_height);
    ta.recycle();
    params.topMargin = overlay ? 0 : actionBarSize;
    container.addView(contentView, params);
  }

  private void initToolbar() {
    // With a non-null root the toolbar layout is attached to the container and the container
    // itself is returned, so the lookup searches the whole container.
    View bar = inflater.inflate(R.layout.common_toolbar, container);
    toolbar = (Toolbar) bar.findViewById(R.id.toolbar);
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  public FrameLayout getContainer() {
    return container;
  }
}
