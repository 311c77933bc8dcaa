/*
 * Holds a parsed cash-out detail: a description plus a list of price entries, each with title,
 * goods id, prices, discount and unit.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

import java.util.List;

/**
 * 获取提现详情  用来封装json
 *
 */
public class JBGetCashDetail {
    public String desc;
    public List<JBPrice> list;

    public class JBPrice {
        public String title;
        public int goodsId;
        public int buyPrice;
        public int goodPrice;
        public int discount;
        //单位：现金  货币  等。。。。
        public String unit;

    }
}
