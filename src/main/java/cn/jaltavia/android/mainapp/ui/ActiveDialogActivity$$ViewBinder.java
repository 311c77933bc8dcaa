/*
 * Connects ActiveDialogActivity's annotated fields and click handler to its layout. bind looks up
 * each view by id and casts it into its field; a missing id makes ButterKnife fail with the quoted
 * description. Both buttons' clicks go to onViewClicked through a DebouncingOnClickListener, which
 * drops rapid repeat clicks. unbind clears the four fields again.
 */
package cn.jaltavia.android.mainapp.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.jaltavia.android.mainapp.R;

public class ActiveDialogActivity$$ViewBinder<T extends ActiveDialogActivity> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.et_invite_code, "field 'etInviteCode'");
        target.etInviteCode = finder.castView(view, R.id.et_invite_code, "field 'etInviteCode'");
        view = finder.findRequiredView(source, R.id.btn_click, "field 'btnClick' and method 'onViewClicked'");
        target.btnClick = finder.castView(view, R.id.btn_click, "field 'btnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_jump, "field 'btnJump' and method 'onViewClicked'");
        target.btnJump = finder.castView(view, R.id.btn_jump, "field 'btnJump'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Nulls the fields so the activity no longer holds the views after unbinding.
     */
    public void unbind(T target) {
        target.tvTitle = null;
        target.etInviteCode = null;
        target.btnClick = null;
        target.btnJump = null;
    }
}
