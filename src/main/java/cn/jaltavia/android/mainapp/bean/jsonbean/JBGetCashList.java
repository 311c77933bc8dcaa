/*
 * Page of cash-out orders; the paging counters are inherited from JBPage.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

import java.util.List;

/**
 * 封装json value
 *
 */
public class JBGetCashList extends JBPage{
    public List<JBGetCashOrder> list;
}
