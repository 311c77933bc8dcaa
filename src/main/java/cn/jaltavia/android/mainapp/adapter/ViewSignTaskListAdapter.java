/*
 * Shows sign-in tasks grouped by date in a list, flattening each date group's subTask list into
 * consecutive rows. getCount adds up the group sizes, marks each group's first subtask, and caches
 * today's formatted server date. getView compares that cached date with each row's group date to
 * pick the today or future-day layout. CurPage gates setData, which merges later pages into
 * existing groups by date. Clicking a row resumes a running task, defers the grab behind the
 * activity's dialog, or sends a grab request whose failure codes delete the row or clear and
 * reload the list.
 */
package cn.jaltavia.android.mainapp.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.model.tagSignTaskListData.tagSignSubListItem;
import cn.jaltavia.android.mainapp.model.tagSignTaskListData.tagSignTaskListItem;
import cn.jaltavia.android.mainapp.ui.SignTaskInforActivity;
import cn.jaltavia.android.mainapp.ui.TaskListActivity;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.TimeUtil;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;
import cn.jaltavia.android.mainapp.view.ListViewResControler;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;
import com.brasarel.net.HttpRequest;
import com.brasarel.net.ReqErrorCode;
import com.brasarel.net.ReqService;
import com.brasarel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewSignTaskListAdapter extends BaseAdapter {
	/**
	 * Date groups in display order; a row position counts across their subTask lists in this
	 * order.
	 */
	private List<tagSignSubListItem> data;
	protected TaskListActivity aty;
	/**
	 * Only getCount sets this, and getView calls equals on it, so getCount must run before any row
	 * is bound.
	 */
	private String today;

	public ViewSignTaskListAdapter(TaskListActivity context) {
		this.data = new ArrayList<tagSignSubListItem>();
		this.aty = context;
	}

	@Override
	public int getCount() {
		// The pattern keeps year, month and day only, so rows are matched to today at day
		// granularity.
		today = TimeUtil.getFormatTime(aty.getServerTime(), "yyyy年MM月dd日");
		int total = 0;
		if (data != null) {
			int cnt = data.size();
			for (int i = 0; i < cnt; i++) {
				tagSignSubListItem item = data.get(i);
				// Groups whose subTask is null or empty add no rows. For example, sizes 2, 0 and 3
				// give a count of 5.
				if (item.subTask != null) {
					int cntSub = item.subTask.size();
					if (cntSub > 0) {
						total += cntSub;
						// 每个日期的第一项显示标题
						item.subTask.get(0).isFirst = true;
					}
				}
			}
		}
		return total;
	}

	/**
	 * Called after deletions so the activity can show its empty state once no rows are left.
	 */
	public void checkDataCount() {
		int total = getCount();
		if (total == 0) {
			aty.noSignData();
		}
	}

	private int MaxPage;
	private int CurPage;

	public int getMaxPage() {
		return MaxPage;
	}

	public void setMaxPage(int pNum) {
		MaxPage = pNum;
	}

	public int getCurPage() {
		return CurPage;
	}

	public void setCurPage(int pNum) {
		CurPage = pNum;
	}

	public void clear() {
		if (data != null) {
			data.clear();
		}
		// Resetting CurPage to 0 lets a following setData for page 1 pass its CurPage < curPage
		// check.
		CurPage = MaxPage = 0;
		notifyDataSetChanged();
	}

	/**
	 * Holds the row clicked while another task was running; grab() replays the request for it.
	 */
	private tagSignTaskListItem deferredData;
	private View deferredView;

	public void grab() {
		if (deferredView != null && deferredData != null) {
			grabTask(deferredView, deferredData);
		}
	}

	/**
	 * Sets ingStatus to 0 on the first matching row of each group. Only the inner loop breaks, so
	 * matches in several groups are each reset.
	 */
	public void giveUpTask(int adId) {
		if (data != null) {
			int cnt = data.size();
			for (int i = 0; i < cnt; i++) {
				tagSignSubListItem item = data.get(i);
				if (item.subTask != null) {
					int cntSub = item.subTask.size();
					if (cntSub > 0) {
						for (int j = 0; j < cntSub; j++) {
							if (item.subTask.get(j).adId == adId) {
								item.subTask.get(j).ingStatus = 0;
								notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Walks the groups, subtracting each size until the position falls inside one. With sizes 2
	 * and 3, position 3 skips the first group (total 2) and returns subTask.get(1) of the second.
	 * Returns null past the end.
	 */
	@Override
	public Object getItem(int position) {
		int total = 0;
		if (data != null) {
			int cnt = data.size();
			for (int i = 0; i < cnt; i++) {
				tagSignSubListItem item = data.get(i);
				if (item.subTask != null) {
					int cntSub = item.subTask.size();
					if (cntSub > 0) {
						if (position < total + cntSub) {
							return item.subTask.get(position - total);
						} else {
							total += cntSub;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Uses the same walk as getItem but returns the group's date; an out-of-range position gives
	 * 0.
	 */
	public int getItemDate(int position) {
		int total = 0;
		if (data != null) {
			int cnt = data.size();
			for (int i = 0; i < cnt; i++) {
				tagSignSubListItem item = data.get(i);
				if (item.subTask != null) {
					int cntSub = item.subTask.size();
					if (cntSub > 0) {
						if (position < total + cntSub) {
							return item.date;
						} else {
							total += cntSub;
						}
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Only a page number above CurPage is accepted; the same or earlier pages are ignored.
	 */
	public void setData(List<tagSignSubListItem> listSignTask, int curPage) {
		if (CurPage < curPage) {// 可以下一页

			if (data != null) {// 合并
				if (listSignTask != null) {
					int cntNew = listSignTask.size();
					for (int i = 0; i < cntNew; i++) {
						// A new group whose date equals an existing group's date has its rows
						// appended there; otherwise it becomes a new group at the end.
						tagSignSubListItem itemNew = listSignTask.get(i);

						boolean haveDate = false;
						int cntOld = data.size();
						for (int j = 0; j < cntOld; j++) {
							tagSignSubListItem itemOld = data.get(j);
							if (itemNew.date == itemOld.date) {
								haveDate = true;
								itemOld.subTask.addAll(itemNew.subTask);
								break;
							}
						}

						if (!haveDate) {
							data.add(itemNew);
						}
					}
					// CurPage moves only when listSignTask is non-null, so a null page can be
					// offered again.
					CurPage = curPage;
					notifyDataSetChanged();
				}
			} else {
				data = listSignTask;
				CurPage = curPage;
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Searches only the first date group and removes its first row with this adId; checkDataCount
	 * runs even when nothing matched.
	 */
	public void deleteSignFinish(int adId) {
		if (data != null && data.size() > 0) {// 签到页未加载或重新加载中时为空
			boolean haveFind = false;
			tagSignSubListItem item = data.get(0);
			if (item.subTask != null) {
				int cntSub = item.subTask.size();
				if (cntSub > 0) {
					for (int j = 0; j < cntSub; j++) {
						if (item.subTask.get(j).adId == adId) {
							item.subTask.remove(j);
							haveFind = true;
							break;
						}
					}
				}
			}
			if (haveFind) {
				notifyDataSetChanged();
			}
			checkDataCount();
		}
	}

	/**
	 * Removes the first row with this adId from each group. The break right after remove keeps the
	 * fixed cntSub bound from being used on the shortened list.
	 */
	public void deleteItem(int adId) {
		if (data == null)
			return;

		int cnt = data.size();
		boolean haveFind = false;
		for (int i = 0; i < cnt; i++) {
			tagSignSubListItem item = data.get(i);
			if (item.subTask != null) {
				int cntSub = item.subTask.size();
				if (cntSub > 0) {
					for (int j = 0; j < cntSub; j++) {
						if (item.subTask.get(j).adId == adId) {
							item.subTask.remove(j);
							haveFind = true;
							break;
						}
					}
				}
			}
		}

		if (haveFind) {
			notifyDataSetChanged();
		}
		checkDataCount();
	}

	public void refreshAppData(tagSignTaskListItem app) {

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Null when the position is past the last row.
		final tagSignTaskListItem itemData = (tagSignTaskListItem) getItem(position);

		DefaultHolder holder;
		if (convertView == null) {
			holder = new DefaultHolder();
			convertView = View.inflate(aty,	R.layout.list_task_signpage_tomorrowsignitem, null);

			holder.titleRL = (RelativeLayout) convertView.findViewById(R.id.titleRL);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			holder.awardLL = (LinearLayout) convertView.findViewById(R.id.gold);
			holder.window = (RelativeLayout) convertView.findViewById(R.id.window);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.signTip = (TextView) convertView.findViewById(R.id.signTip);
			holder.awardDesc = (TextView) convertView.findViewById(R.id.rmb);
			holder.doStatus = (TextView) convertView.findViewById(R.id.taskDoing);
			convertView.setTag(holder);
		} else {
			holder = (DefaultHolder) convertView.getTag();
		}
		holder.itemData = itemData;
		// Recycled rows keep their earlier visibility, so window is hidden here and shown again
		// only for future-day rows.
		holder.window.setVisibility(View.GONE);

		int date = getItemDate(position);
		String dateStr = TimeUtil.getFormatTime(date, "yyyy年MM月dd日");
		// Today rows show the header only at position 0. A running task (ingStatus 1) shows the
		// status text in place of the award block.
		if (today.equals(dateStr)) {// 今天
			holder.titleRL.setVisibility(View.GONE);
			holder.awardLL.setVisibility(View.GONE);
			holder.doStatus.setVisibility(View.GONE);

			if (itemData.ingStatus == 1) {// 正在进行的任务
				holder.doStatus.setText("任务进行中");
				holder.doStatus.setVisibility(View.VISIBLE);
			} else {
				holder.awardLL.setVisibility(View.VISIBLE);
			}

			if (position == 0) {
				holder.titleRL.setVisibility(View.VISIBLE);
				holder.signTip.setText("今日可签到");
				holder.signTip.setBackgroundResource(R.drawable.bg_shape_round_red);
			}

			// An empty tag marks the row as grabbable; onClick treats any non-empty tag as a toast
			// message.
			holder.rl.setTag("");
		} else {// 不是今天
			// The group date minus server time is compared with 3600 * 24. Below that, the
			// tomorrow text is used; otherwise the month-day date is put into the tip.
			long dateDiff = getItemDate(position) - aty.getServerTime();
			if (dateDiff < (3600 * 24)) {// 明天
				holder.signTip.setText("将在明日开启，请勿卸载");
				holder.signTip.setBackgroundResource(R.drawable.bg_gray_scrollbar_vertical);
				holder.rl.setTag("淡定，将在明日开启，请勿卸载");
			} else {
				String dateTip = TimeUtil.getFormatTime(date,"MM月dd日");
				holder.signTip.setText("将在" + dateTip + "开启，请勿卸载");
				holder.signTip.setBackgroundResource(R.drawable.bg_gray_scrollbar_vertical);
				holder.rl.setTag("淡定，将在" + dateTip + "开启，请勿卸载");
			}

			// isFirst, set in getCount, puts a header on the first row of each future group.
			if (itemData.isFirst) {
				holder.titleRL.setVisibility(View.VISIBLE);
			} else {
				holder.titleRL.setVisibility(View.GONE);
			}
			holder.awardLL.setVisibility(View.VISIBLE);

			holder.doStatus.setVisibility(View.GONE);
			holder.window.setVisibility(View.VISIBLE);
		}

		holder.awardDesc.setText(itemData.signAmount);
		holder.name.setText(itemData.appName);
		holder.rl.setOnClickListener(holder.onClick);

		// A stored bitmap is shown at once. Otherwise the default icon is shown and the URL goes
		// into the tag for doLoad; an empty tag means there is nothing to fetch.
		if (TextUtils.isEmpty(itemData.adLogo)) {
			holder.icon.setImageResource(R.drawable.icon_def_app);
			holder.icon.setTag("");
		} else {
			Bitmap bit = ImageManager.getInstance().getBitmapFromNative(itemData.adLogo);
			if (bit != null) {
				holder.icon.setTag("");
				holder.icon.setImageBitmap(bit);
			} else {
				holder.icon.setImageResource(R.drawable.icon_def_app);
				holder.icon.setTag(itemData.adLogo);
			}
		}

		return convertView;
	}

	/**
	 * Caches one row's views and its current item; onClick reads itemData, which getView replaces
	 * each time the row is rebound.
	 */
	private class DefaultHolder extends ListViewResControler {
		public RelativeLayout rl;
		public RelativeLayout window;
		public RelativeLayout titleRL;
		public LinearLayout awardLL;
		public ImageView icon;
		public TextView name;
		public TextView awardDesc;
		public TextView signTip;
		public TextView doStatus;
		public tagSignTaskListItem itemData;

		@Override
		public void doLoad() {
			if (icon != null) {
				Object tag = icon.getTag();
				// Fetches only when the tag string contains "http". Success sets the bitmap and
				// notifies the adapter; failure and progress leave the default icon.
				if (tag instanceof String && tag.toString().indexOf("http") != -1) {
					ImageManager.getInstance().loadImage(new ImageOptions(tag.toString(), 0, 0, 0, 0), new ImageCallback() {
						@Override
						public void OnSuccess(ImageOptions opt, Bitmap img) {
							if (img != null) {
								icon.setImageBitmap(img);
								ViewSignTaskListAdapter.this.notifyDataSetChanged();
							}
						}

						@Override
						public void OnProgress(ImageOptions opt, int percent){

						}
						@Override
						public void OnFailed(ImageOptions opt, int failCode) {
							
						}
					});
				}
			}
		}

		private View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: a running task goes to the activity, then a non-empty tag
				// only toasts, then a grab is sent or deferred.
				if (itemData.ingStatus == 1) {// 任务进行中
					aty.goFinishTask(2, itemData.adId);
				} else {
					String tip = v.getTag().toString();
					if (TextUtils.isEmpty(tip)) {
						// While another task runs, the row and view are kept and the activity
						// shows its dialog with that task's type and id; grab() can later finish
						// the request.
						if (aty.getDoingTask() != null) {// 其它任务进行中
							deferredData = itemData;
							deferredView = v;
							aty.showTaskDoingDialog(aty.getDoingTask().type, aty.getDoingTask().id);
						} else {
							grabTask(v, itemData);
						}
					} else {
						ToastUtil.getInstance().showToast(tip, 0);
					}
				}
			}
		};
	}

	/**
	 * Sends adId as a string parameter. Success opens the task info screen. A network timeout
	 * offers a retry, and other errors reach grabFail after the activity callback's own onFail.
	 */
	private void grabTask(View v, final tagSignTaskListItem data) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("adId", data.adId + "");
		ReqService.getInstance().req(aty, "http://api.taskapp.example/api/android/v1/signTask/grab", HttpRequest.getSendData(params, "APP_KEY_PLACEHOLDER"), aty.new AbstractRequestCallBack() {
			@Override
			public void onSuccess(Object resultData) {
				grabSuccess(data);
			}

			@Override
			public void onFail(int errorCode, String errorMessage, HttpRequest req) {
				super.onFail(errorCode, errorMessage, req);
				if (errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {// 超时
					timeOut(req);
				} else {
					grabFail(errorCode, data.adId);
				}
			}
		});
	}

	/**
	 * Dialog type 5: its button resends the same request object, and back only dismisses it.
	 */
	private void timeOut(final HttpRequest req) {
		final DialogManager dm = new DialogManager(aty);
		dm.initDialog(5, new DialogInterface() {
			@Override
			public void clickBtn() {
				super.clickBtn();
				dm.cancelDialog();
				ReqService.getInstance().req(aty, req);
			}

			@Override
			public void back() {
				super.back();
				dm.cancelDialog();
			}
		});
		dm.typeTimeOut();
		dm.showDialog();
	}

	/**
	 * Passes the ad id as the adAppId string with autoDown set to "0".
	 */
	private void grabSuccess(final tagSignTaskListItem data) {
		Bundle bd = new Bundle();
		bd.putString("adAppId", "" + data.adId);
		bd.putString("autoDown", "0");
		IntentUtil.startActivity(aty, SignTaskInforActivity.class, bd);
	}

	/**
	 * Codes -1 and -3 remove the row, and -2 and -4 clear the adapter and request page 1 again.
	 * Any other code does nothing here.
	 */
	private void grabFail(int errorCode, int adId) {
		switch (errorCode) {
		case -1:
			ToastUtil.getInstance().showToast("应用已下架，请签到其他应用", 0);
			deleteItem(adId);
			break;
		case -3:
			ToastUtil.getInstance().showToast("已签到该应用", 0);
			deleteItem(adId);
			break;
		case -2:
			ToastUtil.getInstance().showToast("抢失败了，请稍后重试", 0);
			clear();
			aty.reqSignTaskList(1, true);
			break;
		case -4:
			ToastUtil.getInstance().showToast("请求异常，请稍后重试", 0);
			clear();
			aty.reqSignTaskList(1, true);
			break;
		}
	}
}
