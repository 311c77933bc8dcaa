/*
 * ButterKnife binder for TuDiTuSunActivity. It looks up three required views by id and casts them
 * into the target's fields. It also attaches a click listener on R.id.iv_left that calls
 * onViewClicked, and unbind nulls the three view fields again.
 */
package cn.jaltavia.android.mainapp.ui;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.jaltavia.android.mainapp.R;

public class TuDiTuSunActivity$$ViewBinder<T extends TuDiTuSunActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.tablayout, "field 'tablayout'");
    target.tablayout = finder.castView(view, R.id.tablayout, "field 'tablayout'");
    view = finder.findRequiredView(source, R.id.tabcontent, "field 'tabcontent'");
    target.tabcontent = finder.castView(view, R.id.tabcontent, "field 'tabcontent'");
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
    target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
    view = finder.findRequiredView(source, R.id.iv_left, "method 'onViewClicked'");
    // DebouncingOnClickListener ignores a second click arriving before the first has been handled,
    // so a double tap finishes the activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  /**
   * Only the view fields are cleared here, and the click listener set in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.tablayout = null;
    target.tabcontent = null;
    target.tvCenter = null;
  }
}
