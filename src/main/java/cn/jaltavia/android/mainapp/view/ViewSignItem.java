/*
 * Fills one list row for a given day from a tagSignItem. Both constructors inflate the same layout
 * and cache its views, so the row works whether it is created in code or from XML. setData writes
 * the day label and resets the status colour and the two backgrounds, so a reused row starts from
 * the same base. It then picks a look from signStatus: -100, 1 and 2 hide the award and show a
 * status text, while 0 shows the award amount between its two labels.
 */
package cn.jaltavia.android.mainapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.model.tagSignTaskDetailInfo;

public class ViewSignItem extends RelativeLayout {

    private TextView tv_jia;
    private TextView tv_yuan;
    private LinearLayout awardLL;
    private TextView award;
    private TextView index;
    private int gray;
    private int black;
    private TextView status;

    public ViewSignItem(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.list_sign_item, this);
        init();
    }

    public ViewSignItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.list_sign_item, this);
        init();
    }

    private void init() {
        index = (TextView) findViewById(R.id.dayIndex);
        awardLL = (LinearLayout) findViewById(R.id.gold);
        award = (TextView) findViewById(R.id.rmb);
        tv_yuan = (TextView) findViewById(R.id.tv_yuan);
        tv_jia = (TextView) findViewById(R.id.tv_jia);
        status = (TextView) findViewById(R.id.doing);
        gray = getResources().getColor(R.color.gray_12);
        black = getResources().getColor(R.color.black);
    }

    public void setData(tagSignTaskDetailInfo.tagSignItem data, boolean isLast) {
        // For dayIndex 3 the label reads 第3天签到.
        index.setText("第" + data.dayIndex + "天签到");
        // Cases -100 and 2 override this colour; resetting it first keeps a reused row from
        // carrying over gray or green text.
        status.setTextColor(getResources().getColor(R.color.black));
        status.setBackgroundResource(R.color.transparent);
        awardLL.setBackgroundResource(R.color.transparent);
        // Any other signStatus changes only the fields reset above, and keeps the visibility and
        // texts from the previous bind.
        switch (data.signStatus) {
            case -100:
                index.setTextColor(gray);
                awardLL.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                status.setText("已过期");
                status.setTextColor(gray);
                break;
            // Only this case fills the award views; the other cases hide awardLL, so its old
            // amount is never seen.
            case 0:
                index.setTextColor(gray);
                awardLL.setVisibility(View.VISIBLE);
                award.setText(data.signAmount);
                tv_jia.setText(R.string.jia);
                tv_yuan.setText(R.string.yuan);
                status.setVisibility(View.GONE);
                break;
            case 1:
                // Only status 1 draws the day label in black; every other listed case grays it.
                index.setTextColor(black);
                awardLL.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                status.setText("进行中");
                break;
            case 2:
                index.setTextColor(gray);
                awardLL.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                status.setText("已完成");
                status.setTextColor(getResources().getColor(R.color.green_3));
                break;
        }
    }

}
