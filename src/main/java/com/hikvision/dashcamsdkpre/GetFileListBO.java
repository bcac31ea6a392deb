/*
 * One page of a file listing: the total file count plus a list of FileInfoBO entries. resolve
 * reads the count, then builds one FileInfoBO per object in the fileList array and hands its
 * parsing to FileInfoBO.resolve. The Parcel methods write the count and then the typed list, and
 * read them back in the same order.
 */
package com.hikvision.dashcamsdkpre;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 返回文件列表
 * 
 */
public class GetFileListBO extends BaseBO implements Parcelable
{
    private List<FileInfoBO> mFileList = new ArrayList<FileInfoBO>();
    private int mTotalFileNumber;

    public GetFileListBO()
    {
    }

    /**
     * @return 返回 totalFileNumber
     */
    public int getTotalFileNumber()
    {
        return mTotalFileNumber;
    }

    /**
     * @return 返回 fileList
     */
    public List<FileInfoBO> getFileList()
    {
        return mFileList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        mTotalFileNumber = in.readInt();
        // createTypedArrayList replaces the list with a new one built through FileInfoBO.CREATOR,
        // so entries from before are dropped.
        mFileList = in.createTypedArrayList(FileInfoBO.CREATOR);
    }

    @Override
    public void resolve(JSONObject jsonObject)
    {
        JSONObject paramsObject = resolveParamObject(jsonObject);
        if (null == paramsObject)
        {
            return;
        }
        // optInt yields 0 when totalFileNum is missing or not numeric.
        this.mTotalFileNumber = paramsObject.optInt("totalFileNum");

        JSONArray fileListArray = paramsObject.optJSONArray("fileList");
        // A missing or empty array returns early and keeps the existing list (initially empty),
        // while the total count has already been updated.
        if (null == fileListArray || fileListArray.length() <= 0)
        {
            return;
        }
        // A fresh list replaces the old one, so calling resolve again does not accumulate entries.
        this.mFileList = new ArrayList<FileInfoBO>();
        for (int i = 0; i < fileListArray.length(); i++)
        {
            JSONObject jsonObj = fileListArray.optJSONObject(i);
            // Non-object entries are skipped, so the list can end up shorter than the array.
            if (null == jsonObj)
            {
                continue;
            }
            FileInfoBO fileInfo = new FileInfoBO();
            fileInfo.resolve(jsonObj);
            this.mFileList.add(fileInfo);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mTotalFileNumber);
        // The typed list follows the int; readers must take the count before the list.
        dest.writeTypedList(mFileList);
    }
    
    protected GetFileListBO(Parcel in)
    {
        super(in);
        this.mTotalFileNumber = in.readInt();
        this.mFileList = in.createTypedArrayList(FileInfoBO.CREATOR);
    }
    
    public static final Parcelable.Creator<GetFileListBO> CREATOR = new GetFileListBOCreator();
    
}
