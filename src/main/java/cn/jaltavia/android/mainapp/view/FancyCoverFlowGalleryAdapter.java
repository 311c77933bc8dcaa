/*
 * Supplies an endlessly repeating cover-flow gallery whose items are poster images with a QR code
 * and a small app icon drawn on top. getCoverFlowItem maps any position onto the image list and
 * loads the poster and QR bitmaps through AsyncImageLoader. Once both are available, it stacks
 * them with composeQrcode and then composeQrcodelogo. Each finished bitmap is cached per image
 * index and handed to ShouTuFragment through getBitmaps, which the constructor registers.
 * showDialog and saveImg write a given bitmap as a PNG into the camera folder.
 */
package cn.jaltavia.android.mainapp.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jaltavia.android.mainapp.R;
import cn.jaltavia.android.mainapp.base.ZKBaseActivity;
import cn.jaltavia.android.mainapp.bean.jsonbean.JBInvitation;
import cn.jaltavia.android.mainapp.pictask.AsyncImageLoader;
import cn.jaltavia.android.mainapp.ui.ShouTuFragment;
import cn.jaltavia.android.mainapp.utils.SLogUtil;

import com.brasarel.utils.BaseUtils;
import com.brasarel.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FancyCoverFlowGalleryAdapter extends FancyCoverFlowAdapter implements ShouTuFragment.SaveimageListener{
	private Context context;
	private AsyncImageLoader imageLoader;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;
	JBInvitation.JBQrcodeInfo jbQrcodeInfo;
	private int size = 1;
	/**
	 * Composed bitmaps keyed by image index (0 to size-1), filled by getCoverFlowItem and exposed
	 * by getBitmaps.
	 */
	private Map<Integer, Bitmap> imagesBitmap = null;
	private List<String> imagesUrl = null;
	Bitmap bitmap;
	private int itemHeight;
	private int itemWidth;

	// 从Resources中读取
	public FancyCoverFlowGalleryAdapter(Context context, JBInvitation.JBQrcodeInfo jbQrcodeInfo) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float density = dm.density;
		int width = dm.widthPixels;
		this.context = context;
		itemHeight = 160;
		// Each item is a third of the screen width, e.g. a 1080 px screen gives 360 px items; the
		// height comes from MATCH_PARENT instead.
		itemWidth = width / 3;
		imagesUrl = jbQrcodeInfo.bPic;
		size = imagesUrl.size();

		imagesBitmap = new HashMap<Integer, Bitmap>(size);

		imageLoader = new AsyncImageLoader(context);
		this.jbQrcodeInfo=jbQrcodeInfo;
		// Registers this adapter with ShouTuFragment so that getBitmaps can hand over the composed
		// images.
		ShouTuFragment.setSaveimageListener(this);
	}

	public int getCount() {
		// Reports an effectively unlimited count so the gallery can keep scrolling;
		// getCoverFlowItem folds each position back into the real list.
		return Integer.MAX_VALUE;
	}
	
	public int getImageLength() {
		return imagesUrl.size();
		 
	}
	public Integer getItem(int i) {
		return 0;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
		ImageView imageView = null;
		// 默认图
		Bitmap defaultbmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_bg);

		if (imagesUrl.size() >= 1) {
			if (reuseableView != null) {
				imageView = (ImageView) reuseableView;
			} else {
				imageView = new ImageView(viewGroup.getContext());
				imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)));
			}
			// Wraps the virtual position onto the list, e.g. with 3 URLs position 7 shows image 1.
			final int position = i % size;

			String imgUrl = imagesUrl.get(position);
			imageView.setTag(imgUrl);

			// Resetting to the default first keeps a recycled view from showing another item's
			// composite when a step below returns early.
			imageView.setImageBitmap(defaultbmp);
			if (TextUtils.isEmpty(imgUrl)) {
				return imageView;
			}
			// A null poster, a missing QR URL or a null QR bitmap each return with the default
			// image still shown.
			bitmap = imageLoader.loadImage(imageView, imgUrl);
			if(bitmap==null){
				return imageView;
			}
			//二维码
					ImageView qrcodeView = new ImageView(viewGroup.getContext());
					Bitmap qrcodeBitmap;
					if(jbQrcodeInfo.qrcode!=null){
						qrcodeView.setTag(jbQrcodeInfo.qrcode);
						qrcodeBitmap = imageLoader.loadImage(qrcodeView, jbQrcodeInfo.qrcode);
					}else{
						return imageView;
					}
					if(qrcodeBitmap==null){
						return imageView;
					}
			Bitmap completeBitmap = composeQrcode(bitmap, qrcodeBitmap);
			if(completeBitmap==null){
				return imageView;
			}
			Bitmap logoBitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			//带logo二维码
			Bitmap lastbitmap = composeQrcodelogo(completeBitmap, logoBitmap, qrcodeBitmap);
			if(lastbitmap==null){
				return imageView;
			}
			
			imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)));
			imageView.setImageBitmap(lastbitmap);
			// Only the first composite for an index is cached; later redraws of that index don't
			// replace it.
			if(!imagesBitmap.containsKey(position)){
				imagesBitmap.put(position, lastbitmap);}
			reuseableView = imageView;
		}
		// With an empty list, reuseableView is returned unchanged, or an empty view when there is none.
		return reuseableView != null ? reuseableView : new ImageView(viewGroup.getContext());
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		this.onItemLongClickListener = listener;
	}

	
	  /**
		 * 图片合成
		 * 
		 * @param firstBitmap
		 * @param secondBitmap
		 * @return
		 */
		private Bitmap composeQrcode(Bitmap firstBitmap, Bitmap secondBitmap) {

			// 第一幅图
			int width = firstBitmap.getWidth();
			int height = firstBitmap.getHeight();
			// Copies the poster onto a same-sized bitmap, then draws the QR code horizontally
			// centred with its top 100 px down, e.g. a 600 px poster and a 200 px code give x =
			// 200.
			Bitmap bitmap = Bitmap.createBitmap(width, height, firstBitmap.getConfig());
			Canvas canvas = new Canvas(bitmap);
			// 绘制第一幅图
			canvas.drawBitmap(firstBitmap, new Matrix(), null);
			
			// 绘制第二幅图
			canvas.drawBitmap(secondBitmap, width/2 - secondBitmap.getWidth() / 2, 100, null);
			

			return bitmap;
		}
		
		// 合成带logo二维码
		private Bitmap composeQrcodelogo(Bitmap firstBitmap, Bitmap secondBitmap, Bitmap erweima) {

			int width = firstBitmap.getWidth();
			int height = firstBitmap.getHeight();
			Bitmap bitmap = Bitmap.createBitmap(width, height, firstBitmap.getConfig());
			Canvas canvas = new Canvas(bitmap);
			//绘制第一幅图
			canvas.drawBitmap(firstBitmap, new Matrix(), null);
			//绘制第二幅图

			Bitmap zoombitmap=zoomImg(secondBitmap, 30, 30);
			// Scales the icon to 30x30 and centres it on the QR code, e.g. a 600 px poster and a
			// 200 px code give x = 285, y = 100 + 100 - 15 = 185; erweima is used only for its
			// height.
			canvas.drawBitmap(zoombitmap, width/2 - zoombitmap.getWidth() / 2, 100+erweima.getHeight()/2-zoombitmap.getHeight()/2, null);
			 
			return bitmap;
		}
		/* 图片的缩放方法
		 * 
		 * @param bm：源图片资源 
		 * 
		 * @param newWidth:缩放后宽度 
		 * 
		 * @param newHeight:缩放后高度 
		 */
		public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
		// 获得图片的宽高 
		int width = bm.getWidth(); 
		int height = bm.getHeight(); 
		// 计算缩放比例 
		float scaleWidth = ((float) newWidth) / width; 
		float scaleHeight = ((float) newHeight) / height; 
		// 取得想要缩放的matrix参数 
		Matrix matrix = new Matrix(); 
		// Width and height scale independently, so the aspect ratio is not kept, e.g. a 144x96
		// icon scaled to 30x30 uses factors of about 0.21 and 0.31.
		matrix.postScale(scaleWidth, scaleHeight); 
		// 得到新的图片 
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true); 
		}
		
		/**
		 * 显示Dialog
		 * @param url
		 * @param bitmap
		 */
		public void showDialog(String url, Bitmap bitmap) {
			// context must be a ZKBaseActivity, or this cast throws.
			final DialogManager dm = new DialogManager((ZKBaseActivity) context);
			// Only the left button saves; back and the right button just close the dialog.
			dm.initDialog(11, new DialogInterface() {
				@Override
				public void back() {
					super.back();
					dm.cancelDialog();
				}

				@Override
				public void clickLeftBtn() {
					super.clickLeftBtn();
					dm.cancelDialog();
					saveImg(bitmap, url);
				}

				@Override
				public void clickRightBtn() {
					super.clickRightBtn();
					dm.cancelDialog();
				}
			});
			dm.typeSaveWebPicTip();
			dm.showDialog();
		}
		
		private void saveImg(Bitmap img, String url) {

			// Nothing is saved unless the URL contains "http". The file name is the text after the
			// last slash, so saving the same URL twice overwrites the same file.
			if (url.contains("http")) {
				String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

				if (!BaseUtils.hasSdcard()) {
					ToastUtil.getInstance().showToast("请插入Sdcard，再进行保存", Toast.LENGTH_LONG);
					return;
				}

				String filePath = isDcimCameraExist() + "hongbxs_" + fileName;

				try {
					OutputStream os = new FileOutputStream(filePath);
					// The quality argument has no effect for the lossless PNG format.
					img.compress(Bitmap.CompressFormat.PNG, 100, os);
					os.close();
					// The scan broadcast lets gallery apps list the new file.
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
					savePicSuccess();
					
				} catch (Exception e) {

					e.printStackTrace();
					SLogUtil.e_test("saveImg error!");
					savePicFail();
				}
			}
		}

		public static String isDcimCameraExist() {
			File sdDir = Environment.getExternalStorageDirectory();
			File file = new File(sdDir.toString() + "/DCIM/Camera/");
			String path = sdDir.toString() + "/DCIM/Camera/";

			// Creates the folder on first use; the path, with its trailing slash, is returned
			// whether or not mkdirs succeeds.
			if (!file.exists()) {
				file.mkdirs();
			}
			return path;
		}
		
		private void savePicFail() {
			ToastUtil.getInstance().showToast("保存图片失败，请稍后重试", Toast.LENGTH_SHORT);
		}

		private void savePicSuccess() {
			ToastUtil.getInstance().showToast("保存图片成功", Toast.LENGTH_SHORT);
		}

		@Override
		public Map<Integer, Bitmap> getBitmaps() {
			// Returns the live map, so the caller also sees composites added after this call.
			return imagesBitmap;
		}

}
