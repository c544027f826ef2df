/*
 * ButterKnife binding: the constructor sets the fragment's webContainer from the R.id.webContainer
 * view, and unbind clears it. Because unbind nulls the target, calling it a second time throws.
 */
package com.elnora.ydp.web;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnora.ydp.R;

public class YdpWebFragment_ViewBinding implements Unbinder {
  private YdpWebFragment target;

  @UiThread
  public YdpWebFragment_ViewBinding(YdpWebFragment target, View source) {
    this.target = target;

    target.webContainer = Utils.findRequiredView(source, R.id.webContainer, "field 'webContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    YdpWebFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webContainer = null;
  }
}
