/*
 * Binds local media entries to grid rows that show date, time, a thumbnail and a selection
 * checkbox. The adapter is the click listener for every row and every checkbox, and onClick tells
 * them apart by view id before forwarding to the listener from setOnItemClickListener. The backing
 * list is shared with the caller; addItem and removeItem change it and send the matching
 * fine-grained notification.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hikvision.automobile.R;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.utils.FileUtil;

import java.util.List;

public class LocalFileAdapter extends RecyclerView.Adapter<LocalFileAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private Context mContext;
    /**
     * The same list object the caller passed in, so edits made by either side show up on the
     * other.
     */
    private List<GridItemModel> mData;
    //声明自定义的监听接口
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    /**
     * 定义接口
     */
    public interface OnRecyclerViewItemClickListener {
        /**
         * Receives only the row view, not its position.
         */
        void onItemClick(View view);

        /**
         * position is the holder's current adapter position at the moment of the click.
         */
        void onItemCheck(View view, int position);

        void onItemLongClick(View view);
    }

    public LocalFileAdapter(Context context, List<GridItemModel> data) {
        this.mContext = context;
        this.mData = data;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * 创建自定义的ViewHolder，同时设置条目的点击监听
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with parent but not attached, so RecyclerView's layout params apply. The
        // listeners are registered once per holder, not on every bind.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_local_file_ae, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GridItemModel model = mData.get(position);
        holder.tvTitle.setText(FileUtil.getFileDate(model.getPath()));
        holder.tvTime.setText(FileUtil.getFileTime(model.getPath()));

        // Type 3 shows the play button and loads the video thumbnail. Type 2 hides the button and
        // loads the thumbnail file if it exists, otherwise the full image at getPath. Any other
        // type leaves the play button and thumbnail as they were bound for this holder's previous
        // item.
        if (model.getFileType() == 3) {
            holder.ibPlay.setVisibility(View.VISIBLE);

            //使用Glide加载图片
            Glide.with(mContext)
                    .load(model.getThumbPath())
                    .placeholder(R.drawable.ae_img_default_video)
                    .fallback(R.drawable.ae_img_default_video)
                    .into(holder.ivThumb);
        } else if (model.getFileType() == 2) {
            holder.ibPlay.setVisibility(View.GONE);

            //条目图片展现
            if (FileUtil.fileExists(model.getThumbPath())) {
                Glide.with(mContext)
                        .load(model.getThumbPath())
                        .placeholder(R.drawable.ae_img_default_image)
                        .fallback(R.drawable.ae_img_default_image)
                        .into(holder.ivThumb);
            } else {
                Glide.with(mContext)
                        .load(model.getPath())
                        .placeholder(R.drawable.ae_img_default_image)
                        .fallback(R.drawable.ae_img_default_image)
                        .into(holder.ivThumb);
            }
        }

        // The checkbox is reset from the model on every bind, so a recycled row never keeps the
        // check of the item it showed before.
        holder.cbLocal.setChecked(model.isSelected());
        holder.cbLocal.setOnClickListener(this);
        // The holder is stored on the checkbox; onClick reports its current adapter position,
        // which stays correct after addItem or removeItem.
        holder.cbLocal.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * 添加一个数据
     *
     * @param item
     * @param position
     */
    public void addItem(GridItemModel item, int position) {
        // position may equal the current size, which appends. notifyItemInserted shifts the later
        // rows without rebinding the whole list.
        mData.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * 移除一个数据
     *
     * @param position
     */
    public void removeItem(int position) {
        // Removal shifts every later item down by one; the notification lets RecyclerView animate
        // and renumber them.
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onClick(View view) {
        // One listener serves both the checkbox and the row; the checkbox carries its holder in
        // its tag, set in onBindViewHolder.
        if (view.getId() == R.id.cb_local) {
            int position = ((ViewHolder) view.getTag()).getAdapterPosition();
            // NO_POSITION comes back while a row is being removed or before layout catches up; in
            // that case the click is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // A listener must be set through setOnItemClickListener before any click, since it is
            // called without a null check.
            mOnItemClickListener.onItemCheck(view, position);
        } else {
            mOnItemClickListener.onItemClick(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed, so it is not reported as handled.
        return false;
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row's views are looked up once per inflated row, so binding does not repeat
         * findViewById.
         */
        private CheckBox cbLocal;
        private ImageView ivThumb;
        private ImageButton ibPlay;
        private TextView tvTitle;
        private TextView tvTime;

        ViewHolder(View view) {
            super(view);

            cbLocal = (CheckBox) view.findViewById(R.id.cb_local);
            ivThumb = (ImageView) view.findViewById(R.id.iv_thumb);
            ibPlay = (ImageButton) view.findViewById(R.id.ib_play);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
