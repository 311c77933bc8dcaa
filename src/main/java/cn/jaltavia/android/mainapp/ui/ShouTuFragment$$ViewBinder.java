/*
 * Connects the fragment's layout to its fields and to its click handler. bind looks up each id in
 * the given source and casts the view into the matching field of the target. For the clickable ids
 * it attaches a debouncing listener that passes the clicked view to target.onViewClicked, which
 * tells the ids apart. unbind only clears the view fields; the listeners stay on the views.
 */
package cn.jaltavia.android.mainapp.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.view.FancyCoverFlow;

public class ShouTuFragment$$ViewBinder<T extends ShouTuFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the quoted description when the id is missing
    // from the layout, so every id listed here must exist in the inflated view.
    view = finder.findRequiredView(source, R.id.iv_left, "field 'ivLeft'");
    target.ivLeft = finder.castView(view, R.id.iv_left, "field 'ivLeft'");
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
    target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
    view = finder.findRequiredView(source, R.id.tv_level, "field 'tvLevel'");
    target.tvLevel = finder.castView(view, R.id.tv_level, "field 'tvLevel'");
    view = finder.findRequiredView(source, R.id.tv_get_apprentice_reward, "field 'tvGetApprenticeReward'");
    target.tvGetApprenticeReward = finder.castView(view, R.id.tv_get_apprentice_reward, "field 'tvGetApprenticeReward'");
    view = finder.findRequiredView(source, R.id.tv_get_apprentice_num, "field 'tvGetApprenticeNum'");
    target.tvGetApprenticeNum = finder.castView(view, R.id.tv_get_apprentice_num, "field 'tvGetApprenticeNum'");
    // tv_copy is both stored and clickable, so its description names the field and the method
    // together; the listener is set on the same view that was just stored.
    view = finder.findRequiredView(source, R.id.tv_copy, "field 'tvCopy' and method 'onViewClicked'");
    target.tvCopy = finder.castView(view, R.id.tv_copy, "field 'tvCopy'");
    // The debouncing listener drops clicks that arrive before the current one has been handled, so
    // a double tap starts one action rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fancyCoverFlow, "field 'fancyCoverFlow'");
    target.fancyCoverFlow = finder.castView(view, R.id.fancyCoverFlow, "field 'fancyCoverFlow'");
    // From here on, the layout rows are only click targets and have no field, so unbind has
    // nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.linear_title, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.linear_share2qq_zone, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.linear_share2qq, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.linear_share2wechat, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.linear_share2wechat_zone, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.linear_copy, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the seven view fields are reset to null so the old views can be collected; any later read
   * of these fields gets null.
   */
  @Override public void unbind(T target) {
    target.ivLeft = null;
    target.tvCenter = null;
    target.tvLevel = null;
    target.tvGetApprenticeReward = null;
    target.tvGetApprenticeNum = null;
    target.tvCopy = null;
    target.fancyCoverFlow = null;
  }
}
