/*
 * Builds a bottom-sheet dialog that lists the supplied items in a vertical RecyclerView and
 * reports each tapped row to a registered listener. Each constructor creates the Dialog and calls
 * initView at once, so the list data must be passed in at construction; the one- and two-argument
 * constructors pass null, which gives an empty list. Setters return the builder so calls can be
 * chained, and show() attaches the inflated view, shows the dialog, then sizes its window. The
 * adapter's index field holds the selection and highlights the last tapped row.
 */
package com.selvezo.ipassport.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.json.Education;
import com.selvezo.ipassport.utils.Px2DpUtil;

import java.util.List;

/*******************************************************************
 ** 底部弹出框之单选
 *******************************************************************/
public class DialogBuilderText<T> {

    /**
     * Created in every constructor, so it is non-null from then on; isShowing relies on this
     * without checking.
     */
    private Dialog mDialog = null;
    private Activity mActivity = null;
    private LayoutInflater mInflater = null;
    private View rootView;
    private List<T> data;
    private SelectAdapter adapter;

    /**
     * Read on every row tap rather than captured at bind time, so it can be set after
     * construction.
     */
    private OnItemClickListener onItemClickListener;



    public DialogBuilderText(final Activity mActivity) {
        this(mActivity, R.style.Bottom_Sheet_Dialog);
    }

    public DialogBuilderText(final Activity mActivity, final int currentDialogStyle) {
        this(mActivity, currentDialogStyle, null);
    }


    public DialogBuilderText(final Activity mActivity, final int currentDialogStyle,List<T> data) {
        this.mActivity = mActivity;
        mInflater = LayoutInflater.from(this.mActivity);
        mDialog = new Dialog(this.mActivity, currentDialogStyle);
        this.data = data;
        initView();
    }

    public DialogBuilderText(final Activity mActivity,List<T> data) {
        this.mActivity = mActivity;
        mInflater = LayoutInflater.from(this.mActivity);
        mDialog = new Dialog(this.mActivity, R.style.Bottom_Sheet_Dialog);
        this.data = data;
        initView();
    }


    /**
     * Runs once per builder; the adapter keeps the list it is given here, so later changes to the
     * data field are not seen.
     */
    private void initView() {
        rootView = mInflater.inflate(R.layout.item_select_text, null);
        // A click on the list view itself dismisses the dialog.
        rootView.findViewById(R.id.recyclerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.recyclerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(new SelectAdapter<>(data));

        // MeasureSpec value 0 means UNSPECIFIED, so the measured height is what the list wants
        // with no limit; that decides whether to cap it.
        recyclerView.measure(0,0);
        // Example: a list that wants 480dp exceeds 200dp, so it is fixed at 200dp and scrolls,
        // while one wanting 120dp wraps its content.
        if(recyclerView.getMeasuredHeight()> Px2DpUtil.dip2px(mActivity,200)){
            // The layout must place recyclerView directly inside a LinearLayout, or this cast
            // throws.
            LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) recyclerView.getLayoutParams(); //取控件recyclerView当前的布局参数
            linearParams.height = Px2DpUtil.dip2px(mActivity,200);// 控件的高强制设成200dp
            recyclerView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件recyclerView
        }else {
            LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) recyclerView.getLayoutParams(); //取控件recyclerView当前的布局参数
            linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;// 控件的高包裹内容
            recyclerView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件recyclerView
        }


    }

    class SelectAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Positions start at 0, so -100 matches no row and nothing is highlighted until the first
         * tap.
         */
        private int index = -100;
        private List<T> data;
        public SelectAdapter(List<T> data){
            this.data = data;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(mInflater.inflate(R.layout.item_select,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the tapped row, and notifyDataSetChanged rebinds every row so the
                    // old highlight is cleared and the new one drawn.
                    index = position;
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(position,data.get(position));
                    }
                    notifyDataSetChanged();

                }
            });

            // Strings are shown as they are, an Education shows its name or the 暂无 placeholder
            // when the name is empty, and other types set no text.
            if(data.get(position) instanceof String){
                viewHolder.text.setText((String)data.get(position));
            }else if(data.get(position) instanceof Education){
                viewHolder.text.setText(!TextUtils.isEmpty(((Education) data.get(position)).getName())?((Education) data.get(position)).getName():"暂无");
            }
            if(index == position){
                viewHolder.text.setBackgroundResource(R.drawable.item_dialog_select);
            }else {
                viewHolder.text.setBackgroundResource(R.drawable.item_dialog_unselect);
            }
        }

        @Override
        public int getItemCount() {
            // Null data yields zero rows rather than an exception.
            return data == null ? 0:data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            public View root;
            public TextView text;

            public ViewHolder(View itemView) {
                super(itemView);
                // Taps are caught on the user_img_header_layout view inside each row, not on the
                // row itself.
                root = itemView.findViewById(R.id.user_img_header_layout);
                text = itemView.findViewById(R.id.text);
            }
        }
    }


    /**
     * A null listener is ignored, leaving any earlier listener on the cancel view in place.
     */
    public DialogBuilderText setOnCancelClickListener(View.OnClickListener onClickLinstener) {
        if (onClickLinstener != null)
            rootView.findViewById(R.id.cancel).setOnClickListener(onClickLinstener);
        return this;
    }

    /**
     * As with cancel, null is ignored and the confirm view keeps its current listener.
     */
    public DialogBuilderText setOnConfirmClickListener(View.OnClickListener onClickLinstener) {
        if (onClickLinstener != null)
            rootView.findViewById(R.id.confirm).setOnClickListener(onClickLinstener);
        return this;
    }


    public DialogBuilderText setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        if (mDialog != null)
            mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public DialogBuilderText setCancelable(boolean isCancelable) {

        if (mDialog != null)
            mDialog.setCancelable(isCancelable);
        return this;
    }

    /**
     * <p style="color:red">
     * 显示对话框
     * </p>
     *
     * @param ratio   与屏幕宽度的比例
     * @param gravity 对话框位置
     */
    public void show(double ratio, int gravity) {

        // The content view is set before show() so the window exists when its attributes are
        // changed.
        try {
            if (rootView != null)
                mDialog.setContentView(rootView);
            mDialog.show();

            Window window = mDialog.getWindow();
            // With no window the dialog stays shown at its default size.
            if (window == null)
                return;
            final WindowManager.LayoutParams attributes = window.getAttributes();
            final int windowWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
            // The ratio scales the screen width; 0.8 on a 1080px screen gives 864px, and the int
            // cast drops any fraction.
            int dialogWidth = (int) (windowWidth * ratio);
            attributes.width = dialogWidth;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.gravity = gravity;
            window.setAttributes(attributes);
        } catch (final Exception e) {
            // Failures are printed rather than thrown, so callers get no signal that showing
            // failed.
            e.printStackTrace();
        }
    }

    /**
     * A null view is ignored and the current content stays.
     */
    public DialogBuilderText setContentView(View view) {
        if (mDialog != null && view != null)
            mDialog.setContentView(view);
        return this;
    }

    /**
     * Dismisses only a dialog that is showing, so repeated calls do nothing.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    /**
     * 对话框是否显示
     *
     * @return boolean
     */
    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * Items arrive as Object, so the receiver must cast to the element type it supplied.
     */
    public interface OnItemClickListener {
        void onItemClick(int position,Object data);
    }

    /**
     * Replaces any earlier listener; passing null stops tap reports, though rows still highlight.
     */
    public DialogBuilderText setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }
}
