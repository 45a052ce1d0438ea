package com.selvezo.ipassport.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.activity.FeedBackMsgActivity;
import com.selvezo.ipassport.activity.PassportMsgActivity;
import com.selvezo.ipassport.activity.TestMsgActivity;
import com.selvezo.ipassport.json.JpushMessage;
import com.selvezo.ipassport.json.ResponseInfoMessage;
import com.selvezo.ipassport.utils.Constants;
import com.selvezo.ipassport.utils.DataUtils;
import com.selvezo.ipassport.utils.Prefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One summary row per message type: passport (type 0), feedback (type 1) and test (type 2). A tap
 * opens that type's activity with all of its messages.
 */
public class MsgTitleAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;

	private List<List<JpushMessage>> list;

	/**
	 * Splits messages by type and drops any other type. Groups are added in passport, feedback,
	 * test order and only when non-empty. So every group has at least one message, but a position
	 * does not map to a fixed type.
	 */
	public MsgTitleAdapter(Activity activity, List<JpushMessage> messageList) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		list = new ArrayList<>();

		List<JpushMessage> passportList = new ArrayList<>();
		List<JpushMessage> feedbackList = new ArrayList<>();
		List<JpushMessage> testList = new ArrayList<>();
		for (JpushMessage message : messageList) {
			if (message.getMessageType() == 0) {
				passportList.add(message);
			} else if (message.getMessageType() == 1) {
				feedbackList.add(message);
			} else if (message.getMessageType() == 2) {
				testList.add(message);
			}
		}
		if (passportList.size() > 0) {
			list.add(passportList);
		}
		if (feedbackList.size() > 0) {
			list.add(feedbackList);
		}
		if (testList.size() > 0) {
			list.add(testList);
		}
	}

	/**
	 * Rebuilds the groups the same way as the constructor. The caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setMessageList(List<JpushMessage> messageList) {
		this.list.clear();

		List<JpushMessage> passportList = new ArrayList<>();
		List<JpushMessage> feedbackList = new ArrayList<>();
		List<JpushMessage> testList = new ArrayList<>();
		for (JpushMessage message : messageList) {
			if (message.getMessageType() == 0) {
				passportList.add(message);
			} else if (message.getMessageType() == 1) {
				feedbackList.add(message);
			} else if (message.getMessageType() == 2) {
				testList.add(message);
			}
		}
		if (passportList.size() > 0) {
			list.add(passportList);
		}
		if (feedbackList.size() > 0) {
			list.add(feedbackList);
		}
		if (testList.size() > 0) {
			list.add(testList);
		}
	}

	@Override
	public int getCount() {
		// At most three rows, one per non-empty group.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_title_msg, parent, false);
			holder.layout = convertView.findViewById(R.id.layout);
			holder.img = convertView.findViewById(R.id.img);
			holder.title = convertView.findViewById(R.id.title);
			holder.content = convertView.findViewById(R.id.content);
			holder.time = convertView.findViewById(R.id.time);
			holder.number = convertView.findViewById(R.id.number);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final List<JpushMessage> messageList = list.get(position);
		// Never empty, because empty groups are not added. Its first message keeps input order and
		// supplies the row's title, content and time.
		JpushMessage msg = messageList.get(0);

		// The row's type is read from its first message, since positions shift when a group is
		// missing.
		if (msg.getMessageType() == 0) {
			// The listener is reset on every bind because a recycled row would otherwise open the
			// previous group. The whole group travels inside a ResponseInfoMessage under
			// "KEY_MSG".
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PassportMsgActivity.class);
					Bundle bundle = new Bundle();
					ResponseInfoMessage requestMsg = new ResponseInfoMessage(0);
					requestMsg.setData(messageList);
					bundle.putSerializable(Prefs.KEY_MSG, requestMsg);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
			// Unread means status 0. For example, a group of 5 with 2 at status 0 shows the badge
			// "2".
			int unReadNumber = 0;
			for (JpushMessage message : messageList) {
				if (message.getMessageStatus() == Constants.MessageReadStatus.STATUS_MSG_UNREAD) {
					unReadNumber ++;
				}
			}
			holder.img.setBackgroundResource(R.drawable.red_msg);
			holder.img.setText("护照");
			holder.title.setText(msg.getMessageTitle());
			holder.content.setText(msg.getMessageContent());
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

			// The badge is hidden when nothing is unread.
			if (unReadNumber > 0) {
				holder.number.setVisibility(View.VISIBLE);
				holder.number.setText(unReadNumber + "");
			} else {
				holder.number.setVisibility(View.GONE);
				holder.number.setText(unReadNumber + "");
			}
			
		} else if (msg.getMessageType() == 1) {
			// Same steps as the passport row, but it opens FeedBackMsgActivity and uses the blue
			// style.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, FeedBackMsgActivity.class);
					Bundle bundle = new Bundle();
					ResponseInfoMessage requestMsg = new ResponseInfoMessage(0);
					requestMsg.setData(messageList);
					bundle.putSerializable(Prefs.KEY_MSG, requestMsg);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
			int unReadNumber = 0;
			for (JpushMessage message : messageList) {
				if (message.getMessageStatus() == Constants.MessageReadStatus.STATUS_MSG_UNREAD) {
					unReadNumber ++;
				}
			}
			holder.img.setBackgroundResource(R.drawable.blue_msg);
			holder.img.setText("反馈");
			holder.title.setText(msg.getMessageTitle());
			holder.content.setText(msg.getMessageContent());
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

			if (unReadNumber > 0) {
				holder.number.setVisibility(View.VISIBLE);
				holder.number.setText(unReadNumber + "");
			} else {
				holder.number.setVisibility(View.GONE);
				holder.number.setText(unReadNumber + "");
			}
		} else if (msg.getMessageType() == 2) {
			// Same steps again, but it opens TestMsgActivity and uses the yellow style.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, TestMsgActivity.class);
					Bundle bundle = new Bundle();
					ResponseInfoMessage requestMsg = new ResponseInfoMessage(0);
					requestMsg.setData(messageList);
					bundle.putSerializable(Prefs.KEY_MSG, requestMsg);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
			int unReadNumber = 0;
			for (JpushMessage message : messageList) {
				if (message.getMessageStatus() == Constants.MessageReadStatus.STATUS_MSG_UNREAD) {
					unReadNumber ++;
				}
			}
			holder.img.setBackgroundResource(R.drawable.yellow_msg);
			holder.img.setText("成绩");
			holder.title.setText(msg.getMessageTitle());
			holder.content.setText(msg.getMessageContent());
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

			if (unReadNumber > 0) {
				holder.number.setVisibility(View.VISIBLE);
				holder.number.setText(unReadNumber + "");
			} else {
				holder.number.setVisibility(View.GONE);
				holder.number.setText(unReadNumber + "");
			}
		} else {
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PassportMsgActivity.class);
					Bundle bundle = new Bundle();
					ResponseInfoMessage requestMsg = new ResponseInfoMessage(0);
					requestMsg.setData(messageList);
					bundle.putSerializable(Prefs.KEY_MSG, requestMsg);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
			int unReadNumber = 0;
			for (JpushMessage message : messageList) {
				if (message.getMessageStatus() == Constants.MessageReadStatus.STATUS_MSG_UNREAD) {
					unReadNumber ++;
				}
			}
			holder.img.setBackgroundResource(R.drawable.red_msg);
			holder.img.setText("护照");
			holder.title.setText(msg.getMessageTitle());
			holder.content.setText(msg.getMessageContent());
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

			if (unReadNumber > 0) {
				holder.number.setVisibility(View.VISIBLE);
				holder.number.setText(unReadNumber + "");
			} else {
				holder.number.setVisibility(View.GONE);
				holder.number.setText(unReadNumber + "");
			}
		}

		// The divider is hidden only on the last row.
		if (position < getCount() - 1) {
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private static class ViewHolder {
		private RelativeLayout layout;
		private TextView img;
		private TextView title;
		private TextView content;
		private TextView time;
		private TextView number;
		private View line;
	}
}
