package com.selvezo.ipassport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;
import com.selvezo.ipassport.json.IhzQuestionBank;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the options of one question and marks those whose key is in chooseList.
 */
public class QuestionAdapter extends BaseRecyclerAdapter<IhzQuestionBank> {

	private List<String> chooseList = new ArrayList<>();

	private boolean isMoreChoose;

	public QuestionAdapter(Context context, List<IhzQuestionBank> data) {
		super(context, data);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(getInflater().inflate(R.layout.item_question_normal, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		final ViewHolder holder = (ViewHolder) viewHolder;
		holder.title.setText(data.get(position).getExamOption().trim());
		// The key is the first character of the trimmed option, so "B. yes" gives "B". Options
		// must be non-empty after trimming.
		String key = data.get(position).getExamOption().trim().substring(0, 1);
		// chooseList may be null after setChooseList or notifyDataSetChanged, and that is treated
		// as nothing chosen.
		if (chooseList != null && chooseList.contains(key)) {
			holder.img.setImageResource(R.mipmap.btn_choosen);
		} else {
			holder.img.setImageResource(R.mipmap.btn_choose);
		}

		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(position, holder, getItem(position));
				}
			}
		});
	}

	/**
	 * Keeps the caller's list, so notifyItem later changes that same list.
	 */
	public void setChooseList(List<String> chooseList) {
		this.chooseList = chooseList;
	}

	public List<String> getChooseList() {
		return chooseList;
	}

	/**
	 * Only the checkbox type allows several choices. Radio, panduan and any other type are single
	 * choice.
	 */
	public QuestionAdapter setItemType(String type) {
		if (context.getString(R.string.radio).equals(type)) {
			isMoreChoose = false;
		} else if (context.getString(R.string.checkbox).equals(type)) {
			isMoreChoose = true;
		} else if (context.getString(R.string.panduan).equals(type)) {
			isMoreChoose = false;
		} else {
			isMoreChoose = false;
		}
		return this;
	}

	public boolean isMoreChoose() {
		return isMoreChoose;
	}

	/**
	 * Type and answers are set before the refresh so that the rebind uses them.
	 */
	public void notifyDataSetChanged(List<IhzQuestionBank> datas, String type, List<String> answerList) {
		this.setItemType(type);
		this.chooseList = answerList;
		super.notifyDataSetChanged(datas);
	}

	/**
	 * Multi-choice toggles the position's entry, while single choice replaces all entries with it.
	 * Entries are option keys, as onBindViewHolder reads them, so "B. yes" stores "B".
	 */
	public void notifyItem(int position) {
		if (chooseList == null) {
			chooseList = new ArrayList<>();
		}
		String key = data.get(position).getExamOption().trim().substring(0, 1);
		if (isMoreChoose) {
			if (chooseList.contains(key)) {
				// A String argument selects remove(Object), so this removes the matching entry,
				// not the element at an index.
				chooseList.remove(key);
			} else {
				chooseList.add(key);
			}
		} else {
			chooseList.clear();
			chooseList.add(key);
		}
		notifyDataSetChanged();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public View root;
		public TextView title;
		public ImageView img;
		public EditText editext;

		public ViewHolder(View itemView) {
			super(itemView);
			root = itemView.findViewById(R.id.root);
			title = itemView.findViewById(R.id.title);
			img = itemView.findViewById(R.id.img);
		}
	}
}
