/*
 * Crops an image for a calling activity. It loads the image at the resdata URI into a Crop_Canvas,
 * and the rotate button turns the selected area. The confirm button writes the selection as a JPEG
 * to the output URI and returns that URI with RESULT_OK. Both a failed save and the Back key end
 * the activity with RESULT_CANCELED through back().
 */
package cn.jaltavia.android.mainapp.ui.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.cache.CacheData;
import cn.jaltavia.android.mainapp.utils.ZKUtils;

import java.io.IOException;
import java.io.OutputStream;

public class ImgCutActivity extends Activity {


	Crop_Canvas _myCanvas;
	Button btn,btnRotate;
	int _outputX,_outputY;
	Uri _resdata;
	Uri _output;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_image_cut);
		
		_myCanvas = (Crop_Canvas) findViewById(R.id.myCanvas);
		
		btn = (Button) findViewById(R.id.cutEnsure);
		btnRotate = (Button) findViewById(R.id.cutRotate);
		
		//初始化数据
		Intent intent = getIntent();
		// outputX and outputY are passed to the canvas as the crop size; resdata is the source
		// image and output is where the JPEG is written.
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			this._outputX = bundle.getInt("outputX");
			this._outputY = bundle.getInt("outputY");
			this._resdata = (Uri) bundle.getParcelable("resdata");
			this._output = (Uri) bundle.getParcelable("output");
			//GetBitmap, set Bitmap
			Bitmap bmp1 = ZKUtils.getBitmapByUri(_resdata, CacheData.screenWidth);
			// If the image cannot be loaded, the canvas gets no bitmap, but both buttons are still
			// wired below.
			if(bmp1 != null){
				Bitmap bmp2 = ZKUtils.getResizedBitmap(bmp1, CacheData.screenWidth);
				this._myCanvas.setBitmap(bmp2,_outputX,_outputY);
			}
		}
		
		btn.setOnClickListener(onBtn);
		btnRotate.setOnClickListener(onBtn);
	}
	
	private View.OnClickListener onBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cutEnsure:	//完成
				OutputStream imgOS = null;
				try {
					// The canvas selection goes through getResizedBitmap with a bound of 200
					// before it is saved at JPEG quality 100.
					Bitmap bmp2 = ZKUtils.getResizedBitmap(_myCanvas.getSubsetBitmap(), 200L);
					
					ContentResolver cr = getContentResolver(); 
					imgOS = cr.openOutputStream(_output);
					bmp2.compress(Bitmap.CompressFormat.JPEG, 100, imgOS);
					imgOS.flush(); 
					imgOS.close();	
					
					bmp2.recycle();		
					
					// The result intent carries the output URI so the caller can read the saved
					// image from it.
					Intent intent = new Intent();
					intent.setData(_output);
					setResult(RESULT_OK, intent);	
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					if(imgOS != null){
						try {
							imgOS.flush();
							imgOS.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}							
					}
					back();
				}
				break;
			case R.id.cutRotate:	//旋转选中区域
				_myCanvas.rotateBitmap();
				break;
			}
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the activity always finishes through back() with an explicit
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * This is also the exit path when saving fails.
	 */
	public void back(){	//结束裁剪，并通知父Activity
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	
}
