/*
 * Backs the task list shown in TaskListActivity by binding each tagDownTaskListItem to a recycled
 * row. A tap on a row either opens the task detail screen or sends a "grab" request to the server.
 * If another task is already running, the tapped view and item are kept in
 * deferredView/deferredData while the activity shows a dialog, and grab() later replays that
 * request. grabTask sends the HTTP call after one second and routes the outcome to grabSuccess,
 * timeOut or grabFail, which edit the list through deleteItem, grabZero or clear plus a reload.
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
import cn.jaltavia.android.mainapp.apkdownloader.ApkDownloaderManager;
import cn.jaltavia.android.mainapp.apkdownloader.DownloaderFile;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.model.tagDownTaskListData;
import cn.jaltavia.android.mainapp.model.tagDownTaskListItem;
import cn.jaltavia.android.mainapp.ui.PlayTaskDetailActivity;
import cn.jaltavia.android.mainapp.ui.TaskListActivity;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;
import cn.jaltavia.android.mainapp.view.ListViewResControler;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;
import com.brasarel.net.HttpRequest;
import com.brasarel.net.ReqErrorCode;
import com.brasarel.net.ReqService;
import com.brasarel.utils.BaseUtils;
import com.brasarel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ViewDownTaskListAdapter extends BaseAdapter {

	/**
	 * The owning activity, used as the Context and for dialogs and the grab tip, and to read or
	 * drop the task currently in progress.
	 */
	private TaskListActivity aty;
	/**
	 * Row view and item saved when a tap is blocked by a running task; grab() replays them. They
	 * are never cleared here, so each later grab() reuses the last blocked tap.
	 */
	private View deferredView;
	private tagDownTaskListItem deferredData;
	/**
	 * Paging counters kept for the caller; within this class only clear() changes them, resetting
	 * both to 0.
	 */
	private int pageAll;
	private int pageCurrent;

	/**
	 * Backs the rows and can become null through addnoJoinListData, which is why most methods
	 * check it for null first.
	 */
	private List<tagDownTaskListItem> data = new ArrayList<tagDownTaskListItem>();

	public ViewDownTaskListAdapter(TaskListActivity aty) {
		this.aty = aty;
	}

	@Override
	public int getCount() {
		// A null list counts as 0, so a null list and an empty list both lead checkDataCount to
		// the empty state.
		int icnt = 0;
		if (data != null) {
			icnt = data.size();
		}
		return icnt;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty or null list; for any other list the position goes straight to
		// List.get.
		if (data != null && data.size() > 0) {
			return data.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getPageAll() {
		return pageAll;
	}

	public void setPageAll(int pageAll) {
		this.pageAll = pageAll;
	}

	public int getPageCurrent() {
		return pageCurrent;
	}

	public void setPageCurrent(int pageCurrent) {
		this.pageCurrent = pageCurrent;
	}

	/**
	 * Appends newList when both lists exist. If newList is null, the current list is cleared and
	 * the field becomes null. If data is null, it is replaced by newList directly.
	 */
	public void addnoJoinListData(List<tagDownTaskListItem> newList) {
		if (data != null && newList != null) {
			this.data.addAll(newList);
		} else {
			if (data != null)
				this.data.clear();
			this.data = newList;
		}
		notifyDataSetChanged();
	}

	/**
	 * 检查列表中的任务数量：如果为0就出现没有任务的状态
	 */
	public void checkDataCount() {
		int count = getCount();
		if (count == 0) {
			aty.noPlayData();
		}
	}

	/**
	 * Removes the first item whose adId equals the given id, then refreshes and shows the empty
	 * state if nothing is left. If the activity's running task has the same id, compared as text
	 * (id 42 matches "42"), that task is dropped as well.
	 */
	public void deleteItem(String adAppId) {
		if (null != data) {
			Iterator<tagDownTaskListItem> iterator = data.iterator();
			while (iterator.hasNext()) {
				tagDownTaskListItem app = iterator.next();
				if (app.adId.equals(adAppId)) {
					if(aty.getDoingTask() != null){
						if(("" + aty.getDoingTask().id).equals(adAppId))
							aty.deleteDoingTask();
					}
					data.remove(app);
					notifyDataSetChanged();
					checkDataCount();
					break;
				}
			}
		}
	}

	/**
	 * Marks the matching item as not in progress (ingStatus 0), so its row shows the award area
	 * again and a tap goes through the grab path instead of opening the detail screen.
	 */
	public void giveUpTask(int id) {
		if (null != data) {
			Iterator<tagDownTaskListItem> iterator = data.iterator();
			while (iterator.hasNext()) {
				tagDownTaskListItem app = iterator.next();
				if (app.adId.equals("" + id)) {
					app.ingStatus = 0;
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	public void clear() {
		if (data != null) {
			data.clear();
		}
		pageAll = 0;
		pageCurrent = 0;
		notifyDataSetChanged();
	}

	/**
	 * Holds the views of one row; position records which row it currently shows, so late image
	 * loads can be matched against it.
	 */
	class DownTaskHolder extends ListViewResControler {
		public RelativeLayout root;
		public ImageView icon;
		public TextView name;
		public TextView zero;
		public TextView other;
		public LinearLayout playAwadLL;
		public TextView playAward;
		public TextView tv_no_residue;
		public TextView supportSign;
		public TextView supportPic;
		public TextView doingStatus;

		public int index;
		public int position;
		public DownloaderFile downloader;

		ImageCallback callback = new ImageCallback() {
			@Override
			public void OnProgress(ImageOptions opt, int percent) {
			}

			@Override
			public void OnFailed(ImageOptions opt, int code) {
			}

			@Override
			public void OnSuccess(ImageOptions opt, Bitmap bmp) {
				// The image request carries the row position in arg1. If the holder was recycled
				// for another position meanwhile, the bitmap is dropped rather than shown in the
				// wrong row.
				if (null != bmp && opt.arg1 == position) {
					icon.setScaleType(ImageView.ScaleType.FIT_XY);
					icon.setImageBitmap(bmp);
				}
			}
		};

		@Override
		public void doLoad() {
			// Starts a network load only when the icon's tag is a string containing "http".
			// getView sets the tag to "" once a bitmap is already shown, which skips the load.
			if (null != icon) {
				Object url = icon.getTag();
				if (url instanceof String && url.toString().indexOf("http") != -1) {
					ImageOptions opt = new ImageOptions(url.toString(), position, 0, 0, 0);
					ImageManager.getInstance().loadImage(opt, callback);
				}
			}
		}
	}

	@SuppressWarnings("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownTaskHolder holder = null;
		// Views are inflated and looked up once per new row; a recycled row reuses the holder
		// stored in its tag.
		if (null == convertView) {
			holder = new DownTaskHolder();
			convertView = View.inflate(aty, R.layout.list_task_downpage_item, null);
			holder.root = (RelativeLayout) convertView.findViewById(R.id.rl);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.supportSign = (TextView) convertView.findViewById(R.id.supportSign);
			holder.zero = (TextView) convertView.findViewById(R.id.zeroAmount);
			holder.other = (TextView) convertView.findViewById(R.id.grabAmount);
			holder.tv_no_residue = (TextView) convertView.findViewById(R.id.tv_no_residue);
			holder.playAwadLL = (LinearLayout) convertView.findViewById(R.id.gold);
			holder.playAward = (TextView) convertView.findViewById(R.id.rmb);
			holder.supportPic = (TextView) convertView.findViewById(R.id.supportPic);
			holder.doingStatus = (TextView) convertView.findViewById(R.id.taskDoing);
			convertView.setTag(holder);
		} else {
			holder = (DownTaskHolder) convertView.getTag();
		}
		tagDownTaskListItem app = data.get(position);

		holder.root.setTag("" + data.get(position).adId);
		holder.position = position;

		// The root's tag ends up as the item itself, replacing the id string set just above; the
		// click listener reads it back to know which item was tapped.
		holder.root.setTag(app);
		holder.root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final tagDownTaskListItem data = (tagDownTaskListItem) v.getTag();
				// Items already in progress go straight to the detail screen; autoDown is "1" only
				// when getCurrentNetTypeNew returns 1.
				if (data.ingStatus == 1) {
					Bundle bd = new Bundle();
					bd.putString("adAppId", data.adId);
					if (BaseUtils.getCurrentNetTypeNew(aty) == 1) {
						bd.putString("autoDown", "1");
					} else
						bd.putString("autoDown", "0");
					IntentUtil.startActivity(aty, PlayTaskDetailActivity.class, bd);
				} else {
					final tagDownTaskListData.tagDoingTask item = aty.getDoingTask();
					if (item == null || TextUtils.isEmpty("" + item.id)) {//没有正在进行的任务
						// With no running task, the item is grabbed only when its stock sNumber is
						// non-zero and isPassLimit is not "1"; in every other case only a toast is
						// shown.
						if (data.sNumber == 0) {
							ToastUtil.getInstance().showToast("\u54c7\u585e\uff0c\u8be5\u4efb\u52a1\u592a\u706b\u7206\u5566\uff0c\u8bf7\u7559\u610f\u660e\u65e5\u66f4\u65b0", 0);
						} else if (data.isPassLimit.equals("1")) {
							ToastUtil.getInstance().showToast("\u6de1\u5b9a\uff0c\u8be5\u4efb\u52a1\u6574\u70b9\u4ecd\u6709\u5206\u6570\uff0c\u8bf7\u7a0d\u540e\u5173\u6ce8", 0);
						} else {
							grabTask(v, data);
						}
					} else {//有正在进行的任务，提示
						// Another task is running, so this tap is remembered and grab() can send
						// it once the activity's dialog flow calls back.
						deferredData = data;
						deferredView = v;
						aty.showTaskDoingDialog(item.type, item.id);
					}
				}
			}
		});
		holder.name.setText(app.appName);
		holder.playAward.setText(app.taskAmount);

		if (app.isSignTask == 1) {
			holder.supportSign.setVisibility(View.VISIBLE);
		} else {
			holder.supportSign.setVisibility(View.GONE);
		}

		if (app.isJtTask == 1) {
			holder.supportPic.setVisibility(View.VISIBLE);
		} else {
			holder.supportPic.setVisibility(View.GONE);
		}

		// Both stock labels start hidden and the count text is set before one label is chosen, so
		// a recycled row never keeps the previous item's state. isPassLimit "1" shows only
		// tv_no_residue. Otherwise an sNumber of 0 shows zero, and any other count shows other.
		holder.zero.setVisibility(View.GONE);
		holder.other.setVisibility(View.GONE);
		holder.other.setText("\u5269" + app.sNumber + "\u4efd");

		if (app.isPassLimit.equals("1")) {
			holder.other.setVisibility(View.GONE);
			holder.zero.setVisibility(View.GONE);
			holder.tv_no_residue.setVisibility(View.VISIBLE);
		} else {
			if (app.sNumber == 0) {
				holder.zero.setVisibility(View.VISIBLE);
				holder.other.setVisibility(View.GONE);
			} else {
				holder.other.setVisibility(View.VISIBLE);
				holder.zero.setVisibility(View.GONE);
			}
			holder.tv_no_residue.setVisibility(View.GONE);
		}

		holder.playAwadLL.setVisibility(View.GONE);
		holder.doingStatus.setVisibility(View.GONE);
		// Rows in progress show the doing label in place of the award area.
		if (app.ingStatus == 1) {
			holder.doingStatus.setVisibility(View.VISIBLE);
		} else {
			holder.playAwadLL.setVisibility(View.VISIBLE);
		}

		// A cached bitmap is shown at once and the tag is cleared. Otherwise the default icon is
		// shown and the logo URL is left in the tag for doLoad to fetch.
		if (!TextUtils.isEmpty(app.adLogo)) {

			Bitmap bmp = ImageManager.getInstance().getBitmapFromNative(app.adLogo);
			if (bmp == null) {
				holder.icon.setImageResource(R.drawable.icon_def_app);

				holder.icon.setTag(app.adLogo);
			} else {
				holder.icon.setTag("");
				holder.icon.setImageBitmap(bmp);
			}
		} else {
			holder.icon.setTag("");
			holder.icon.setImageResource(R.drawable.icon_def_app);
		}

		return convertView;
	}

	/**
	 * Sets the matching item's stock to 0, so its row switches to the zero label and later taps
	 * stop before any network call.
	 */
	private void grabZero(String id) {
		if (null != data) {
			Iterator<tagDownTaskListItem> iterator = data.iterator();
			while (iterator.hasNext()) {
				tagDownTaskListItem app = iterator.next();
				if (app.adId.equals(id)) {
					app.sNumber = 0;
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Shows a retry dialog. Confirming shows the grab tip again and resends the same HttpRequest,
	 * so its original callback still handles the result; going back only closes the dialog.
	 */
	private void timeOut(final HttpRequest req) {
		final DialogManager dm = new DialogManager(aty);
		dm.initDialog(5, new DialogInterface() {
			@Override
			public void clickBtn() {
				super.clickBtn();
				dm.cancelDialog();
				aty.showGrabTip();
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

	public void grab() {
		// Does nothing until a tap has been deferred.
		if (deferredView != null && deferredData != null) {
			grabTask(deferredView, deferredData);
		}
	}

	private void grabTask(final View v, final tagDownTaskListItem data) {
		aty.showGrabTip();
		// The request is sent one second after the grab tip appears, posted through the tapped
		// view.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("adAppId", data.adId);
				params.put("uid", CacheData.loginData.userId);
				ReqService.getInstance().req(aty, "http://api.taskapp.example/api/android/v1/limitedTask/grab",
						HttpRequest.getSendData(params, "YOUR_SEND_KEY"),
						aty.new AbstractRequestCallBack() {
							@Override
							public void onSuccess(Object obj) {
								aty.missGrabTip();
								grabSuccess(data);
							}

							@Override
							public void onFail(int errorCode, String errorMsg, HttpRequest req) {
								super.onFail(errorCode, errorMsg, req);
								aty.missGrabTip();
								// 51: request timed out, offer a retry
								if (errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {
									timeOut(req);
								} else
									grabFail(errorCode, data.adId);
							}
						});
			}
		}, 1000);
	}

	/**
	 * When getCurrentNetTypeNew returns 1, the APK download is queued with ApkDownloaderManager,
	 * and the toast depends on the downloader's current state: 3 or 5 give the first message,
	 * anything else gives the string resource. Otherwise nothing is downloaded and autoDown is
	 * "0". In both cases the detail screen opens for the grabbed item.
	 */
	private void grabSuccess(tagDownTaskListItem data) {
		Bundle bd = new Bundle();
		bd.putString("adAppId", data.adId);
		if (BaseUtils.getCurrentNetTypeNew(aty) == 1) {
			bd.putString("autoDown", "1");
			DownloaderFile df = ApkDownloaderManager.getInstance().addDownloadFile(data.adId,
					data.appCertificateId, data.downloadLink, 1);
			final int state = df.checkNowState();
			if (state == 3 || state == 5) {
				ToastUtil.getInstance().showToast("\u62a2\u5230\u4efb\u52a1", 0);
			} else
				ToastUtil.getInstance().showToast(aty.getString(R.string.begin_download_after_get_task), 0);
		} else {
			bd.putString("autoDown", "0");
			ToastUtil.getInstance().showToast("\u62a2\u5230\u4efb\u52a1", 0);
		}
		IntentUtil.startActivity(aty, PlayTaskDetailActivity.class, bd);
	}

	private void grabFail(int errorCode, String id) {
		// Codes -1 and -2 clear the list and the paging and request page 1 again. -3 removes the
		// item. -4 and -5 set its stock to 0. Any other code adds nothing beyond what the base
		// onFail already did.
		switch (errorCode) {
		case -1:
		case -2:
			ToastUtil.getInstance().showToast("\u62a2\u5931\u8d25\u4e86\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", 0);
			clear();
			aty.reqDownTaskList(1, true);
			break;
		case -3: // 该应用已下架
			ToastUtil.getInstance().showToast("\u5e94\u7528\u5df2\u4e0b\u67b6\uff0c\u8bf7\u8bd5\u73a9\u5176\u4ed6\u5e94\u7528", 0);
			deleteItem(id);
			break;
		case -4: // 无剩余库存
			ToastUtil.getInstance().showToast("\u6ca1\u6709\u5269\u4f59", 0);
			grabZero(id);
			break;
		case -5:
			ToastUtil.getInstance().showToast("\u624b\u901f\u6162\u4e86\uff0c\u6ca1\u6709\u5269\u4f59", 0);
			grabZero(id);
			break;
		default:
			break;
		}
	}

}
