package com.selvezo.ipassport.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.json.JpushMessage;
import com.selvezo.ipassport.utils.DataUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lists feedback messages. Each row shows the title, the message content as advice, the reply and
 * the creation time.
 */
public class MsgFeedBackAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;

	private List<JpushMessage> messageList;

	public MsgFeedBackAdapter(Activity activity, List<JpushMessage> messageList) {
		this.activity = activity;
		this.messageList = messageList;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Only swaps the list reference. The caller must call notifyDataSetChanged for the list to
	 * redraw.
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
		// Returns the position itself, not the message, so callers must look messages up in the
		// list by position.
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
			convertView = inflater.inflate(R.layout.item_feedback_msg, parent, false);
			holder.title = convertView.findViewById(R.id.title);
			holder.content = convertView.findViewById(R.id.content);
			holder.time = convertView.findViewById(R.id.time);
			holder.adviceLayout = convertView.findViewById(R.id.advice_layout);
			holder.advice = convertView.findViewById(R.id.advice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JpushMessage msg = messageList.get(position);
		holder.title.setText(msg.getMessageTitle());
		// Rows are recycled, so the hidden advice block is also cleared; otherwise an earlier
		// row's advice could show again.
		if (TextUtils.isEmpty(msg.getMessageContent()) == true) {
			holder.adviceLayout.setVisibility(View.GONE);
			holder.advice.setText("");
		} else {
			holder.adviceLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(msg.getAdviceType()) == true) {
				holder.advice.setText(msg.getMessageContent());
			} else {
				// When an advice type is present, it goes on its own line above the content.
				holder.advice.setText(msg.getAdviceType() + "\n" + msg.getMessageContent());
			}
		}

		// A creation time that yields no date leaves the time blank instead of keeping the
		// recycled row's text.
		Date date = DataUtils.toDate(msg.getCreationTime());
		if (date != null) {
			DateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat dfTime = new SimpleDateFormat("HH:mm");
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// IsToday receives the date as yyyy-MM-dd text. Today's messages show only HH:mm, and
			// older ones show yyyy-MM-dd HH:mm.
			if (DataUtils.IsToday(dfDate.format(date))) { // 当天
				holder.time.setText(dfTime.format(date));
			} else {
				holder.time.setText(df.format(date));
			}
		} else {
			holder.time.setText("");
		}
		// The content view holds the reply and is hidden and cleared when there is none.
		if (TextUtils.isEmpty(msg.getReplyAdvice()) == true) {
			holder.content.setVisibility(View.GONE);
			holder.content.setText("");
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(msg.getReplyAdvice());
		}

		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
		private TextView content;
		private TextView time;
		private LinearLayout adviceLayout;
		private TextView advice;
	}
}
