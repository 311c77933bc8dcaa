/*
 * Connects a GetCashActivity instance to its inflated layout. bind looks up each view by resource
 * ID and casts it into the matching field. It also attaches a click listener to the four amount
 * boxes, the cash button and the left icon, and each listener forwards to target.onViewClicked.
 * unbind clears the same seventeen fields. Every lookup is required, so bind can only succeed once
 * the layout holding all these IDs is set.
 */
package cn.jaltavia.android.mainapp.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.jaltavia.android.mainapp.R;

public class GetCashActivity$$ViewBinder<T extends GetCashActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the views are searched in; GetCashActivity passes itself through
   * ButterKnife.bind(this). The quoted third argument of each lookup is only the description used
   * in the error raised when a required view is missing or cannot be cast to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
    target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
    view = finder.findRequiredView(source, R.id.tv_tips, "field 'tvTips'");
    target.tvTips = finder.castView(view, R.id.tv_tips, "field 'tvTips'");
    view = finder.findRequiredView(source, R.id.tv_et_title1, "field 'tvEtTitle1'");
    target.tvEtTitle1 = finder.castView(view, R.id.tv_et_title1, "field 'tvEtTitle1'");
    view = finder.findRequiredView(source, R.id.et_1, "field 'et1'");
    target.et1 = finder.castView(view, R.id.et_1, "field 'et1'");
    view = finder.findRequiredView(source, R.id.tv_et_title2, "field 'tvEtTitle2'");
    target.tvEtTitle2 = finder.castView(view, R.id.tv_et_title2, "field 'tvEtTitle2'");
    view = finder.findRequiredView(source, R.id.et_2, "field 'et2'");
    target.et2 = finder.castView(view, R.id.et_2, "field 'et2'");
    view = finder.findRequiredView(source, R.id.tv_end_price, "field 'tvEndPrice'");
    target.tvEndPrice = finder.castView(view, R.id.tv_end_price, "field 'tvEndPrice'");
    // The button both fills a field and gets a listener, so its description names both, and the
    // field cast and the listener share the one looked-up view.
    view = finder.findRequiredView(source, R.id.btn_get_cash, "field 'btnGetCash' and method 'onViewClicked'");
    target.btnGetCash = finder.castView(view, R.id.btn_get_cash, "field 'btnGetCash'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        // DebouncingOnClickListener calls doClick only for clicks it does not filter out as rapid
        // repeats, so quick double taps reach onViewClicked once.
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // The four amount views are bound as CheckBox fields and also get click listeners, which
    // onViewClicked uses to keep a single box checked.
    view = finder.findRequiredView(source, R.id.tv_money1, "field 'tvMoney1' and method 'onViewClicked'");
    target.tvMoney1 = finder.castView(view, R.id.tv_money1, "field 'tvMoney1'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_money2, "field 'tvMoney2' and method 'onViewClicked'");
    target.tvMoney2 = finder.castView(view, R.id.tv_money2, "field 'tvMoney2'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_money3, "field 'tvMoney3' and method 'onViewClicked'");
    target.tvMoney3 = finder.castView(view, R.id.tv_money3, "field 'tvMoney3'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_money4, "field 'tvMoney4' and method 'onViewClicked'");
    target.tvMoney4 = finder.castView(view, R.id.tv_money4, "field 'tvMoney4'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_discount1, "field 'tvDiscount1'");
    target.tvDiscount1 = finder.castView(view, R.id.tv_discount1, "field 'tvDiscount1'");
    view = finder.findRequiredView(source, R.id.tv_discount2, "field 'tvDiscount2'");
    target.tvDiscount2 = finder.castView(view, R.id.tv_discount2, "field 'tvDiscount2'");
    view = finder.findRequiredView(source, R.id.tv_discount3, "field 'tvDiscount3'");
    target.tvDiscount3 = finder.castView(view, R.id.tv_discount3, "field 'tvDiscount3'");
    view = finder.findRequiredView(source, R.id.tv_discount4, "field 'tvDiscount4'");
    target.tvDiscount4 = finder.castView(view, R.id.tv_discount4, "field 'tvDiscount4'");
    view = finder.findRequiredView(source, R.id.linear_input_2, "field 'linearInput2'");
    target.linearInput2 = finder.castView(view, R.id.linear_input_2, "field 'linearInput2'");
    // iv_left has no field in the activity, so only its listener is attached and unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.iv_left, "method 'onViewClicked'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
  }

  /**
   * Clears every field that bind filled, in the same order; after this the activity must not touch
   * these views until bind runs again.
   */
  @Override public void unbind(T target) {
    target.tvCenter = null;
    target.tvTips = null;
    target.tvEtTitle1 = null;
    target.et1 = null;
    target.tvEtTitle2 = null;
    target.et2 = null;
    target.tvEndPrice = null;
    target.btnGetCash = null;
    target.tvMoney1 = null;
    target.tvMoney2 = null;
    target.tvMoney3 = null;
    target.tvMoney4 = null;
    target.tvDiscount1 = null;
    target.tvDiscount2 = null;
    target.tvDiscount3 = null;
    target.tvDiscount4 = null;
    target.linearInput2 = null;
  }
}
