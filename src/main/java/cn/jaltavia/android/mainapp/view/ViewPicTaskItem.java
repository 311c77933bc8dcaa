/*
 * One row in a picture-task list. The single-argument constructor inflates the row layout and
 * caches its child views. setData then fills in the name, description and icon and picks one of
 * two looks from jtStatus. A row with status 1 is greyed out and not clickable. Any other status
 * shows the award amount, and a tap opens one of three task screens chosen by taskType, passing
 * adAppId and jtTaskId in a Bundle.
 */
package cn.jaltavia.android.mainapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.model.tagPicTaskListData;
import cn.jaltavia.android.mainapp.ui.PicTaskGalleryAty;
import cn.jaltavia.android.mainapp.ui.PicTaskInforActivity;
import cn.jaltavia.android.mainapp.ui.PicTaskWebShotAty;
import cn.jaltavia.android.mainapp.ui.TaskListActivity;
import cn.jaltavia.android.mainapp.utils.IntentUtil;

import com.brasarel.imageloader.ImageManager;

public class ViewPicTaskItem extends RelativeLayout {

	private Context con;
	private TextView taskDesc;
	private LinearLayout awardLL;
	private TextView award;
	private TextView appName;
	private int gray;
	private int black;
	private TextView status;
	private RelativeLayout rl;
	private ImageView icon;

	public ViewPicTaskItem(Context context) {
		super(context);
		con = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_task_picpage_item_taskitem, this);
		init();
	}

	public ViewPicTaskItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init() {
		rl = (RelativeLayout) findViewById(R.id.rl);
		taskDesc = (TextView) findViewById(R.id.taskName);
		awardLL = (LinearLayout) findViewById(R.id.award);
		award = (TextView) findViewById(R.id.rmb);
		appName = (TextView) findViewById(R.id.appName);
		status = (TextView) findViewById(R.id.taskDoing);
		gray = getResources().getColor(R.color.gray_12);
		black = getResources().getColor(R.color.black);
		icon = (ImageView) findViewById(R.id.icon);
	}

	/**
	 * Stretches the given bitmap to the icon bounds, whereas setData shows a cached icon with the
	 * scale type from the layout.
	 */
	public void setIcon(Bitmap img) {
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		icon.setImageBitmap(img);
	}

	public void setData(final String adAppId,
			final tagPicTaskListData.tagPicTaskListPicItem data,
			final String name, String iconUrl) {
		// Only a bitmap that ImageManager can return right away is shown; when it returns null,
		// the icon keeps its previous image.
		Bitmap bit = ImageManager.getInstance().getBitmapFromNative(iconUrl);
		if (bit != null) {
			icon.setImageBitmap(bit);
		}
		appName.setText(name);
		taskDesc.setText(data.jtDesc);
		if (data.jtStatus == 1) {
			awardLL.setVisibility(View.INVISIBLE);
			status.setVisibility(View.VISIBLE);
			taskDesc.setTextColor(gray);
			rl.setBackgroundResource(0);
			// A listener attached by an earlier setData on this view stays registered, but it
			// cannot fire while rl is not clickable.
			rl.setClickable(false);
		} else {
			awardLL.setVisibility(View.VISIBLE);
			status.setVisibility(View.GONE);
			taskDesc.setTextColor(black);
			award.setText(data.jtAmount);
			// setOnClickListener also makes rl clickable again, undoing setClickable(false) from
			// an earlier status-1 bind of this view.
			rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("adAppId", adAppId);
					bundle.putString("jtTaskId", data.jtTaskId);

					// The cast requires the row's context to be a TaskListActivity; any other
					// context throws ClassCastException on tap. taskType values other than 1, 2 or
					// 3 do nothing.
					switch (data.taskType) {
					case 1:
						IntentUtil.startActivity((TaskListActivity) con,
								PicTaskInforActivity.class, bundle);
						break;
					case 2:
						IntentUtil.startActivity((TaskListActivity) con,
								PicTaskGalleryAty.class, bundle);
						break;
					case 3:
						IntentUtil.startActivity((TaskListActivity) con,
								PicTaskWebShotAty.class, bundle);
						break;
					}
				}
			});
		}
	}

}
