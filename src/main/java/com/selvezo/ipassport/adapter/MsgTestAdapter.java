package com.selvezo.ipassport.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.json.JpushMessage;
import com.selvezo.ipassport.utils.DataUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lists test result messages using the passport row layout, and colours each title by its result.
 */
public class MsgTestAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;

	private List<JpushMessage> messageList;

	public MsgTestAdapter(Activity activity, List<JpushMessage> messageList) {
		this.activity = activity;
		this.messageList = messageList;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Replaces the list reference only. Call notifyDataSetChanged afterwards to redraw.
	 */
	public void setMessageList(List<JpushMessage> messageList) {
		this.messageList = messageList;
	}

	@Override
	public int getCount() {
		return messageList == null ? 0 : messageList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the message.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_passport_msg, parent, false);
			holder.title = convertView.findViewById(R.id.title);
			holder.content = convertView.findViewById(R.id.content);
			holder.time = convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JpushMessage msg = messageList.get(position);
		holder.title.setText(msg.getMessageTitle());
		holder.content.setText(msg.getMessageContent());
		// With no parsed date the time is blanked. Today's messages show HH:mm, and others show
		// yyyy-MM-dd HH:mm.
		Date date = DataUtils.toDate(msg.getCreationTime());
		if (date != null) {
			DateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat dfTime = new SimpleDateFormat("HH:mm");
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			if (DataUtils.IsToday(dfDate.format(date))) { // 当天
				holder.time.setText(dfTime.format(date));
			} else {
				holder.time.setText(df.format(date));
			}
		} else {
			holder.time.setText("");
		}

		// Only a title exactly equal to "合格" gets text_color_1; every other title is main_orange.
		// Both branches set a colour because recycled rows keep their last one. The title must be
		// non-null here.
		if (msg.getMessageTitle().equals("合格")) {
			holder.title.setTextColor(activity.getResources().getColor(R.color.text_color_1));
		} else {
			holder.title.setTextColor(activity.getResources().getColor(R.color.main_orange));
		}

		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
		private TextView content;
		private TextView time;
	}
}
