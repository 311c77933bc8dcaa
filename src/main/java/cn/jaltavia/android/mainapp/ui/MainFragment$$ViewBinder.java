/*
 * Attaches MainFragment's views and click handlers to a view tree that has already been inflated.
 * bind looks up each required view under source, casts it to its field's type and stores it on the
 * target. Seven of the views send clicks through a DebouncingOnClickListener to the single
 * target.onViewClicked, which tells them apart by view id. unbind clears the twelve stored fields
 * so the fragment no longer refers to the views.
 */
package cn.jaltavia.android.mainapp.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.view.ListViewInScrollView;
import cn.jaltavia.android.mainapp.view.RedBagGifView;

public class MainFragment$$ViewBinder<T extends MainFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view that MainFragment.onCreateView passes to ButterKnife.bind.
   * findRequiredView fails when an id is absent, and the quoted text names the field or method in
   * that failure. The one local view is reused, so each listener must be set before view is
   * reassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onViewClicked'");
    target.ivLeft = finder.castView(view, R.id.iv_left, "field 'ivLeft'");
    // The listener captures the final target and hands the clicked view to onViewClicked, which
    // picks the action by its id. Repeat clicks that the debouncing listener drops never reach the
    // fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_right, "field 'ivRight' and method 'onViewClicked'");
    target.ivRight = finder.castView(view, R.id.iv_right, "field 'ivRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.tv_income_money, "field 'tvIncomeMoney'");
    target.tvIncomeMoney = finder.castView(view, R.id.tv_income_money, "field 'tvIncomeMoney'");
    view = finder.findRequiredView(source, R.id.tv_acc_havd_money, "field 'tvAccHavdMoney'");
    target.tvAccHavdMoney = finder.castView(view, R.id.tv_acc_havd_money, "field 'tvAccHavdMoney'");
    view = finder.findRequiredView(source, R.id.tv_total_get_money, "field 'tvTotalGetMoney'");
    target.tvTotalGetMoney = finder.castView(view, R.id.tv_total_get_money, "field 'tvTotalGetMoney'");
    view = finder.findRequiredView(source, R.id.tv_empty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tv_empty, "field 'tvEmpty'");
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
    target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
    // The field tvMsgNum is bound to R.id.tv_left. MainFragment's @Bind names the same id, so both
    // places must change together.
    view = finder.findRequiredView(source, R.id.tv_left, "field 'tvMsgNum'");
    target.tvMsgNum = finder.castView(view, R.id.tv_left, "field 'tvMsgNum'");
    view = finder.findRequiredView(source, R.id.tv_sign_left, "field 'tvSignNum'");
    target.tvSignNum = finder.castView(view, R.id.tv_sign_left, "field 'tvSignNum'");
    view = finder.findRequiredView(source, R.id.iv_reabad, "field 'ivReabad' and method 'onViewClicked'");
    target.ivReabad = finder.castView(view, R.id.iv_reabad, "field 'ivReabad'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    target.scrollview = finder.castView(view, R.id.scrollview, "field 'scrollview'");
    // The four task buttons from here on are click targets only and get no field, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.iv_shiwan_task, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_qinadao_task, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_jietu_task, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_shoutu_task, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulls exactly the twelve fields that bind assigned. MainFragment calls this through
   * ButterKnife.unbind in onDestroyView, so code that runs later must not rely on these fields.
   */
  @Override public void unbind(T target) {
    target.ivLeft = null;
    target.ivRight = null;
    target.lv = null;
    target.tvIncomeMoney = null;
    target.tvAccHavdMoney = null;
    target.tvTotalGetMoney = null;
    target.tvEmpty = null;
    target.tvCenter = null;
    target.tvMsgNum = null;
    target.tvSignNum = null;
    target.ivReabad = null;
    target.scrollview = null;
  }
}
