/*
 * Connects BindPhoneDialogActivity's two input fields and three buttons to its layout. bind finds
 * each required view by id and casts it into the matching field; it fails with the quoted
 * description if a view is absent. Clicks from the verification-code, cancel and confirm buttons
 * go to onViewClicked via DebouncingOnClickListener, which drops repeat clicks fired in quick
 * succession. unbind nulls all five fields and runs when the activity's onDestroy calls
 * ButterKnife.unbind.
 */
package cn.jaltavia.android.mainapp.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.jaltavia.android.mainapp.R;

public class BindPhoneDialogActivity$$ViewBinder<T extends BindPhoneDialogActivity> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
        target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
        view = finder.findRequiredView(source, R.id.et_verification_code, "field 'etVerificationCode'");
        target.etVerificationCode = finder.castView(view, R.id.et_verification_code, "field 'etVerificationCode'");
        view = finder.findRequiredView(source, R.id.btn_get_verification_code, "field 'btnGetVerificationCode' and method 'onViewClicked'");
        // The field is declared as a TextView, so castView yields a TextView even though the id
        // names a button.
        target.btnGetVerificationCode = finder.castView(view, R.id.btn_get_verification_code, "field 'btnGetVerificationCode'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onViewClicked'");
        target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onViewClicked'");
        target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Must clear exactly the fields that bind sets, so any view added to bind needs a matching
     * null here.
     */
    public void unbind(T target) {
        target.etPhone = null;
        target.etVerificationCode = null;
        target.btnGetVerificationCode = null;
        target.btnCancel = null;
        target.btnConfirm = null;
    }
}
