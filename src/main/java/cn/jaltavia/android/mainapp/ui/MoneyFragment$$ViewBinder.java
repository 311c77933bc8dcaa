/*
 * Binds the nine view fields of the money screen from the fragment's inflated view. Text views are
 * assigned as fields only. Each of the four row layouts (phone, WeChat, Alipay and withdrawal
 * records) also gets a debounced click listener that calls the fragment's onViewClicked, which
 * then branches on the view id. unbind sets all nine fields back to null, so the fragment holds no
 * view references after its view is torn down. bind needs every listed id to exist in the layout,
 * because findRequiredView fails when one is missing.
 */
package cn.jaltavia.android.mainapp.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.jaltavia.android.mainapp.R;

public class MoneyFragment$$ViewBinder<T extends MoneyFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Here source is the view the fragment inflated, not an activity, so every lookup searches
    // that view's hierarchy.
    view = finder.findRequiredView(source, R.id.titleText, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.titleText, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.tv_phone_pay, "field 'tvPhonePay'");
    target.tvPhonePay = finder.castView(view, R.id.tv_phone_pay, "field 'tvPhonePay'");
    // Listeners are attached to the row containers, not the text views inside them, so a tap
    // anywhere on a row reaches onViewClicked with the container's id.
    view = finder.findRequiredView(source, R.id.linear_phone_pay, "field 'linearPhonePay' and method 'onViewClicked'");
    target.linearPhonePay = finder.castView(view, R.id.linear_phone_pay, "field 'linearPhonePay'");
    // Debouncing drops a second tap that arrives before the first has been dispatched, so one
    // double tap does not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_wechat_pay, "field 'tvWechatPay'");
    target.tvWechatPay = finder.castView(view, R.id.tv_wechat_pay, "field 'tvWechatPay'");
    view = finder.findRequiredView(source, R.id.linear_wechat_pay, "field 'linearWechatPay' and method 'onViewClicked'");
    target.linearWechatPay = finder.castView(view, R.id.linear_wechat_pay, "field 'linearWechatPay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_alipay, "field 'tvAlipay'");
    target.tvAlipay = finder.castView(view, R.id.tv_alipay, "field 'tvAlipay'");
    view = finder.findRequiredView(source, R.id.linear_alipay, "field 'linearAlipay' and method 'onViewClicked'");
    target.linearAlipay = finder.castView(view, R.id.linear_alipay, "field 'linearAlipay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_tixian, "field 'tvTixian'");
    target.tvTixian = finder.castView(view, R.id.tv_tixian, "field 'tvTixian'");
    view = finder.findRequiredView(source, R.id.linear_tixian, "field 'linearTixian' and method 'onViewClicked'");
    target.linearTixian = finder.castView(view, R.id.linear_tixian, "field 'linearTixian'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears all nine fields, including the four rows that had listeners; the listeners stay on the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.titleText = null;
    target.tvPhonePay = null;
    target.linearPhonePay = null;
    target.tvWechatPay = null;
    target.linearWechatPay = null;
    target.tvAlipay = null;
    target.linearAlipay = null;
    target.tvTixian = null;
    target.linearTixian = null;
  }
}
