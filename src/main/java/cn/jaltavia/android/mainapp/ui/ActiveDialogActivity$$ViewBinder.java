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
        view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = (View) finder.findRequiredView(source, R.id.et_invite_code, "field 'etInviteCode'");
        target.etInviteCode = (EditText) finder.castView(view, R.id.et_invite_code, "field 'etInviteCode'");
        view = (View) finder.findRequiredView(source, R.id.btn_click, "field 'btnClick' and method 'onViewClicked'");
        target.btnClick = (Button) finder.castView(view, R.id.btn_click, "field 'btnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_jump, "field 'btnJump' and method 'onViewClicked'");
        target.btnJump = (Button) finder.castView(view, R.id.btn_jump, "field 'btnJump'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    public void unbind(T target) {
        target.tvTitle = null;
        target.etInviteCode = null;
        target.btnClick = null;
        target.btnJump = null;
    }
}
