/*
 * Message list adapter with single selection. Each row shows the time, the content and a title
 * chosen from the message type, plus a checkbox that is visible only while
 * MessageActivity.visibelCheck is set. Selection lives in the static isCheck array, which is
 * indexed by position and supplied through refreshData. firstListener stores a value which, when
 * it is 1, forces the first row checked. Tapping an unchecked box clears every entry and checks
 * only that one.
 */
package com.talnotec.zhixuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.main.activity.MessageActivity;
import com.talnotec.zhixuan.model.MessageBean;
import com.talnotec.zhixuan.system.TBaseAdapter;
import com.talnotec.zhixuan.utils.Utils;

import java.util.List;

/**
 * 消息适配器
 *
 */
public class MyMessageAdapter extends TBaseAdapter<MessageBean> implements MessageActivity.FirstSingleCallBack{

	ViewHolder holder;
	/**
	 * Static, so the array is shared by all instances. It needs at least list.size() entries, or
	 * getView and the click handler index past its end.
	 */
	public static boolean[] isCheck;
	
	public MyMessageAdapter(Context mContext, List<MessageBean> list) {
		super(mContext, list);
	}
	
	public void refreshData(List<MessageBean> list,boolean[] isCheck) {
		this.list = list;
		this.isCheck = isCheck;
		this.notifyDataSetChanged();
	}

	private int isFirst_adapter;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, null);
			holder.tv_time_message = (TextView) convertView.findViewById(R.id.tv_time_message);
			holder.tv_body_message = (TextView) convertView.findViewById(R.id.tv_body_message);
			holder.tv_title_message = (TextView) convertView.findViewById(R.id.tv_title_message);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_item_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_time_message.setText(Utils.getSimpleDate03(list.get(position).getCreateTime()));
		holder.tv_body_message.setText(list.get(position).getContent());
		// Any type other than "0", including null, gets the activity title.
		if("0".equals(list.get(position).getmType())){//0:系统消息；1：活动消息
			holder.tv_title_message.setText("系统消息");
		}else{
			holder.tv_title_message.setText("活动消息");
		}
		
		//设置编辑状态下，checkBox显示
		if(MessageActivity.visibelCheck){
			holder.checkBox.setVisibility(View.VISIBLE);
		}else{
			holder.checkBox.setVisibility(View.GONE);
		}

		if(isFirst_adapter==1){//如果是第一次，让第一个checkBox为勾选状态
			isCheck[0] = true;
		}
		
		//点击item选中
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping an already-checked box changes nothing. The increment moves
				// isFirst_adapter off 1, so getView stops forcing row 0 checked after the first
				// selection.
				if(isCheck[position]!=true){//如果没被选中的就+1
					isFirst_adapter++;
					boolean checked = !isCheck[position];
					// 先全部取消选中，再只选中当前项
					for (int i = 0; i < list.size(); i++) {
						isCheck[i] = false;
					}
					isCheck[position] = checked;
				}
				notifyDataSetChanged();
			}
		});
		holder.checkBox.setChecked(isCheck[position]);
		return convertView;
	}

	@Override
	public void firstListener(int isFirst) {
		isFirst_adapter = isFirst;
	}

	class ViewHolder {
		TextView tv_title_message;
		TextView tv_body_message;
		TextView tv_time_message;
		CheckBox checkBox;
	}

}
