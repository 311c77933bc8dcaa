/*
 * Robolectric tests that drive the app's balance tab, its withdraw page, the withdrawal records
 * and the income and payment detail, with StubServer holding the user's state that the tests set
 * beforehand and read back afterwards. Each test first calls start(), which fills main and uid;
 * the helpers below rely on both. money() re-shows the balance tab and returns its pending-order
 * line. submit() taps the withdraw button and returns the toast that the answer brings. The paging
 * tests switch Phone.offline on and off so that one page fails and the next one succeeds.
 */
package cn.jaltavia.android.mainapp.ui;

import static cn.jaltavia.android.mainapp.Phone.click;
import static cn.jaltavia.android.mainapp.Phone.started;
import static cn.jaltavia.android.mainapp.Phone.text;
import static cn.jaltavia.android.mainapp.Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.jaltavia.android.mainapp.Phone;
import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import stubserver.StubServer;

/** Issue 9: the balance tab, withdrawing, the withdrawal records and the income and payment detail. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
	/**
	 * An 11-digit number that start(true) binds. The withdraw tests also type it into the phone
	 * field.
	 */
	static final String PHONE = "13912345678";
	/**
	 * Set by start(); every helper that taps the main screen uses it.
	 */
	MainActivityNew main;
	/**
	 * The logged-in user's id, read from CacheData after start(). It keys every StubServer call.
	 */
	String uid;

	@Test
	public void balanceTabOpensTheWaysOnlyWhenPhoneAndWechatAreBound() throws Exception {
		// Nothing is bound yet. Each of the three ways must refuse or send the user to bind first.
		start(false);
		// No order exists yet, so the balance tab reports zero withdrawals in progress.
		assertEquals("0笔提现处理中", money());
		click(main, R.id.linear_phone_pay);
		assertEquals(BindPhoneDialogActivity.class.getName(), started().getComponent().getClassName());
		click(main, R.id.linear_alipay);
		assertEquals("请先绑定微信和手机", toast());
		click(main, R.id.linear_wechat_pay);
		Intent web = started();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").contains("wechatBind.html?uid=" + uid));
		// With the WeChat client package removed, the same tap must give a toast and start
		// nothing.
		shadowOf(Phone.app().getPackageManager()).deletePackage("com.tencent.mm");
		click(main, R.id.linear_wechat_pay);
		assertEquals("您还未安装微信客户端", toast());
		assertNull(started());

		// With only the phone bound, the phone way no longer opens the bind page but still
		// refuses.
		StubServer.setUser(uid, "phone", PHONE);
		// Re-shows the balance tab so the page fetches the newly bound phone.
		money();
		click(main, R.id.linear_phone_pay);
		assertEquals("请先绑定微信和手机", toast());
		assertNull(started());

		StubServer.setUser(uid, "wechat", "微信用户");
		money();
		int[] ways = { R.id.linear_phone_pay, R.id.linear_wechat_pay, R.id.linear_alipay };
		String[] types = { "phoneRecharge", "wechat", "alipay" };
		// Once both are bound, each way opens GetCashActivity, and its cashType extra matches
		// types at the same index.
		for (int i = 0; i < 3; i++) {
			click(main, ways[i]);
			Intent cash = started();
			assertEquals(GetCashActivity.class.getName(), cash.getComponent().getClassName());
			assertEquals(types[i], cash.getStringExtra("cashType"));
		}
		// The withdrawal-records row is checked last because it needs no binding.
		click(main, R.id.linear_tixian);
		assertEquals(GetMoneyRecordActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void withdrawToAlipaySendsTheFirstAmountAndTheBalanceShowsIt() throws Exception {
		start(true);
		// The balance is 12 and the first amount is 10 with no discount, so a successful
		// withdrawal leaves 12 - 10 = 2.00.
		StubServer.setUser(uid, "balance", "12");
		money();
		click(main, R.id.linear_alipay);
		GetCashActivity cash = Phone.follow(GetCashActivity.class);
		// The amounts arrive from the server, so the test waits until the tips text is filled
		// before reading the screen.
		Phone.waitFor("ways", () -> text(cash, R.id.tv_tips).length() > 0);
		String screen = Phone.texts(cash.getWindow().getDecorView());
		for (String s : new String[] { "支付宝提现", "提现到支付宝，请填写账号和真实姓名", "10元", "30元", "50元", "100元", "原价：10(无折扣)" })
			assertTrue(s + " in " + screen, screen.contains(s));
		// The first amount box is checked by default, which is why submitting without a tap sends
		// 10.
		assertTrue(((CheckBox) cash.findViewById(R.id.tv_money1)).isChecked());
		((EditText) cash.findViewById(R.id.et_1)).setText("pay@example.com");
		((EditText) cash.findViewById(R.id.et_2)).setText("张三");
		assertEquals("提现申请已提交", submit(cash));
		// The balance is now 12 - 10 = 2.00, and one order was logged under the Alipay title for
		// 10.
		assertTrue(StubServer.user(uid).contains("\"balance\":\"2.00\""));
		assertTrue(StubServer.user(uid).contains("\"title\":\"支付宝提现10元\",\"logId\""));
		// The new order shows as one withdrawal in progress.
		assertEquals("1笔提现处理中", money());
		click(main, R.id.linear_tixian);
		View records = Phone.follow(GetMoneyRecordActivity.class).getWindow().getDecorView();
		Phone.waitFor("records", () -> Phone.texts(records).contains("支付宝提现10元\n处理中\npay@example.com（张三）\n"));
		click(main, R.id.tabbar_personal);
		// The mine tab shows the same 2.00 balance.
		Phone.waitFor("balance", () -> Phone.texts(main.getWindow().getDecorView()).contains("\n2.00\n余额(元)"));
		click(main, R.id.linear_income);
		View detail = Phone.follow(GetPayMoneyDetailActivity.class).getWindow().getDecorView();
		Phone.waitFor("fund log", () -> Phone.texts(detail).contains("提现申请\n支付宝提现10元\n"));
		// The fund log records the withdrawal as a debit of 10.00.
		assertTrue(Phone.texts(detail).contains("-10.00元"));
	}

	@Test
	public void chosenAmountSetsTheEndPriceAndAnAmountTheBalanceCannotCoverIsRefused() throws Exception {
		start(true);
		// The balance is 20. The third amount (30, minus 1) costs 29, more than the balance. The
		// second (20, minus 1) costs 19.
		StubServer.setUser(uid, "balance", "20");
		money();
		click(main, R.id.linear_phone_pay);
		GetCashActivity cash = Phone.follow(GetCashActivity.class);
		Phone.waitFor("ways", () -> text(cash, R.id.tv_tips).length() > 0);
		// The phone way needs only one field, so the second input row stays hidden.
		assertEquals(View.GONE, cash.findViewById(R.id.linear_input_2).getVisibility());
		assertEquals("立减1元", text(cash, R.id.tv_discount3));
		click(cash, R.id.tv_money3);
		// A second tap on a checked box must not uncheck it; exactly one box stays checked.
		click(cash, R.id.tv_money3); // tapped again: stays the one chosen
		assertEquals("[false, false, true, false]", checked(cash));
		assertEquals("折后价：29", text(cash, R.id.tv_end_price));
		((EditText) cash.findViewById(R.id.et_1)).setText(PHONE);
		// Because 29 is more than 20, the server refuses. The balance stays 20.00 and no order is
		// made.
		assertEquals("提现申请失败", submit(cash));
		assertTrue(StubServer.user(uid).contains("\"balance\":\"20.00\",") && StubServer.user(uid).contains("\"orders\":[]"));

		click(cash, R.id.tv_money2);
		assertEquals("[false, true, false, false]", checked(cash));
		assertEquals("折后价：19", text(cash, R.id.tv_end_price));
		assertEquals("提现申请已提交", submit(cash));
		// 20 - 19 leaves 1.00, and the order is titled for the 20 amount.
		assertTrue(StubServer.user(uid).contains("\"balance\":\"1.00\","));
		assertTrue(StubServer.user(uid).contains("\"title\":\"话费充值20元\""));
	}

	@Test
	public void withdrawPageLeftBeforeItsAmountsArriveDropsTheAnswer() throws Exception {
		start(true);
		money();
		click(main, R.id.linear_phone_pay);
		// Every server answer is delayed by 1.5 s, so the page can be closed while its amount
		// request is still pending.
		Phone.slowMs = 1500;
		try {
			// The activity is built from the intent the balance tab started, so it opens exactly
			// as the app would open it.
			ActivityController<GetCashActivity> c = Robolectric.buildActivity(GetCashActivity.class, started()).setup();
			click(c.get(), R.id.iv_left);
			assertTrue(c.get().isFinishing());
			// The activity is taken through its full teardown before the late answer is let
			// through.
			c.pause().stop().destroy();
			// The test passes if handling the answer on the destroyed page does not throw.
			Phone.pass(2500); // the answer lands on the closed page
		} finally {
			// slowMs is static; without resetting it, every later test would see delayed answers.
			Phone.slowMs = 0;
		}
	}

	@Test
	public void recordsShowEachOrderStateAndPageToTheLast() throws Exception {
		start(true);
		// A balance of 200 covers all twelve withdrawals of the default amount.
		StubServer.setUser(uid, "balance", "200");
		money();
		click(main, R.id.linear_phone_pay);
		GetCashActivity cash = Phone.follow(GetCashActivity.class);
		Phone.waitFor("ways", () -> text(cash, R.id.tv_tips).length() > 0);
		((EditText) cash.findViewById(R.id.et_1)).setText(PHONE);
		for (int i = 0; i < 12; i++) {
			assertEquals("提现申请已提交", submit(cash));
			// Some orders are settled to other states after the first and the eleventh submission.
			// The records then hold processing, paid and failed rows.
			if (i == 0 || i == 10) StubServer.settleOrders(uid, i == 0 ? 98 : 1);
		}
		click(main, R.id.linear_tixian);
		GetMoneyRecordActivity records = Phone.follow(GetMoneyRecordActivity.class);
		ListView lv = records.findViewById(R.id.lv);
		// The test waits for 11 entries and a laid-out row, then compares the colours of rows it
		// can actually see.
		Phone.waitFor("page 1", () -> lv.getAdapter().getCount() == 11 && lv.getChildCount() > 0);
		TextView state = lv.getChildAt(0).findViewById(R.id.tv_state);
		assertEquals("处理中", state.getText().toString());
		assertEquals(Color.BLACK, state.getCurrentTextColor());
		TextView paid = lv.getChildAt(1).findViewById(R.id.tv_state);
		assertEquals("已到账", paid.getText().toString());
		assertEquals(Color.GREEN, paid.getCurrentTextColor());
		assertTrue(Phone.texts(lv).contains("话费充值10元\n已到账\n" + PHONE));

		// Offline, the footer's page request fails. The footer then hides, but the list stays at
		// 11 entries.
		Phone.offline = true;
		View footer = toEnd(lv);
		Phone.waitFor("failed page", () -> footer.getVisibility() == View.INVISIBLE);
		Phone.offline = false;
		// Back online, a touch fetches page 2. A second touch during loading must not fetch or add
		// anything more.
		touchWhileLoading(lv);
		Phone.waitFor("page 2", () -> lv.getAdapter().getCount() == 13);
		// After the extra 300 ms, the count is still 13 and the footer is hidden, which shows the
		// second touch loaded no page.
		Phone.pass(300);
		assertEquals(13, lv.getAdapter().getCount());
		assertEquals(View.INVISIBLE, footer.getVisibility());
		toEnd(lv);
		// The last child is the footer, so the row above it holds the last order.
		TextView failed = lv.getChildAt(lv.getChildCount() - 2).findViewById(R.id.tv_state);
		assertEquals("提现失败", failed.getText().toString());
		assertEquals(Color.RED, failed.getCurrentTextColor());
	}

	@Test
	public void incomeDetailListsEachCategoryPageByPageAndGoesOnAfterAFailedPage() throws Exception {
		start(true);
		// Each of the 11 balance changes logs one adjustment entry; the last sets the balance to
		// 110.
		for (int i = 1; i <= 11; i++)
			StubServer.setUser(uid, "balance", "" + 10 * i);
		main.findViewById(R.id.tabbar_personal).performClick();
		Phone.waitFor("mine", () -> Phone.texts(main.getWindow().getDecorView()).contains("\n110.00\n余额(元)"));
		click(main, R.id.linear_income);
		GetPayMoneyDetailActivity detail = Phone.follow(GetPayMoneyDetailActivity.class);
		ListView lv = detail.findViewById(R.id.lv);
		Phone.waitFor("page 1", () -> lv.getAdapter().getCount() == 11);
		assertTrue(Phone.texts(lv).contains("余额调整\n系统\n"));
		assertTrue(Phone.texts(lv).contains("+10.00元"));

		RadioGroup rg = detail.findViewById(R.id.rg);
		// The withdrawal category has no entries. Its list then holds a single entry and shows the
		// empty note.
		rg.getChildAt(5).performClick(); // 提现: none
		Phone.waitFor("cash", () -> lv.getAdapter().getCount() == 1);
		assertTrue(detail.findViewById(R.id.tv_empty).isShown());
		// The other category holds the 11 adjustments again, so paging can be tested there.
		rg.getChildAt(4).performClick(); // 其他
		Phone.waitFor("other", () -> lv.getAdapter().getCount() == 11);

		Phone.offline = true;
		View footer = toEnd(lv);
		Phone.waitFor("failed page", () -> footer.getVisibility() == View.INVISIBLE);
		Phone.offline = false;
		// One touch after the failed page is enough to fetch the rest, which brings the count to
		// 12.
		tap(lv);
		Phone.waitFor("page 2", () -> lv.getAdapter().getCount() == 12);
		Phone.pass(300);
		// With every entry loaded, the footer stays hidden and the count does not grow.
		assertEquals(View.INVISIBLE, footer.getVisibility());
		assertEquals(12, lv.getAdapter().getCount());
	}

	/** The app started and logged in, past the novice gift, with phone and WeChat bound if asked. */
	void start(boolean bound) throws Exception {
		// main and uid must be set before any StubServer call or helper, so they are assigned
		// first.
		main = Phone.start();
		uid = CacheData.loginData.userId;
		Phone.pastNoviceGift();
		if (bound) {
			StubServer.setUser(uid, "phone", PHONE);
			StubServer.setUser(uid, "wechat", "微信用户");
		}
		// networkSwitch() is the last setup step; the tests run against the main screen as it then
		// stands.
		Phone.networkSwitch();
	}

	/** The balance tab shown afresh (by way of the mine tab); its pending-order line. */
	String money() {
		main.findViewById(R.id.tabbar_personal).performClick();
		// The 100 ms wait lets the mine tab finish its tap before the line is cleared.
		Phone.pass(100);
		// Clearing the old text makes the wait below pass only on the freshly fetched line, not on
		// a stale one.
		if (main.findViewById(R.id.tv_tixian) != null) ((TextView) main.findViewById(R.id.tv_tixian)).setText("");
		main.findViewById(R.id.tabbar_money).performClick();
		Phone.waitFor("balance tab", () -> !text(main, R.id.tv_tixian).isEmpty());
		return text(main, R.id.tv_tixian);
	}

	String submit(GetCashActivity cash) {
		// The toast count is taken before the tap, so the wait ends on the answer's own toast and
		// not on an earlier one.
		int n = ShadowToast.shownToastCount();
		click(cash, R.id.btn_get_cash);
		Phone.waitFor("answer", () -> ShadowToast.shownToastCount() > n);
		return toast();
	}

	/**
	 * Returns the four amount boxes' checked flags, in order, as a string such as "[false, true,
	 * false, false]".
	 */
	static String checked(Activity a) {
		boolean[] c = new boolean[4];
		int[] ids = { R.id.tv_money1, R.id.tv_money2, R.id.tv_money3, R.id.tv_money4 };
		for (int i = 0; i < 4; i++)
			c[i] = ((CheckBox) a.findViewById(ids[i])).isChecked();
		return java.util.Arrays.toString(c);
	}

	/** Scrolls the list to its end, where the footer comes into view; the footer's loading row. */
	static View toEnd(ListView lv) {
		// Selecting the last data row (count - 2) brings the footer below it into view.
		lv.setSelection(lv.getCount() - 2);
		// The wait ends once the footer, at position count - 1, is the last visible item.
		Phone.waitFor("end", () -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		return lv.findViewById(R.id.rl);
	}

	/** The user touches the list again (its first row): that lays it out, so the footer asks for the next page. */
	static void tap(ListView lv) {
		View row = lv.getChildAt(0);
		// The touch point is the middle of the first row in the list's own coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The down and up events are 50 ms apart at the same point, so the list takes them as a
		// tap.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Touches the list, and touches it again while the next page comes in, before the app's posted update runs. */
	static void touchWhileLoading(ListView lv) throws InterruptedException {
		int n = lv.getAdapter().getCount();
		tap(lv);
		// Polls for up to 100 × 10 ms, about 1 s, until the count changes, then taps again during
		// the update.
		for (int i = 0; i < 100 && lv.getAdapter().getCount() == n; i++)
			Thread.sleep(10);
		tap(lv);
	}
}
