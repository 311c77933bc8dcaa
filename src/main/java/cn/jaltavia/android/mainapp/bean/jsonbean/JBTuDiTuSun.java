/*
 * Plain data holder: a list of entries, each with avatar, nickname, total money, day number and
 * invite time.
 */
package cn.jaltavia.android.mainapp.bean.jsonbean;

import java.util.List;

/**
 * 徒弟徒孙
 */
public class JBTuDiTuSun {

	public List<JBTuDi> list;
	
	public class JBTuDi{
		public String avatar; //头像
		public String nickName; //昵称 	
		public float totalMoney; //总共为自己赚钱
		public int dayNum; //第几天
		public String inviteTime; //邀请时间
	}
	
}
