/*
 * Shows two lists in tabs, each a TudiFragment created with type 1 or 2 inside a single container.
 * Tabs are switched by hiding and showing fragments rather than replacing them, so each fragment
 * is created once and keeps its state. initViews binds the views, wires tab selection to
 * switchContent and shows the first tab. onAttachFragment re-links fragments the manager restores,
 * and onDestroy unbinds ButterKnife. Item clicks from a fragment are only logged.
 */
package cn.jaltavia.android.mainapp.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBTuDiTuSun;
import cn.jaltavia.android.mainapp.utils.SLogUtil;

public class TuDiTuSunActivity extends ZKBaseActivity implements TudiFragment.OnListFragmentInteractionListener {

    @Bind(R.id.tablayout)
    TabLayout tablayout;
    @Bind(R.id.tabcontent)
    FrameLayout tabcontent;
    @Bind(R.id.tv_center)
    TextView tvCenter;

    private FragmentManager fManager;
    TudiFragment tudiFragment1;
    TudiFragment tudiFragment2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    protected void initVariables() {
        // switchContent uses this manager, so it must be set before initViews calls
        // switchContent(0).
        fManager = getSupportFragmentManager();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tu_di_tu_sun);
        // Must run right after setContentView, because the next lines use the bound views.
        ButterKnife.bind(this);
        tvCenter.setText(R.string.tudi_tusun);
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchContent(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Shows the first tab directly, since the listener above only reacts to a change in
        // selection.
        switchContent(0);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void back() {

    }


    @Override
    public void OnResumeRefresh(boolean isRefresh) {

    }


    /**
     * First hides every existing fragment, then creates and adds the requested one only on first
     * use, and shows it. For example, going from tab 0 to tab 1 the first time adds a fragment
     * with type 2 and hides the first fragment. A position other than 0 or 1 leaves every fragment
     * hidden.
     */
    private void switchContent(int position) {
        FragmentTransaction fTransaction = fManager.beginTransaction();
        hideFragments(fTransaction);
        switch (position) {
            case 0:
                if (tudiFragment1 == null) {
                    tudiFragment1 = TudiFragment.newInstance(1);
                    fTransaction.add(R.id.tabcontent, tudiFragment1);
                }
                fTransaction.show(tudiFragment1);
                break;
            case 1:
                if (tudiFragment2 == null) {
                    tudiFragment2 = TudiFragment.newInstance(2);
                    fTransaction.add(R.id.tabcontent, tudiFragment2);
                }
                fTransaction.show(tudiFragment2);
                break;
        }
        // Unlike commit, this does not throw if the activity's state was already saved, but the
        // change can then be lost.
        fTransaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction fTransaction) {
        if (tudiFragment1 != null)
            fTransaction.hide(tudiFragment1);
        if (tudiFragment2 != null)
            fTransaction.hide(tudiFragment2);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fragments the manager brings back after a recreation take their fields, so none is added twice.
        if (fragment instanceof TudiFragment) {
            // Type 1 fills the first field, and any other type fills the second.
            if (fragment.getArguments().getInt(TudiFragment.ARG_LOG_TYPE) == 1) tudiFragment1 = (TudiFragment) fragment;
            else tudiFragment2 = (TudiFragment) fragment;
        }
        SLogUtil.d_test("onAttachFragment " + fragment);
        SLogUtil.d_test("tudiFragment1 " + tudiFragment1);
        SLogUtil.d_test("tudiFragment2 " + tudiFragment2);
    }

    @OnClick(R.id.iv_left)
    public void onViewClicked() {
        // Bound to the iv_left view by the generated binder.
        finish();
    }

    @Override
    public void onListFragmentInteraction(JBTuDiTuSun.JBTuDi item) {
        SLogUtil.d_test(item.toString());
    }
}
