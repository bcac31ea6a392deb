package com.hikvision.automobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.model.OptionsModel;

import java.util.List;

/**
 * The options of one setting, each row its name with a tick when it is the chosen one. The list is
 * held by reference: the caller changes the statuses and calls notifyDataSetChanged.
 */
public class ParamListAdapter extends BaseAdapter {
    private Context mContext;
    private List<OptionsModel> mData;

    public ParamListAdapter(Context context, List<OptionsModel> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_params_list_ae, parent, false);
        }
        OptionsModel option = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_param)).setText(option.getOptionName());
        ((ImageView) convertView.findViewById(R.id.iv_checked)).setVisibility(option.isStatus() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
