/*
 * Shows a pop-up of two remotely loaded images: a large one sized from 80% of the screen width,
 * and a 35dp one that closes the dialog when tapped. showDialog sizes the container from the given
 * width and height strings, starts both Universal Image Loader requests and shows the window
 * straight away, so each bitmap appears when its own load completes. A touch-down outside the
 * container's area also dismisses the dialog.
 */
package com.talnotec.zhixuan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.comm.util.Global;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

public class Double11Dialog extends Dialog implements android.view.View.OnClickListener {

	private Context mContext;
	private ImageView double11iv1,double11iv2;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private RelativeLayout rl_dialog_view;
	public Double11Dialog(Context context) {
		super(context, R.style.dialog_notitlebar);
		setContentView(R.layout.item_double11dialog);
		mContext = context;
		options = Global.getOptions();
		initView();
	}

	public Double11Dialog(Context context, AttributeSet attrs) {
		super(context);
	}

	public Double11Dialog(Context context, AttributeSet attrs, int defStyle) {
		super(context);
	}

	private void initView() {
		getWindow().setWindowAnimations(R.style.load_anim);
		rl_dialog_view = (RelativeLayout) findViewById(R.id.rl_dialog_view);
		double11iv1 = (ImageView) findViewById(R.id.double11iv1);
		double11iv2 = (ImageView) findViewById(R.id.double11iv2);
		double11iv2.setOnClickListener(this);
	}
	public void showDialog(int screen_width,String dialog_width,String dialog_height,String uri1,String uri2){
		// The aspect ratio is dialog_height / dialog_width. An empty height gives 0, an empty or
		// zero width counts as 1, and a non-numeric string throws NumberFormatException. For
		// example, screen_width 1080 with width "600" and height "800" gives a ratio of 1.333 and
		// an 864 x 1152 pixel target size below.
		rl_dialog_view.setLayoutParams(Utils.getParamR(rl_dialog_view, screen_width, 0.8, (TextUtils.isEmpty(dialog_height)? 0:Double.parseDouble(dialog_height))/(TextUtils.isEmpty(dialog_width)? 1:(Double.parseDouble(dialog_width)==0? 1:Double.parseDouble(dialog_width)))));
		double11iv1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		double11iv2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ImageSize mImageSize = new ImageSize((int)(screen_width*0.8), (int)(screen_width*0.8*(TextUtils.isEmpty(dialog_height)? 0:Double.parseDouble(dialog_height))/(TextUtils.isEmpty(dialog_width)? 1:(Double.parseDouble(dialog_width)==0? 1:Double.parseDouble(dialog_width)))));
        // The loads run asynchronously. Only onLoadingComplete is overridden, so a failed load
        // leaves its image view unchanged.
        ImageLoader.getInstance().loadImage(uri1, mImageSize, options, new SimpleImageLoadingListener() {  
         @Override  
         public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
          super.onLoadingComplete(imageUri, view, loadedImage);   
          double11iv1.setImageBitmap(loadedImage);  
         }  
        });
        // The close image is decoded for a 35 x 35 dp target.
        ImageSize mImageSize2 = new ImageSize(Utils.dip2px(mContext, 35), Utils.dip2px(mContext, 35));
        ImageLoader.getInstance().loadImage(uri2, mImageSize2, options, new SimpleImageLoadingListener() {  
            @Override  
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
             super.onLoadingComplete(imageUri, view, loadedImage);   
             double11iv2.setImageBitmap(loadedImage);  
            }  
           });
		try {
			show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Dismisses when the touch lies left of 40dp, right of 40dp plus the container width,
			// or outside a band of the container's height centred on the stored screen_height. For
			// example, screen_height 1920 and a container 1000 pixels tall give a band from y 460
			// to 1460.
			if(event.getX() <= Utils.dip2px(mContext, 40) || event.getX() > (rl_dialog_view.getWidth()+Utils.dip2px(mContext, 40)) || event.getY() < (Settings.getInt("screen_height", 0, true)- rl_dialog_view.getHeight())/2 || event.getY() > Settings.getInt("screen_height", 0, true)-(Settings.getInt("screen_height", 0, true)- rl_dialog_view.getHeight())/2){
				dismiss();
			}
		}
		// Every touch is consumed, whether or not it dismissed the dialog.
		return true;
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.double11iv2:
			dismiss();
			break;
		default:
			break;
		}
	}
}
