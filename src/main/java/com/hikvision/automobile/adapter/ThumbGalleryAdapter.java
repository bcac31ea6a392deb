/*
 * Shows a strip of local image files with an empty spacer before them and another after them, so
 * the item count is the data size plus two and the data index is the adapter position minus one.
 * Each spacer's width is half of the screen width left over beside one thumbnail, so at either end
 * of the strip the first or last thumbnail can sit in the middle of the screen. onBindViewHolder
 * loads each file with Glide and reports taps with the adapter position.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.ScreenUtil;

import java.io.File;
import java.util.List;

public class ThumbGalleryAdapter extends RecyclerView.Adapter<ThumbGalleryAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_NORMAL = 2;

    private Context mContext;
    private List<String> mData;
    private LayoutInflater mInflater;

    private OnItemClickListener mOnItemClickListener;

    private int mHeaderWidth;
    private int mHeaderHeight;

    public ThumbGalleryAdapter(Context context, List<String> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        // Example: a 1080 px screen and a 200 px thumbnail give a 440 px spacer, and 440 + 200 +
        // 440 fills the screen exactly.
        mHeaderWidth = (ScreenUtil.getScreenWidth(mContext) - mContext.getResources()
            .getDimensionPixelSize(R.dimen.ae_thumb_gallery_width)) / 2;
        mHeaderHeight = mContext.getResources()
            .getDimensionPixelSize(R.dimen.ae_thumb_gallery_height);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }

        // With 3 files, position 0 is the header, 1 to 3 are files and 4 is the footer.
        if (position == mData.size() + 1) {
            return TYPE_FOOTER;
        }

        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return mData.size() + 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View headView = mInflater.inflate(R.layout.item_thumb_gallery_header_ae,
                parent, false);
            // The spacer size is set in code so that it follows the screen width rather than a
            // fixed layout value.
            headView.setLayoutParams(new LinearLayout.LayoutParams(mHeaderWidth, mHeaderHeight));
            return new ViewHolder(headView, TYPE_HEADER);
        }

        if (viewType == TYPE_FOOTER) {
            View footView = mInflater.inflate(R.layout.item_thumb_gallery_header_ae,
                parent, false);
            footView.setLayoutParams(new LinearLayout.LayoutParams(mHeaderWidth, mHeaderHeight));
            return new ViewHolder(footView, TYPE_FOOTER);
        }

        if (viewType == TYPE_NORMAL) {
            View view = mInflater.inflate(R.layout.item_thumb_gallery_ae, parent, false);
            return new ViewHolder(view, TYPE_NORMAL);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }

        if (getItemViewType(position) == TYPE_FOOTER) {
            return;
        }

        // Shifts by one for the header, so position 1 loads mData[0].
        String path = mData.get(position - 1);

        // Wrapped in a File, so entries are treated as local file paths.
        Glide.with(mContext)
            .load(new File(path))
            .placeholder(R.drawable.ae_img_default_image)
            .fallback(R.drawable.ae_img_default_image)
            .into(viewHolder.mImg);
        // Holders bound before setOnItemClickLitener get no click listener until they are bound
        // again; the reported position counts the header, so position 1 is the first file.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(viewHolder.itemView, position);
                }
            });
        }
    }

    public void setOnItemClickLitener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;

        /**
         * Header and footer holders leave mImg null; onBindViewHolder returns before using it for
         * those types.
         */
        ViewHolder(View itemView, int i) {
            super(itemView);
            if (i == TYPE_HEADER) {
                return;
            }

            if (i == TYPE_FOOTER) {
                return;
            }

            mImg = (ImageView) itemView.findViewById(R.id.iv_thumb_gallery);
        }
    }

    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
