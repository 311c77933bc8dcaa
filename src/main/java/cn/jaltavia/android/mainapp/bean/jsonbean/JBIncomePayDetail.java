/*
 * Paged income and expense records; page, totalPage and total hold the same counters as JBPage but
 * are declared here, since this class does not extend it.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

import java.util.List;

/**
 *  收支明细json数据对应的对象
 */
public class JBIncomePayDetail {
    public int page;
    public int totalPage;
    public int total;
    public List<JBIncomePayDetailData> list;
    public class JBIncomePayDetailData{
        public int logId;
        public int uid;
        public int actionType;
        public String desc;
        /**
         * 人民币
         */
        public String money;
        public String addTime;
        public String fromNote;
    }
}
