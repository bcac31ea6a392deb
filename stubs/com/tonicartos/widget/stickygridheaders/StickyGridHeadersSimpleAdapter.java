/*
 * Stand-in for com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter (the
 * stickygridheaders library; the project's own copy of the package is used in place of the
 * published 1.0.1 jar): a list adapter whose items are grouped by header id, neighbours with the
 * same id forming one group under one header view.
 */
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    /** The group of the item at this position. */
    long getHeaderId(int position);

    /** The header of the group that the item at this position opens. */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
