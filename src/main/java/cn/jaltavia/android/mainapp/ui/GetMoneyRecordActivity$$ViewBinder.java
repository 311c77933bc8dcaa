/*
 * Looks up the four views of the cash-record screen in the inflated layout and stores them in the
 * activity's package-visible fields. It hooks the left icon's clicks to the activity's
 * onViewClicked, and unbind nulls the same four fields.
 */
package cn.jaltavia.android.mainapp.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.jaltavia.android.mainapp.R;

public class GetMoneyRecordActivity$$ViewBinder<T extends cn.jaltavia.android.mainapp.ui.GetMoneyRecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The left icon is found once and used twice: it is stored in ivLeft and given the click
    // listener below.
    view = finder.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onViewClicked'");
    target.ivLeft = finder.castView(view, R.id.iv_left, "field 'ivLeft'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap on the icon runs
    // onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
    target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.tv_empty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tv_empty, "field 'tvEmpty'");
  }

  @Override
  public void unbind(T target) {
    // After unbind the activity's view fields are null, so code that runs later must not touch
    // them.
    target.ivLeft = null;
    target.tvCenter = null;
    target.lv = null;
    target.tvEmpty = null;
  }
}
