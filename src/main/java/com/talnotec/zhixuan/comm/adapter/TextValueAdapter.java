/*
 * Fills each row of a list widget with the text of the TextValueObj at that position, inflating
 * text_item rows and caching each row's TextView in a holder stored as the view's tag.
 */
package com.talnotec.zhixuan.comm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.model.TextValueObj;
import com.talnotec.zhixuan.system.TBaseAdapter;

import java.util.List;

public class TextValueAdapter extends TBaseAdapter<TextValueObj> {

	public TextValueAdapter(Context mContext, List<TextValueObj> list) {
		super(mContext, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextValueObj item = list.get(position);
		ViewHolder holder = null;
		// A row is inflated and given a holder only when no recycled view is passed in; a recycled
		// row reuses the holder from its tag, so findViewById runs once per row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.text_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.textName = (TextView) convertView.findViewById(R.id.text_name);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.textName.setText(item.text);
		return convertView;
	}

	class ViewHolder{
		TextView textName;
	}
}
