/*
 * Draws one review row per option of a single question, each with an icon for correct, wrongly
 * chosen or unmarked. The question type, which carries the right-answer string, and the user's
 * answer must both be set before any row binds, since onBindViewHolder reads both without null
 * checks. They can be set through setItemType and setAnswerInfo, or through
 * notifyDataSetChanged(answer, type). Each row takes its option key from the first character of
 * the option text and tests it by substring against the right answer and against the
 * comma-separated chosen options.
 */
package com.selvezo.ipassport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;
import com.selvezo.ipassport.json.IhzQuestionAnswer;
import com.selvezo.ipassport.json.IhzQuestionBank;
import com.selvezo.ipassport.json.IhzQuestionType;

import java.util.List;

public class QuestionReviewAdapter extends BaseRecyclerAdapter<IhzQuestionBank> {

    /**
     * True only for the checkbox exam type; it keeps its previous value when the type string
     * matches none of the three resource strings.
     */
    private boolean isMoreChoose;
    private IhzQuestionType ihzQuestionType;
    private IhzQuestionAnswer ihzQuestionAnswer;

    public QuestionReviewAdapter(Context context, List<IhzQuestionBank> dataList) {
        super(context, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.item_question_normal, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.title.setText(data.get(position).getExamOption());
        // The key is the option text's first character, so "B. text" gives "B"; empty option text
        // makes substring throw.
        String optionKey = data.get(position).getExamOption().substring(0, 1);

        String[] chosenOptions = null;

        // A null or empty stored option leaves chosenOptions null, and isRight then returns false,
        // so an unanswered question takes the wrong-answer branch.
        if (!TextUtils.isEmpty(ihzQuestionAnswer.getOption())) {
            chosenOptions = ihzQuestionAnswer.getOption().split(",");
        }


        // Judged over the whole answer on every bind, so every row of the question gets the same
        // outcome.
        boolean isRight = isRight(ihzQuestionType.getRightAnswer(), chosenOptions);

        // Correct answer: options found in the right-answer string show btn_right, all others
        // btn_choose.
        if (isRight) {
            if (!TextUtils.isEmpty(ihzQuestionType.getRightAnswer()) && ihzQuestionType.getRightAnswer().contains(optionKey)) {
                holder.img.setImageResource(R.mipmap.btn_right);
            } else {
                holder.img.setImageResource(R.mipmap.btn_choose);
            }

        } else {
            // Wrong answer: any option in the right-answer string shows btn_right whether chosen
            // or not, a chosen option outside it shows btn_wrong, and the rest show btn_choose.
            if (!TextUtils.isEmpty(ihzQuestionType.getRightAnswer()) && ihzQuestionType.getRightAnswer().contains(optionKey)) {
                if (!TextUtils.isEmpty(ihzQuestionAnswer.getOption()) && ihzQuestionAnswer.getOption().contains(optionKey)) {
                    holder.img.setImageResource(R.mipmap.btn_right);
                } else {
                    holder.img.setImageResource(R.mipmap.btn_right);
                }
            } else if (!TextUtils.isEmpty(ihzQuestionAnswer.getOption()) && ihzQuestionAnswer.getOption().contains(optionKey)) {
                holder.img.setImageResource(R.mipmap.btn_wrong);
            } else {
                holder.img.setImageResource(R.mipmap.btn_choose);
            }
        }
    }

    /**
     * Returns true when both inputs are non-null and every chosen piece is a substring of
     * rightAnswer. With rightAnswer "AC", pieces {"A","C"} give true and {"A","B"} stop at "B"
     * with false. {"A"} alone also gives true, and an empty array returns true because the loop
     * never runs.
     */
    private boolean isRight(String rightAnswer, String[] answer) {
        boolean isRight = false;
        if (answer != null && rightAnswer != null) {
            for (int i = 0; i < answer.length; i++) {
                isRight = rightAnswer.contains(answer[i]);
                if (!isRight) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * Stores the type and derives isMoreChoose from its exam type string, then returns this so it
     * can be chained with setAnswerInfo.
     */
    public QuestionReviewAdapter setItemType(IhzQuestionType ihzQuestionType) {
        this.ihzQuestionType = ihzQuestionType;
        if (context.getString(R.string.radio).equals(ihzQuestionType.getExamType())) {
            isMoreChoose = false;
        } else if (context.getString(R.string.checkbox).equals(ihzQuestionType.getExamType())) {
            isMoreChoose = true;
        } else if (context.getString(R.string.panduan).equals(ihzQuestionType.getExamType())) {
            isMoreChoose = false;
        }
        return this;
    }

    public QuestionReviewAdapter setAnswerInfo(IhzQuestionAnswer data) {
        this.ihzQuestionAnswer = data;
        return this;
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

    public boolean isMoreChoose() {
        return isMoreChoose;
    }

    /**
     * Sets the type and the answer before passing the list to the base class, so rows bound
     * afterwards read the new values. The new list comes from the answer's own question type, not
     * from the ihzQuestionType argument.
     */
    public void notifyDataSetChanged(IhzQuestionAnswer ihzQuestionAnswer, IhzQuestionType ihzQuestionType) {
        setItemType(ihzQuestionType);
        this.ihzQuestionAnswer = ihzQuestionAnswer;
        super.notifyDataSetChanged(ihzQuestionAnswer.getQuestionType().getQuestionBank());
    }
}
