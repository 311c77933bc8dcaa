/*
 * Page of messages extending JBPage; each item has ids, an int read flag, time, title and content.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

import java.util.List;

/**
 * 封装json value
 *
 */
public class JBMessageList extends JBPage{
    public List<JBMessageItemData> list;

    public class JBMessageItemData{
        public int logId;
        public int uid;
        public int isRead;
        public String addTime;
        public String title;
        public String content;
    }

}
