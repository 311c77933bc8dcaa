/*
 * A dialog-style panel that inflates a one-button info layout and adds itself to the hosting
 * activity's root container. It shows optional text and up to two pictures from picList, sized
 * from the screen width and loaded asynchronously through ImageManager. Image results come back
 * through imageCallback, which puts each bitmap into the matching slot. The close button slides
 * the panel out, and show() makes it visible again.
 */
package cn.jaltavia.android.mainapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.cache.CacheData;

import com.brasarel.imageloader.ImageCallback;
import com.brasarel.imageloader.ImageManager;
import com.brasarel.imageloader.ImageOptions;
import com.brasarel.utils.BaseUtils;

import java.util.List;

public class ViewAppinfor extends RelativeLayout{
	private String appInfo;
	private List<String> picList;
	private TextView infoTv;
	
	private Button closeBtn;
	
	private ImageView pic1;
	private ImageView pic2;
	
	private LinearLayout picLL;
	
	private boolean flag;
	
	/**
	 * Routes each loaded bitmap by opt.arg1, where 1 fills pic1 and 2 fills pic2. init passes 1
	 * for the first URL and 2 for the second, and any other value is ignored. Progress and failure
	 * are not acted on, so a failed slot keeps whatever image the layout gives it.
	 */
	ImageCallback imageCallback=new ImageCallback() {
		@Override
		public void OnSuccess(ImageOptions opt,Bitmap img) {
			if(opt.arg1==1){
				pic1.setImageBitmap(img);
			}
			else if(opt.arg1==2){
				pic2.setImageBitmap(img);
			}
		}
		
		@Override
		public void OnProgress(ImageOptions opt,int progress) {
			//下载进度 可显示百分比
		}
		
		@Override
		public void OnFailed(ImageOptions opt,int errorCode) {
			//下载失败
		}
	};

	/**
	 * Must be given an activity whose layout contains R.id.relative_root_view, because the panel
	 * adds itself there. The layout is inflated directly into this RelativeLayout, so the
	 * findViewById calls in init search this panel's own children.
	 */
	public ViewAppinfor(ZKBaseActivity aty, String txt, List<String> picList) {
		super(aty);
		this.appInfo=txt;
		this.picList=picList;
		LayoutInflater inflater = (LayoutInflater) aty
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_onebtn_info, this);
		if (!flag) {
			flag = true;
			RelativeLayout rl = (RelativeLayout) aty.findViewById(R.id.relative_root_view);
			rl.addView(this);
		}
		
		RelativeLayout root=(RelativeLayout)this.findViewById(R.id.rl);
		// Returning true consumes every touch on the panel's root, so taps on it are not passed on
		// to views beneath.
		root.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		this.init();
	}
	
	private void init(){
		this.infoTv=(TextView)this.findViewById(R.id.dialog_content);
		this.picLL=(LinearLayout)this.findViewById(R.id.picList);
		this.pic1=(ImageView)this.findViewById(R.id.pic1);
		this.pic2=(ImageView)this.findViewById(R.id.pic2);
		this.closeBtn=(Button)this.findViewById(R.id.dialog_btn);
		// Empty or null text removes the text view entirely (GONE), so it takes no space in the
		// layout.
		if(TextUtils.isEmpty(this.appInfo)){
			this.infoTv.setVisibility(View.GONE);
		}
		else{
			this.infoTv.setText(this.appInfo);
		}
		// The available width is the screen width minus 120dp. Each picture is half of that wide
		// and five sixths of it tall, using integer math: with w = 720, each image is 360 wide and
		// 600 tall.
		int w=CacheData.screenWidth-BaseUtils.dip2px(this.getContext(), 120);
		
		if(this.picList==null || this.picList.size()<=0){
			this.picLL.setVisibility(View.GONE);
		}
		else{
			int size= this.picList.size();
			// Stays true only if no slot gets a URL, so a list holding nothing but empty strings
			// still hides the whole picture row.
			boolean hideAll=true;
			if(TextUtils.isEmpty(this.picList.get(0))){
				this.pic1.setVisibility(View.GONE);
			}
			else{
				ViewGroup.LayoutParams lp= this.pic1.getLayoutParams();
				lp.width=w/2;
				lp.height=w*5/6;
				this.pic1.setLayoutParams(lp);
				hideAll=false;
				ImageManager.getInstance().loadImage(new ImageOptions(this.picList.get(0), 1, 0, 0, 0), imageCallback);
			}
			
			// Only the first two entries are used, and a one-element list leaves pic2 as the
			// layout defines it.
			if(size>1){
				if(TextUtils.isEmpty(this.picList.get(1))){
					this.pic2.setVisibility(View.GONE);
				}
				else{
					ViewGroup.LayoutParams lp2= this.pic2.getLayoutParams();
					lp2.width=w/2;
					lp2.height=w*5/6;
					this.pic2.setLayoutParams(lp2);
					hideAll=false;
					ImageManager.getInstance().loadImage(new ImageOptions(this.picList.get(1), 2, 0, 0, 0), imageCallback);
				}
			}
			
			if(hideAll){
				this.picLL.setVisibility(View.GONE);
			}
		}
		
		this.closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewAppinfor.this.setMiss();
			}
		});
	}
	
	public void show() {
		this.setVisibility(View.VISIBLE);
	}
	/**
	 * Plays the slide-down animation and sets GONE only when it ends, so the panel stays on screen
	 * while it animates. It is hidden, not removed from its parent, so show() can reuse it.
	 */
	public void setMiss() {
		Animation ani = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.activity_down_out);
		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ViewAppinfor.this.setVisibility(View.GONE);
			}
		});

		this.startAnimation(ani);
	}
	
	public boolean isVisible(){
		return this.getVisibility()==View.VISIBLE;
	}

}
