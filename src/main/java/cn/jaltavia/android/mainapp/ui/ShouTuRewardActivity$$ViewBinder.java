/*
 * Connects views in ShouTuRewardActivity's layout to its fields. bind looks up each id through the
 * ButterKnife Finder, which reports the given field description if a required view is absent, then
 * casts the view and stores it on the target. The linear_current view also gets a
 * DebouncingOnClickListener that calls onViewClicked. unbind sets the seven view fields back to
 * null.
 */
package cn.jaltavia.android.mainapp.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.view.ListViewInScrollView;

public class ShouTuRewardActivity$$ViewBinder<T extends ShouTuRewardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_left, "field 'ivLeft'");
    target.ivLeft = finder.castView(view, R.id.iv_left, "field 'ivLeft'");
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
    target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
    view = finder.findRequiredView(source, R.id.tv_level, "field 'tvLevel'");
    target.tvLevel = finder.castView(view, R.id.tv_level, "field 'tvLevel'");
    view = finder.findRequiredView(source, R.id.tv_add_level_tips, "field 'tvAddLevelTips'");
    target.tvAddLevelTips = finder.castView(view, R.id.tv_add_level_tips, "field 'tvAddLevelTips'");
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.tv_level_desc, "field 'tvLevelDesc'");
    target.tvLevelDesc = finder.castView(view, R.id.tv_level_desc, "field 'tvLevelDesc'");
    // The description names both the field and the click method, because this one view serves
    // both.
    view = finder.findRequiredView(source, R.id.linear_current, "field 'linearCurrent' and method 'onViewClicked'");
    target.linearCurrent = finder.castView(view, R.id.linear_current, "field 'linearCurrent'");
    // DebouncingOnClickListener drops clicks that follow too closely on one it has just handled,
    // so a double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onViewClicked();
      }
    });
  }

  /**
   * After this the target's view fields are null, so the target must not read them.
   */
  @Override public void unbind(T target) {
    target.ivLeft = null;
    target.tvCenter = null;
    target.tvLevel = null;
    target.tvAddLevelTips = null;
    target.lv = null;
    target.tvLevelDesc = null;
    target.linearCurrent = null;
  }
}
