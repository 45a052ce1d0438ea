package com.selvezo.ipassport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;

import java.io.File;
import java.util.List;

/**
 * The photos of a practical question: one tile per local image path, each with a delete mark,
 * followed by an "add" tile. The add tile is always last, so an empty list shows only it. Tapping
 * it goes to onClickListener with its position and a null item; tapping a delete mark goes to
 * the delete listener with that image's position and path. The adapter does not change the list
 * itself; the caller does and then calls notifyDataSetChanged(List).
 */
public class ImageAdapter extends BaseRecyclerAdapter<String> {

    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;

    private OnDeleteClickListener onDeleteClickListener;

    public ImageAdapter(Context context, List<String> dataList) {
        super(context, dataList);
    }

    /**
     * One more than the images, for the add tile.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < super.getItemCount() ? TYPE_IMAGE : TYPE_ADD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            return new AddViewHolder(getInflater().inflate(R.layout.item_image_add, parent, false));
        }
        return new ViewHolder(getInflater().inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof AddViewHolder) {
            final AddViewHolder holder = (AddViewHolder) viewHolder;
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(position, holder, null);
                    }
                }
            });
            return;
        }
        final ViewHolder holder = (ViewHolder) viewHolder;
        final String path = data.get(position);
        Glide.with(context).load(new File(path)).centerCrop().into(holder.img);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteClickListener != null) {
                    onDeleteClickListener.onDelete(position, path);
                }
            }
        });
    }

    public ImageAdapter setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
        return this;
    }

    public interface OnDeleteClickListener {
        void onDelete(int position, String path);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public View delete;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            delete = itemView.findViewById(R.id.delete);
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {
        public View root;

        public AddViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
        }
    }

}
