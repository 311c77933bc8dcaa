/*
 * Drives the home screen: it inflates the layout, binds the header, earnings text, badges, red-bag
 * image and a task list, and fills them from two signed GET requests that loadData sends on every
 * onResume. Both responses are parsed into jbHome and jbTask. A response whose Gson form equals
 * the stored one is dropped, and UI changes are posted to HongBoxApplication.handler. Tapping a
 * list row opens the task detail, resumes the task already in progress, or grabs a new one through
 * grabTask, which ends in grabSuccess, grabFail or a timeout retry dialog. The host activity (aty)
 * shows and hides the grab tip and the loading animations for these requests.
 */
package cn.jaltavia.android.mainapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.adapter.HotRecommdAdapter;
import cn.jaltavia.android.mainapp.apkdownloader.ApkDownloaderManager;
import cn.jaltavia.android.mainapp.apkdownloader.DownloaderFile;
import cn.jaltavia.android.mainapp.base.HongBoxApplication;
import cn.jaltavia.android.mainapp.base.HongBoxBaseFragment;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBHome;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBTask;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.model.tagLoginInfor;
import cn.jaltavia.android.mainapp.utils.IntentUtil;
import cn.jaltavia.android.mainapp.utils.JsonUtil;
import cn.jaltavia.android.mainapp.utils.SHttpCallBack;
import cn.jaltavia.android.mainapp.utils.SHttpUtils;
import cn.jaltavia.android.mainapp.utils.SLogUtil;
import cn.jaltavia.android.mainapp.utils.ZKUtils;
import cn.jaltavia.android.mainapp.view.DialogInterface;
import cn.jaltavia.android.mainapp.view.DialogManager;
import cn.jaltavia.android.mainapp.view.ListViewInScrollView;
import cn.jaltavia.android.mainapp.view.RedBagGifView;
import cn.jaltavia.android.mainapp.view.ViewWeb;

