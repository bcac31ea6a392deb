/*
 * Shows a row of thumbnails from path strings and marks one as current with a selection frame; the
 * type given at construction decides whether every cell shows a play icon. mPosition holds the
 * current index and mLastViewHolder the holder now showing the frame, so a tap can hide the old
 * frame and show the new one without rebinding the list. setCurrentItem hides the old frame and
 * changes mPosition, so the new frame shows when the new current cell is next bound.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.hikvision.automobile.R;

import java.util.List;

public class ThumbIndicatorAdapter extends RecyclerView.Adapter<ThumbIndicatorAdapter.ViewHolder> {
    /**
     * Values for the type argument: DATA_TYPE_VIDEO shows the play icon on every cell, and any
     * other value hides it.
     */
    public static final int DATA_TYPE_VIDEO = 0;
    public static final int DATA_TYPE_IAMGE = 1;

    private Context mContext;
    private List<String> mData;
    private LayoutInflater mInflater;

    /**
     * The holder that last showed the frame; since holders are recycled it may now display another
     * position, which is why each bind clears the frame first.
     */
    private ViewHolder mLastViewHolder;

    private int mPosition;
    private int mType;

    private OnItemClickListener mOnItemClickListener;

    public ThumbIndicatorAdapter(Context context, List<String> data, int type) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        mType = type;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_thumb_indicator_ae, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        String path = mData.get(position);

        if (mType == DATA_TYPE_VIDEO) {
            viewHolder.ivPlay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivPlay.setVisibility(View.GONE);
        }

        // The string is loaded as given, not wrapped in a File as ThumbGalleryAdapter does.
        Glide.with(mContext)
            .load(path)
            .placeholder(R.drawable.ae_img_default_image)
            .fallback(R.drawable.ae_img_default_image)
            .into(viewHolder.ivThumb);

        // Hidden first because a recycled holder may still show the frame from the position it
        // held before.
        viewHolder.rlSelectedFrame.setVisibility(View.GONE);
        if (mPosition == position) {
            mLastViewHolder = viewHolder;
            viewHolder.rlSelectedFrame.setVisibility(View.VISIBLE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the one tracked holder is cleared, so the frame moves without notifying the
                // adapter.
                if (mLastViewHolder != null) {
                    mLastViewHolder.rlSelectedFrame.setVisibility(View.GONE);
                }
                mLastViewHolder = viewHolder;
                viewHolder.rlSelectedFrame.setVisibility(View.VISIBLE);

                mPosition = position;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(viewHolder.itemView, position);
                }
            }
        });
    }

    /**
     * Triggers no rebind; cells already on screen show the new frame only when they are next
     * bound.
     */
    public void setCurrentItem(int position) {
        if (mLastViewHolder != null) {
            mLastViewHolder.rlSelectedFrame.setVisibility(View.GONE);
        }
        mPosition = position;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;
        ImageView ivPlay;
        RelativeLayout rlSelectedFrame;

        ViewHolder(View itemView) {
            super(itemView);
            ivThumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            ivPlay = (ImageView) itemView.findViewById(R.id.iv_play);
            rlSelectedFrame = (RelativeLayout) itemView.findViewById(R.id.rl_selected_frame);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
