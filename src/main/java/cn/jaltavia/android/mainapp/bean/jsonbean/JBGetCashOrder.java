/*
 * Describes one cash-out order, used both as a list item and as the order detail. getOrderState
 * turns the numeric orderStatus into a label read from the application's string resources, so it
 * needs HongBoxApplication.getInstance() to be available when called.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;

/**
 * 封装json value
 *  提现列表中的item和订单详情 其实就一个对象
 */
public class JBGetCashOrder {
    public String title;
    public int logId;
    //到账情况下面的描述
    public String statusNote;
    public String addTime;
    //订单状态
    public int orderStatus;
    //支付宝、微信账号
    public String accountInfo;
    //额外的说明
    public String extNote;

    private int orderState;

    //获取订单的状态
    public String getOrderState() {
        // Starts from the order0 text, so any status other than 0, 1, 98 or 99 falls back to it;
        // e.g. orderStatus 5 shows the same label as 0, and 99 shows the cancel string.
        String returnState = HongBoxApplication.getInstance().getString(R.string.order0);
        switch (orderStatus) {
            case 0:
                returnState = HongBoxApplication.getInstance().getString(R.string.order0);
                break;
            case 1:
                returnState = HongBoxApplication.getInstance().getString(R.string.order1);
                break;
            case 98:
                returnState = HongBoxApplication.getInstance().getString(R.string.order98);
                break;
            case 99:
                returnState = HongBoxApplication.getInstance().getString(R.string.cancel);
                break;
        }
        return returnState;
    }
}
