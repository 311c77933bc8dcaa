/*
 * Wires the views of a PersonalFragment layout into the fragment and routes its taps. bind looks
 * up each required view in source by resource ID, casts it to the field's type and stores it on
 * target. Seven of the views also get a debouncing click listener that forwards to
 * target.onViewClicked, and two of those have no field at all. unbind later clears the fourteen
 * fields that bind set, so bind must run before the fields are used and unbind after the views are
 * gone.
 */
package cn.jaltavia.android.mainapp.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.jaltavia.android.mainapp.R;

/**
 * The type parameter T lets one binder fill any subclass of PersonalFragment, since it only writes
 * the fragment's fields and calls its onViewClicked.
 */
public class PersonalFragment$$ViewBinder<T extends cn.jaltavia.android.mainapp.ui.PersonalFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * finder resolves IDs inside source, which for a fragment is its inflated root view.
   * findRequiredView fails rather than returning null when an ID is missing, and the quoted text
   * names the field or method that needed the view, so the failure message says which one.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_person_icon, "field 'ivPersonIcon'");
    // castView converts the view to the field's declared type; a layout element of another type
    // makes binding fail here instead of at first use.
    target.ivPersonIcon = finder.castView(view, R.id.iv_person_icon, "field 'ivPersonIcon'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_describe, "field 'tvDescribe'");
    target.tvDescribe = finder.castView(view, R.id.tv_describe, "field 'tvDescribe'");
    view = finder.findRequiredView(source, R.id.relative_person, "field 'relativePerson' and method 'onViewClicked'");
    target.relativePerson = finder.castView(view, R.id.relative_person, "field 'relativePerson'");
    // The listener captures the final target, so every tap on this row reaches the same fragment
    // instance; the debouncing base class drops rapid repeat taps before they reach doClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.linear_income, "field 'linearIncome' and method 'onViewClicked'");
    target.linearIncome = finder.castView(view, R.id.linear_income, "field 'linearIncome'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_history_total, "field 'tvHistoryTotal'");
    target.tvHistoryTotal = finder.castView(view, R.id.tv_history_total, "field 'tvHistoryTotal'");
    view = finder.findRequiredView(source, R.id.tv_residue, "field 'tvResidue'");
    target.tvResidue = finder.castView(view, R.id.tv_residue, "field 'tvResidue'");
    view = finder.findRequiredView(source, R.id.tv_bind_wechat, "field 'tvBindWechat'");
    target.tvBindWechat = finder.castView(view, R.id.tv_bind_wechat, "field 'tvBindWechat'");
    // The layout ID tv_message is stored in the field tvMessageNum; the quoted text names the
    // field, not the ID.
    view = finder.findRequiredView(source, R.id.tv_message, "field 'tvMessageNum'");
    target.tvMessageNum = finder.castView(view, R.id.tv_message, "field 'tvMessageNum'");
    view = finder.findRequiredView(source, R.id.tv_bind_mobile, "field 'tvBindMobile'");
    target.tvBindMobile = finder.castView(view, R.id.tv_bind_mobile, "field 'tvBindMobile'");
    view = finder.findRequiredView(source, R.id.linear_bind_wechat, "field 'linearBindWechat' and method 'onViewClicked'");
    target.linearBindWechat = finder.castView(view, R.id.linear_bind_wechat, "field 'linearBindWechat'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.linear_bind_mobile, "field 'linearBindMobile' and method 'onViewClicked'");
    target.linearBindMobile = finder.castView(view, R.id.linear_bind_mobile, "field 'linearBindMobile'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.titleText, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.titleText, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.linear_aq, "field 'linearAq' and method 'onViewClicked'");
    target.linearAq = finder.castView(view, R.id.linear_aq, "field 'linearAq'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // The message-center and about-us rows only need a click handler, so they are looked up and
    // wired but never stored, and unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.linear_message_center, "method 'onViewClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.linear_about_us, "method 'onViewClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
  }

  /**
   * Nulls every field that bind assigned, so the fragment stops holding its old views once they
   * are destroyed; the click listeners are left on the views themselves.
   */
  @Override public void unbind(T target) {
    target.ivPersonIcon = null;
    target.tvName = null;
    target.tvDescribe = null;
    target.relativePerson = null;
    target.linearIncome = null;
    target.tvHistoryTotal = null;
    target.tvResidue = null;
    target.tvBindWechat = null;
    target.tvMessageNum = null;
    target.tvBindMobile = null;
    target.linearBindWechat = null;
    target.linearBindMobile = null;
    target.titleText = null;
    target.linearAq = null;
  }
}
