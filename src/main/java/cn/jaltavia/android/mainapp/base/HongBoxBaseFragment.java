/*
 * Base fragment that calls initView once its view exists and loadData whenever it is shown again
 * by a hide/show change, logging both events; subclasses supply these two methods.
 */
package cn.jaltavia.android.mainapp.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.jaltavia.android.mainapp.utils.SLogUtil;

public abstract class HongBoxBaseFragment extends Fragment {

    // {{ 生命周期
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires on hide/show changes, not when the fragment is first added, so
        // first display does not reach loadData this way.
        onFragmentVisible(hidden);
    }

    public void onFragmentVisible(boolean hidden) {
        SLogUtil.d_http(this.getClass().getSimpleName() + " isVisible ? " + !hidden);
        // hidden is true when the fragment was just hidden; only a change to shown reloads.
        if (!hidden) {
            loadData();
        }

    }
    // }}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SLogUtil.d_http(getClass().getSimpleName() + " onViewCreated ");
        initView();
    }

    protected abstract void initView();

    protected abstract void loadData();
}
