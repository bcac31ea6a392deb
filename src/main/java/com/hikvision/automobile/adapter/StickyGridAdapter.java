/*
 * Backs a sticky-header grid of media items built from one GridItemModel list: getView draws each
 * cell and wires its tap, while getHeaderView and getHeaderId group cells by each item's section.
 * The constructor builds three structures from the list, each in list order: the per-position
 * selection map, the videoPaths list and the imagePaths list that are handed to the viewer
 * activities. Nothing in this class rebuilds them on its own, so when the list changes, callers
 * need to run initIsSelected, initVideoPaths and initImagePaths again before redrawing. Edit mode,
 * switched by setIsEditMode, turns a cell tap into a checkbox toggle, and each change is reported
 * to the AlbumFragment as a count of selected cells.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.activity.ImageViewActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.fragment.AlbumFragment;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.StringUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickyGridAdapter extends BaseAdapter implements
    StickyGridHeadersSimpleAdapter {
    private final String TAG = StickyGridAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Backing data, held by reference; grid positions, selection map keys and header sections all
     * index into it.
     */
    private List<GridItemModel> list;
    private AlbumFragment mFragment;
    private LayoutInflater mInflater;
    /** 用于存储GridView中的选中信息 */
    private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    /**
     * When true, cells show their checkbox and a tap toggles it instead of opening a viewer; it is
     * changed only through setIsEditMode, which also redraws.
     */
    private boolean isEditMode;

    /** 视频文件路径列表 */
    private ArrayList<String> videoPaths = new ArrayList<>();
    /**
     * Image entries only, in list order; local images keep their raw path and remote ones become
     * HTTP URLs, so indices here need not match list positions.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Fills the selection map and both path lists right away, so getView can read them from its
     * first call.
     */
    public StickyGridAdapter(Context context, List<GridItemModel> list,
        AlbumFragment fragment) {
        this.mContext = context;
        this.mFragment = fragment;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        initIsSelected();
        initVideoPaths();
        initImagePaths();
    }

    /**
     * Resets every position to unselected, giving keys 0 to size-1; both the checkbox restore in
     * getView and the count loop in the checkbox listener read keys in that range.
     */
    public void initIsSelected() {
        isSelected.clear();
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, false);
        }
    }

    /**
     * Converts every item's path with AmbaUtil.getHTTPUrl whatever its type, so the list has
     * exactly one entry per item; it is passed whole to HikPlayActivity as mediaPaths.
     */
    public void initVideoPaths() {
        videoPaths.clear();
        for (int i = 0; i < list.size(); i++) {
            if (Config.IS_BYD) {
                videoPaths.add(
                    AmbaUtil.getHTTPUrl((list.get(i).getPath())));
            } else {
                videoPaths.add(AmbaUtil.getHTTPUrl((list.get(i).getPath())));
            }

        }
    }

    /**
     * Keeps an item with fileType 2 and no remote type under its raw path, or an item whose remote
     * type matches AmbaUtil's image type (ignoring case) as an HTTP URL; all other items are
     * skipped. For example, items [video, local image, remote image] give two entries.
     */
    public void initImagePaths() {
        imagePaths.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFileType() == 2 && StringUtil
                .isEmpty(list.get(i).getRemoteType())) {
                imagePaths.add(list.get(i).getPath());
            } else if (!StringUtil.isEmpty(
                AmbaUtil.getInstance().getImgType()) && AmbaUtil.getInstance().getImgType()
                .equalsIgnoreCase(list.get(i).getRemoteType())) {
                imagePaths.add(AmbaUtil.getHTTPUrl((list.get(i).getPath())));
            }

        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the recycled cell's ViewHolder, then picks a branch on Config.IS_BYD: when it is set,
     * fileType decides how the cell looks and what a tap opens; otherwise the item's remoteType is
     * compared with AmbaUtil's event, normal and image types. Each matching branch sets the play
     * icon, the downloaded badge, the thumbnail and a new click listener, replacing what the
     * recycled view held.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater
                .inflate(R.layout.grid_item_ae, parent, false);
            holder.mImageView =
                (ImageView) convertView.findViewById(R.id.grid_item);
            // Applied only when a cell is first inflated; on reuse the image is changed only by
            // the Glide calls below.
            holder.mImageView.setImageDrawable(
                ContextCompat.getDrawable(mContext, R.drawable.ae_img_default_image));
            holder.imgPlay = convertView.findViewById(R.id.btn_play);
            holder.cbChosen = convertView.findViewById(R.id.cb_chosen);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvStatus = convertView.findViewById(R.id.tv_status);
            holder.ivDownloaded = convertView.findViewById(R.id.iv_downloaded);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Returns the view unchanged for a position past the end of the list, for example when the
        // list shrank before the grid redrew.
        if (position >= list.size()) {
            return convertView;
        }
        // Kept final so the click listeners created below capture the path of the item this cell
        // was last bound to.
        final String path = list.get(position).getPath();
        // The name from FileUtil.getFileNameWithType is joined to Config.FILE_DOWNLOAD_PATH below
        // to test for a local copy; each sub-view is also tagged with a prefix such as img_ or cb_
        // plus this name.
        String fileNameWithoutType = FileUtil.getFileNameWithType(path);
        String remoteType = list.get(position).getRemoteType();
        int fileType = list.get(position).getFileType();
        // thumbPath goes to Glide unchanged in the Config.IS_BYD branch and through
        // AmbaUtil.getHTTPUrl in the remote-type branches.
        String thumbPath = list.get(position).getThumbPath();
        // 设置播放按钮信息
        holder.imgPlay.setTag("img_" + (FileUtil.getFileNameWithType(path)));
        // 设置checkbox信息
        holder.cbChosen.setTag("cb_" + (FileUtil.getFileNameWithType(path)));
        // 设置状态信息
        holder.tvStatus.setTag("status_" + (FileUtil.getFileNameWithType(path)));
        // 设置下载标记信息
        holder.ivDownloaded.setTag("img_downloaded_" + (FileUtil.getFileNameWithType(path)));
        // With Config.IS_BYD, fileType 3 is drawn as video with a play icon and opens
        // HikPlayActivity, and fileType 2 as an image that opens ImageViewActivity; any other
        // fileType gets neither a thumbnail load nor a new listener.
        if (Config.IS_BYD) {
            if (3 == fileType) {
                holder.imgPlay.setVisibility(View.VISIBLE);
                holder.imgPlay.setImageResource(R.drawable.ae_public_icon_play);
                // The downloaded badge shows only when a file with the same name already exists
                // under Config.FILE_DOWNLOAD_PATH.
                if (FileUtil.fileExists(Config.FILE_DOWNLOAD_PATH + fileNameWithoutType)) {
                    holder.ivDownloaded.setVisibility(View.VISIBLE);
                } else {
                    holder.ivDownloaded.setVisibility(View.GONE);
                }
                // Glide shows the placeholder while loading and the fallback when thumbPath is
                // null.
                Glide.with(mContext).load(thumbPath)
                    .placeholder(R.drawable.ae_preview_image_vcr)
                    .fallback(R.drawable.ae_preview_image_vcr).into(holder.mImageView);
                // In edit mode a tap flips the checkbox and asks the fragment to refresh its
                // select-all state; otherwise the player starts at path, with videoPaths as the
                // list.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEditMode) {
                            // setChecked triggers the checkbox listener set further down, so
                            // isSelected and the selected count are updated there.
                            holder.cbChosen.setChecked(!holder.cbChosen.isChecked());
                            mFragment.updateSelectAllStatus();
                        } else {
                            Intent intent = new Intent(mContext, HikPlayActivity.class);
                            intent.putExtra("mediaPath", path);
                            intent.putStringArrayListExtra("mediaPaths", videoPaths);
                            mContext.startActivity(intent);
                        }

                    }
                });
            } else if (2 == fileType) {
                Glide.with(mContext).load(thumbPath)
                    .placeholder(R.drawable.ae_preview_image_vcr)
                    .fallback(R.drawable.ae_preview_image_vcr).into(holder.mImageView);
                holder.imgPlay.setVisibility(View.GONE);
                if (FileUtil.fileExists(Config.FILE_DOWNLOAD_PATH + fileNameWithoutType)) {
                    holder.ivDownloaded.setVisibility(View.VISIBLE);
                } else {
                    holder.ivDownloaded.setVisibility(View.GONE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEditMode) {
                            holder.cbChosen.setChecked(!holder.cbChosen.isChecked());
                            mFragment.updateSelectAllStatus();
                        } else {
                            Intent intent = new Intent(mContext, ImageViewActivity.class);
                            intent.putExtra("mediaPath", path);
                            intent.putStringArrayListExtra("mediaPaths",
                                imagePaths);
                            mContext.startActivity(intent);
                        }

                    }
                });
            }
        } else {
            // Without Config.IS_BYD, remoteType is tested against the event, normal and image
            // types in that order, and both the thumbnail path and the media path are converted
            // with AmbaUtil.getHTTPUrl before use.
            if (!StringUtil.isEmpty(remoteType)
                && remoteType.equals(AmbaUtil.getInstance().getEventType())) {
                // event文件
                holder.imgPlay.setVisibility(View.VISIBLE);
                holder.imgPlay.setImageResource(R.drawable.ae_public_icon_play);
                if (FileUtil.fileExists(Config.FILE_DOWNLOAD_PATH + fileNameWithoutType)) {
                    holder.ivDownloaded.setVisibility(View.VISIBLE);
                } else {
                    holder.ivDownloaded.setVisibility(View.GONE);
                }

                // path1 is the thumbnail URL given to Glide; path2 is the media URL sent as
                // mediaPath.
                final String path1 = AmbaUtil.getHTTPUrl(thumbPath);
                final String path2 = AmbaUtil.getHTTPUrl((path));

                Glide.with(mContext).load(path1)
                    .placeholder(R.drawable.ae_preview_image_vcr)
                    .fallback(R.drawable.ae_preview_image_vcr).into(holder.mImageView);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEditMode) {
                            holder.cbChosen.setChecked(!holder.cbChosen.isChecked());
                            mFragment.updateSelectAllStatus();
                        } else {
                            Intent intent = new Intent(mContext, HikPlayActivity.class);
                            intent.putExtra("mediaPath", path2);
                            intent.putStringArrayListExtra("mediaPaths", videoPaths);
                            HikLog.debugLog(TAG, "device:" + path2);
                            mContext.startActivity(intent);
                        }

                    }
                });
            } else if (!StringUtil.isEmpty(remoteType) && remoteType
                .equals(AmbaUtil.getInstance().getNormalType())) {
                // 普通文件
                holder.imgPlay.setVisibility(View.VISIBLE);
                holder.imgPlay.setImageResource(R.drawable.ae_public_icon_play);
                if (FileUtil.fileExists(Config.FILE_DOWNLOAD_PATH + fileNameWithoutType)) {
                    holder.ivDownloaded.setVisibility(View.VISIBLE);
                } else {
                    holder.ivDownloaded.setVisibility(View.GONE);
                }
                // Same handling as event files: play icon, HikPlayActivity and the videoPaths
                // list.
                final String path1 = AmbaUtil.getHTTPUrl(thumbPath);
                final String path2 = AmbaUtil.getHTTPUrl((path));
                Glide.with(mContext).load(path1)
                    .placeholder(R.drawable.ae_preview_image_vcr)
                    .fallback(R.drawable.ae_preview_image_vcr).into(holder.mImageView);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEditMode) {
                            holder.cbChosen.setChecked(!holder.cbChosen.isChecked());
                            mFragment.updateSelectAllStatus();
                        } else {
                            Intent intent = new Intent(mContext, HikPlayActivity.class);
                            intent.putExtra("mediaPath", path2);
                            intent.putStringArrayListExtra("mediaPaths", videoPaths);
                            HikLog.debugLog(TAG, "device:" + path2);
                            mContext.startActivity(intent);
                        }

                    }
                });
            } else if (!StringUtil.isEmpty(remoteType)
                && remoteType.equals(AmbaUtil.getInstance().getImgType())) {
                // Image files hide the play icon and open ImageViewActivity with imagePaths as the
                // list.
                final String path1 = AmbaUtil.getHTTPUrl(thumbPath);
                final String path2 = AmbaUtil.getHTTPUrl((path));
                HikLog.debugLog(TAG, "img:" + path2);
                Glide.with(mContext).load(path1)
                    .placeholder(R.drawable.ae_preview_image_vcr)
                    .fallback(R.drawable.ae_preview_image_vcr).into(holder.mImageView);
                holder.imgPlay.setVisibility(View.GONE);
                if (FileUtil.fileExists(Config.FILE_DOWNLOAD_PATH + fileNameWithoutType)) {
                    holder.ivDownloaded.setVisibility(View.VISIBLE);
                } else {
                    holder.ivDownloaded.setVisibility(View.GONE);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEditMode) {
                            holder.cbChosen.setChecked(!holder.cbChosen.isChecked());
                            mFragment.updateSelectAllStatus();
                        } else {
                            Intent intent = new Intent(mContext, ImageViewActivity.class);
                            intent.putExtra("mediaPath", path2);
                            intent.putStringArrayListExtra("mediaPaths",
                                imagePaths);
                            mContext.startActivity(intent);
                        }

                    }
                });
            } else {// remoteType错误的情况
                // An item whose remoteType matches none of the three types is logged; its cell
                // shows the default image and drops the click listener the recycled view had.
                HikLog.errorLog(TAG, path);
                Glide.with(mContext).load((String) null)
                    .placeholder(R.drawable.ae_img_default_image)
                    .fallback(R.drawable.ae_img_default_image).into(holder.mImageView);
                convertView.setOnClickListener(null);
            }
        }

        // The caption is FileUtil.getFileTime of the path, not the file name.
        holder.tvName.setText(FileUtil.getFileTime(path));
        holder.cbChosen.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind before the setChecked call below, so restoring a
        // recycled cell's state writes to this position and not the one the view showed before.
        holder.cbChosen
            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Stores the new state, then counts the true values for keys 0 to size-1 and
                    // reports the total; for example, with positions 1 and 4 checked the fragment
                    // gets updateEditNumber(2).
                    isSelected.put(position, isChecked);
                    int number = 0;
                    for (int i = 0; i < isSelected.size(); i++) {
                        if (isSelected.get(i)) {
                            number++;
                        }
                    }
                    if (mFragment != null) {
                        mFragment.updateEditNumber(number);
                    }
                }
            });
        // Restores this position's stored state; when the map is empty the checkbox keeps the
        // state of the recycled view.
        if (isSelected.size() > 0) {
            holder.cbChosen.setChecked(isSelected.get(position));
        }
        return convertView;
    }

    /**
     * The header text is the item's time formatted by FileUtil.parseTimeToYMD with the
     * ae_date_format_en pattern; when the time is 0 the text is left as the recycled header had
     * it.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(
                R.layout.grid_header_ae, parent, false);
            holder.mTextView =
                (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        if (list.size() > 0 && list.get(position).getTime() != 0) {
            holder.mTextView.setText(FileUtil.parseTimeToYMD(list.get(position).getTime(),
                mContext.getString(R.string.ae_date_format_en)));
        }
        if (list.size() > 0) {
            list.get(position).getSection();
            for (int i = 0; i < list.size(); i++) {
                list.get(i).getSection();
            }
        }
        return convertView;
    }

    /**
     * Neighbouring items that share this section id are grouped under one header, so the list
     * needs to be ordered by section.
     */
    @Override
    public long getHeaderId(int position) {
        return list.get(position).getSection();
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller show up on the next redraw.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * notifyDataSetChanged rebinds every cell, so checkbox visibility and tap behaviour follow the
     * new mode.
     */
    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        this.notifyDataSetChanged();
    }

    /**
     * Views looked up once per inflated cell and stored in its tag.
     */
    private static class ViewHolder {
        ImageView mImageView;
        ImageView imgPlay;
        CheckBox cbChosen;
        TextView tvName;
        TextView tvStatus;
        ImageView ivDownloaded;
    }

    private static class HeaderViewHolder {
        TextView mTextView;
    }
}
