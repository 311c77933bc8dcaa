/*
 * Paging counters shared by list responses that extend it, such as messages and cash-out orders.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

/**
 * 分页 封装json value
 *
 */
public class JBPage {
    public int page;
    public int total;
    public int totalPage;
}