import com.brasarel.net.HttpRequest;
import com.brasarel.net.ReqErrorCode;
import com.brasarel.net.ReqService;
import com.brasarel.utils.BaseUtils;
import com.brasarel.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MainFragment extends HongBoxBaseFragment {
	@Bind(R.id.iv_left)
	ImageView ivLeft;
	@Bind(R.id.iv_right)
	ImageView ivRight;

	@Bind(R.id.lv)
	ListViewInScrollView lv;
	@Bind(R.id.tv_income_money)
	TextView tvIncomeMoney;
	@Bind(R.id.tv_acc_havd_money)
	TextView tvAccHavdMoney;
	@Bind(R.id.tv_total_get_money)
	TextView tvTotalGetMoney;
	@Bind(R.id.tv_empty)
	TextView tvEmpty;
	@Bind(R.id.tv_center)
	TextView tvCenter;
	@Bind(R.id.tv_left)
	TextView tvMsgNum;
	@Bind(R.id.tv_sign_left)
	TextView tvSignNum;

	@Bind(R.id.iv_reabad)
	RedBagGifView ivReabad;
	@Bind(R.id.scrollview)
	ScrollView scrollview;

	/**
	 * Set in initView by casting getActivity(), so the host must be a MainActivityNew. The task
	 * methods use it for loading animations, the grab tip and starting activities.
	 */
	private MainActivityNew aty;

	private HotRecommdAdapter adapter;

	/**
	 * The last applied responses. They also serve as the baseline that later responses are
	 * compared against before anything is updated.
	 */
	private JBHome jbHome;
	private JBTask jbTask;

	private boolean refreshFlag;

	private ViewWeb viewWeb;
	/**
	 * The same list instance is handed to the adapter, so it is only ever changed in place (clear
	 * and addAll) and never reassigned.
	 */
	private List<JBTask.JBItemTask> listData = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_new, null);
		viewWeb = (ViewWeb) view.findViewById(R.id.viewWeb);
		// Binding must follow inflation: the bound fields stay null until this call returns.
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
	}

	@Override
	protected void initView() {
		tvCenter.setVisibility(View.GONE);
		ivRight.setVisibility(View.VISIBLE);
		ivLeft.setImageResource(R.mipmap.msg_icon);
		ivRight.setImageResource(R.mipmap.set_icon);

		aty = (MainActivityNew) getActivity();

		ivReabad.setMovieResource(R.mipmap.hongbao);
		adapter = new HotRecommdAdapter(getActivity(), listData);
		lv.setAdapter(adapter);
		tvEmpty.setText("暂无数据");
		// tvEmpty is shown while the adapter has no rows, for example before the task/home
		// response has been applied.
		lv.setEmptyView(tvEmpty);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				// position is used directly as an index into listData, which matches only while
				// listData backs the adapter row for row.
				final JBTask.JBItemTask item = listData.get(position);
				SLogUtil.i_test("item.state -- >  " + item.state);
				// With state 1 the detail page opens at once; autoDown is "1" only when
				// getCurrentNetTypeNew returns 1, and "0" otherwise.
				if (item.state == 1) {// 任务详情页
					Bundle bd = new Bundle();
					bd.putString("adAppId", "" + item.taskId);
					if (BaseUtils.getCurrentNetTypeNew(getActivity()) == 1) {
						bd.putString("autoDown", "1");
					} else {
						bd.putString("autoDown", "0");
					}
					IntentUtil.startActivity(getActivity(), PlayTaskDetailActivity.class, bd);
				} else {
					// For any other state, an inTask in the last task/home response takes
					// priority: that task is resumed instead of grabbing the tapped one.
					final JBTask.JBInTask inTask = jbTask.inTask;
					// 已经在做任务
					if (inTask != null && !TextUtils.isEmpty(inTask.id + "")) {
						goFinishTask(inTask.type, inTask.id);
					} else {
						// The two checks run before any request. sNumber 0 stops first; for
						// example sNumber 3 with isPassLimit "1" still stops at the second toast.
						if (item.sNumber == 0) {
							ToastUtil.getInstance().showToast("哇塞，该任务太火爆啦，请留意明日更新", 0);
							return;
						}
						if (item.isPassLimit.equals("1")) {
							ToastUtil.getInstance().showToast("淡定，该任务整点仍有分数，请稍后关注", 0);
							return;
						}
						grabTask(v, item);
					}
				}
			}
		});
	}

	/**
	 * 当前任务没做完的dialog
	 */
	public void showTaskDoingDialog(final int type, final int adAppId) {
		// Both buttons close the dialog and hide the grab tip before acting. Left gives the task
		// up and right continues it; back only closes. Note the argument order differs:
		// giveUpTask(adAppId, type) and goFinishTask(type, adAppId).
		final DialogManager dm = new DialogManager((ZKBaseActivity) getActivity());
		dm.initDialog(1, new DialogInterface() {
			@Override
			public void clickLeftBtn() {
				super.clickLeftBtn();
				dm.cancelDialog();
				aty.missGrabTip();
				giveUpTask(adAppId, type);
			}

			@Override
			public void clickRightBtn() {
				super.clickRightBtn();
				dm.cancelDialog();
				aty.missGrabTip();
				goFinishTask(type, adAppId);
			}

			@Override
			public void back() {
				super.back();
				dm.cancelDialog();
			}
		});
		dm.typeTaskDoing();
		dm.showDialog();
	}

	/**
	 * Type 1 opens PlayTaskDetailActivity with a network-based autoDown. Any other type opens
	 * SignTaskInforActivity, and autoDown is overwritten to "0". For example, type 2 on network
	 * type 1 first sets "1", then replaces it with "0".
	 */
	public void goFinishTask(int type, int adAppId) {
		Bundle bd = new Bundle();
		bd.putString("adAppId", adAppId + "");
		if (BaseUtils.getCurrentNetTypeNew(aty) == 1) {
			bd.putString("autoDown", "1");
		} else {
			bd.putString("autoDown", "0");
		}
		if (type == 1) {
			IntentUtil.startActivity(aty, PlayTaskDetailActivity.class, bd);
		} else {
			bd.putString("autoDown", "0");
			IntentUtil.startActivity(aty, SignTaskInforActivity.class, bd);
		}
	}

	/**
	 * 放弃任务
	 */
	public void giveUpTask(int adAppId, int type) {
		// inTask is cleared before the request is sent, so later row taps take the grab path
		// whatever the request's outcome. The loading animation is started and stopped under the
		// same "task/giveup" key.
		jbTask.inTask = null;
		aty.startNetLoading("task/giveup", 1);
		HashMap<String, String> param = new HashMap<>();
		param.put("id", adAppId + "");
		param.put("type", type + "");
		ReqService.getInstance().req(aty, "http://api.taskapp.example/api/android/v1/task/giveup", HttpRequest.getSendData(param, "YOUR_APP_KEY"), aty.new AbstractRequestCallBack() {

			@Override
			public void onFail(int errorCode, String errorMessage, HttpRequest req) {
				super.onFail(errorCode, errorMessage, req);
				aty.stopLoadingAnimByApi("task/giveup");
				if (errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {
					ZKUtils.showTimeoutDialog("task/giveup", 1, (ZKBaseActivity) getActivity(), req);
				}
			}

			@Override
			public void onSuccess(Object data) {
				aty.stopLoadingAnimByApi("task/giveup");
			}
		});
	}

	/**
	 * 抢任务
	 */
	private void grabTask(View v, final JBTask.JBItemTask data) {
		// The grab tip shows at once, and the request goes out 1000 ms later on the tapped row's
		// view. uid comes from CacheData.loginData, so a login must exist by then.
		aty.showGrabTip();
		v.postDelayed(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("adAppId", data.taskId + "");
				param.put("uid", CacheData.loginData.userId);
				ReqService.getInstance().req(aty, "http://api.taskapp.example/api/android/v1/limitedTask/grab", HttpRequest.getSendData(param, "YOUR_APP_KEY"), aty.new AbstractRequestCallBack() {

					@Override
					public void onFail(int errorCode, String errorMessage, HttpRequest req) {
						super.onFail(errorCode, errorMessage, req);
						// The tip is hidden on every failure. A timeout offers a retry through
						// timeOut; any other code goes to grabFail for a matching toast.
						aty.missGrabTip();
						if (errorCode == ReqErrorCode.CODE_NETWORK_TIMEOUT) {
							timeOut(req);
						} else {
							grabFail(errorCode, data.taskId + "");
						}
					}

					@Override
					public void onSuccess(Object object) {
						aty.missGrabTip();
						grabSuccess(data);
					}
				});

			}
		}, 1000);
	}

	/**
	 * 抢任务成功，进入“任务详情页面”
	 */
	private void grabSuccess(JBTask.JBItemTask data) {
		// On network type 1 the APK is queued with ApkDownloaderManager, and the toast depends on
		// checkNowState: 3 or 5 gives the plain success toast, any other state gives
		// begin_download_after_get_task. The detail page opens in every case.
		Bundle bd = new Bundle();
		bd.putString("adAppId", data.taskId + "");
		if (BaseUtils.getCurrentNetTypeNew(aty) == 1) {
			bd.putString("autoDown", "1");
			DownloaderFile df = ApkDownloaderManager.getInstance().addDownloadFile(data.taskId + "", data.appCertificateId, data.download, 1);
			int state = df.checkNowState();
			if (state == 3 || state == 5) {
				ToastUtil.getInstance().showToast("抢到任务", 0);
			} else {
				ToastUtil.getInstance().showToast(aty.getString(R.string.begin_download_after_get_task), 0);
			}
		} else {
			bd.putString("autoDown", "0");
			ToastUtil.getInstance().showToast("抢到任务", 0);
		}

		IntentUtil.startActivity(aty, PlayTaskDetailActivity.class, bd);
	}

	/**
	 * 抢任务失败，按错误码提示
	 */
	private void grabFail(int errorCode, String adAppId) {
		// -1 and -2 share one message. Any other code, including positive ones, falls through with
		// no toast.
		switch (errorCode) {
		case -5:
			ToastUtil.getInstance().showToast("手速慢了，没有剩余", 0);
			break;
		case -4:
			ToastUtil.getInstance().showToast("没有剩余", 0);
			break;
		case -3:
			ToastUtil.getInstance().showToast("应用已下架，请试玩其他应用", 0);
			break;
		case -2:
		case -1:
			ToastUtil.getInstance().showToast("抢失败了，请稍后重试", 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求超时。。。
	 */
	private void timeOut(final HttpRequest req) {
		// The button resends the same HttpRequest object and shows the grab tip again. back only
		// closes the dialog, and the tip stays hidden because onFail already dismissed it.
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

	@Override
	protected void loadData() {
		// Nothing is requested without a cached login. sign is computed over the params already in
		// the map, and only then stored under "sign". The two requests are independent, and their
		// responses may arrive in either order.
		if (CacheData.loginData != null) {
			Map<String, String> params = new HashMap<>();
			params.put("uid", CacheData.loginData.userId);
			params.put("accessToken", CacheData.loginData.accessToken);
			params.put("sign", SHttpUtils.getSign(params));
			SHttpUtils.reqHttpGet("https://api.taskapp.example/api/android/v1/home", params, new SHttpCallBack() {
				@Override
				public void onSuc(String result) {
					// The first response is always applied because jbHome starts null. Later
					// responses are compared by their Gson serialization, and an identical one
					// returns before any state or UI changes.
					if (jbHome != null) {
						String s1 = new Gson().toJson(jbHome);
						String s2 = new Gson().toJson(JsonUtil.getObjFromeJSONObject(result, JBHome.class));
						if (s1.equals(s2)) {
							SLogUtil.d_http("the same between two respone!");
							return;
						}
					}
					jbHome = JsonUtil.getObjFromeJSONObject(result, JBHome.class);
					SLogUtil.i_test("new Gson().toJson(jbHome)  : " + new Gson().toJson(jbHome));
					// isCanCode is copied into the cached login data before the UI update is
					// posted.
					CacheData.loginData.isCanCode = jbHome.userInfo.isCanCode;
					HongBoxApplication.handler.post(new Runnable() {
						@Override
						public void run() {
							// getView() is null once the view is destroyed, and the bound fields
							// are then null too, so the update is skipped.
							if (jbHome != null && getView() != null) {// 页面已离开时不再更新

								tvAccHavdMoney.setText(getString(R.string.t_account_have_money, "" + jbHome.userInfo.balance));
								tvTotalGetMoney.setText(getString(R.string.t_account_total_get_money, "" + jbHome.userInfo.totalMoney));
								tvIncomeMoney.setText("" + jbHome.userInfo.todayMoney);
								// ActiveDialogActivity opens each time a changed response carries
								// isCanCode 1. An identical repeat returns early at the
								// comparison, so it does not open again.
								if (jbHome.userInfo.isCanCode == 1) {
									Intent intent = new Intent(getActivity(), ActiveDialogActivity.class);
									intent.putExtra("money", "" + jbHome.noviceTask.maxMoney);
									startActivity(intent);
								}
								// Nothing here makes the red-bag view visible again once it is
								// hidden.
								if (jbHome.noviceTask.isRemind == 0) {
									ivReabad.setVisibility(View.GONE);
								}
								if (jbHome.userInfo.msgNum > 0) {
									tvMsgNum.setVisibility(View.VISIBLE);
									tvMsgNum.setText("" + jbHome.userInfo.msgNum);
								} else {
									tvMsgNum.setVisibility(View.GONE);
								}
								// A positive count for today shows in red; otherwise a positive
								// count for tomorrow shows in gray. For example, today 0 and
								// tomorrow 2 shows a gray "2". When both are 0 the badge is left
								// as it was.
								if (jbHome.signTask.todayNum > 0) {
									tvSignNum.setVisibility(View.VISIBLE);
									tvSignNum.setText("" + jbHome.signTask.todayNum);
									tvSignNum.setBackgroundResource(R.drawable.bg_shape_red_circle);
								} else {
									if (jbHome.signTask.tomorrowNum > 0) {
										tvSignNum.setVisibility(View.VISIBLE);
										tvSignNum.setText("" + jbHome.signTask.tomorrowNum);
										tvSignNum.setBackgroundResource(R.drawable.bg_shape_gray_circle);
									}
								}
							}
						}
					});
				}

				@Override
				public void onErr(Call call, IOException e) {
					lv.post(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			});

			// Built and signed separately, in the same shape as the home request.
			Map<String, String> paramsRecommandTask = new HashMap<>();
			paramsRecommandTask.put("uid", CacheData.loginData.userId);
			paramsRecommandTask.put("accessToken", CacheData.loginData.accessToken);
			paramsRecommandTask.put("sign", SHttpUtils.getSign(paramsRecommandTask));

			SHttpUtils.reqHttpGet("https://api.taskapp.example/api/android/v1/task/home", paramsRecommandTask, new SHttpCallBack() {
				@Override
				public void onSuc(String result) {
					if (jbTask != null) {
						String s1 = new Gson().toJson(jbTask);
						String s2 = new Gson().toJson(JsonUtil.getObjFromeJSONObject(result, JBTask.class));
						if (s1.equals(s2)) {
							SLogUtil.d_http("the same between two respone!");
							return;
						}
					}
					jbTask = JsonUtil.getObjFromeJSONObject(result, JBTask.class);
					SLogUtil.i_test("new Gson().toJson(jbTask)  : " + new Gson().toJson(jbTask));
					// The adapter's in-progress id is set straight away in the callback, or 0 when
					// no task is in progress. The list itself is refreshed later on the handler.
					if (jbTask.inTask != null) {
						adapter.setDoingTaskId(jbTask.inTask.id);
					} else {
						adapter.setDoingTaskId(0);
					}
					HongBoxApplication.handler.post(new Runnable() {
						@Override
						public void run() {
							// 列表数据只在主线程改，否则ListView测量时数量对不上
							listData.clear();
							listData.addAll(jbTask.list);
							adapter.notifyDataSetChanged();
						}
					});
				}

				@Override
				public void onErr(Call call, IOException e) {
				}
			});

			// Focus moves to the red-bag view on every logged-in load, before either response
			// arrives.
			ivReabad.setFocusable(true);
			ivReabad.setFocusableInTouchMode(true);
			ivReabad.requestFocus();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// url is null unless something assigns it before onStart.
		loadWebView(url);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads each time the fragment resumes, for example on return from a task page. The
		// response comparison keeps unchanged data from touching the UI.
		loadData();
	}

	String url = null;

	public void loadWebView(String webviewUrl) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the bound fields after super. Handler runnables posted earlier rely on the
		// getView() check rather than on these fields.
		ButterKnife.unbind(this);
	}

	/**
	 * 首页按钮点击处理
	 */
	@OnClick({ R.id.iv_reabad, R.id.iv_shiwan_task, R.id.iv_qinadao_task, R.id.iv_jietu_task, R.id.iv_shoutu_task, R.id.iv_left, R.id.iv_right })
	public void onViewClicked(View view) {
		// The three task-list buttons differ only in disIndex "0", "1" or "2". iv_shoutu_task
		// switches the host's content to index 1. iv_reabad does nothing until jbHome is loaded
		// with a non-null novice-task url.
		switch (view.getId()) {
		case R.id.iv_reabad: // 新手任务
			if (jbHome != null && jbHome.noviceTask.url != null) {
				Bundle extrasAq = new Bundle();
				extrasAq.putString("url", jbHome.noviceTask.url);
				extrasAq.putString("title", getString(R.string.new_task));
				IntentUtil.startActivity(getActivity(), WebActivity.class, extrasAq);
			}
			break;
		case R.id.iv_shiwan_task: // 试玩
			Bundle data = new Bundle();
			data.putString("disIndex", "0");
			IntentUtil.startActivity(getActivity(), TaskListActivity.class, data);
			break;
		case R.id.iv_qinadao_task:
			Bundle data1 = new Bundle();
			data1.putString("disIndex", "1");
			IntentUtil.startActivity(getActivity(), TaskListActivity.class, data1);
			break;
		case R.id.iv_jietu_task: // 截图
			Bundle data2 = new Bundle();
			data2.putString("disIndex", "2");
			IntentUtil.startActivity(getActivity(), TaskListActivity.class, data2);
			break;
		case R.id.iv_shoutu_task:
			((MainActivityNew) getActivity()).switchContent(1);
			break;
		case R.id.iv_left:
			startActivity(new Intent(getActivity(), MessageCenterActivity.class));
			break;
		case R.id.iv_right:
			startActivity(new Intent(getActivity(), SetActivity.class));
			break;
		}
	}

	/**
	 * A null argument is ignored. loadData itself reads CacheData.loginData, not this parameter.
	 */
	public void onLoginChangeUI(tagLoginInfor loginData) {
		if (loginData != null) {
			loadData();
		}
	}
}
