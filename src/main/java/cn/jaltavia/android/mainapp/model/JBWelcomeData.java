/*
 * Wraps a list of welcome-page configurations, reusing the WelcomeConfig type nested in
 * tagLoginInfor.
 */
package cn.jaltavia.android.mainapp.model;

import java.util.List;

public class JBWelcomeData {
    public List<tagLoginInfor.WelcomeConfig> welcomeCfgList;		/// 欢迎页信息
}
