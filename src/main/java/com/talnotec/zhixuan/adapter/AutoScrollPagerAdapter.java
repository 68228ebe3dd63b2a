/*
 * Pager adapter for a looping banner. It reports a very large page count and maps each page onto
 * the banner list by modulo, so swiping keeps cycling through the same entries. Each page shows
 * the entry's image through the shared ImageLoader and, when tapped, opens WebViewActivity with
 * the entry's name and link. refreshData swaps the list and notifies the pager.
 */
package com.talnotec.zhixuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.comm.util.Global;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.maintemai.activity.WebViewActivity;
import com.talnotec.zhixuan.maintemai.model.LunboEntity;
import com.talnotec.zhixuan.utils.Utils;
import com.talnotec.zhixuan.views.RecyclingPagerAdapter;

import java.util.List;

/**
 * ViewPager 自动循环轮播效果
 */
public class AutoScrollPagerAdapter extends RecyclingPagerAdapter{
	private List<LunboEntity> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Context mContext;
	private int screen_width;

	  @Override  
    public int getCount() {  
        // The fixed count does not depend on the list size; it gives the pager room to keep
        // scrolling, and getView reduces each position by modulo.
        return 100000;  
    }  
	  
	  public void refreshData(List<LunboEntity> list) {
			this.list = list;
		    notifyDataSetChanged();
	  }
	  
	/**
	 * 初始化ViewPager
	 * 
	 * @param context
	 * @param list 数据源
	 * @param screen_width 屏幕宽度
	 */
	public AutoScrollPagerAdapter(Context context, List<LunboEntity> list,int screen_width) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		options = Global.getOptionsLunbo();
		mContext = context;
		this.screen_width = screen_width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		// Modulo wraps the position onto the list: with 3 entries, page 7 shows entry 1. An empty
		// list makes the size zero and this throws ArithmeticException, so the list must hold at
		// least one entry.
		final LunboEntity entity = list.get(position % list.size()) ;
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.auto_scroll_item, null);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(entity.advurl, holder.iv_img, options);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext , WebViewActivity.class) ;
				intent.putExtra("comeFrom", YeMianCome.LUNBO_H5.getValue());
				intent.putExtra("advname", entity.advname) ;
				intent.putExtra("url", entity.linkurl) ;
				Utils.toLeftAnim(mContext , intent ,false) ;
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_img;
	}

}
