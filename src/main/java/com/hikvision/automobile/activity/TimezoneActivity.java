/*
 * Lists time zones read from an XML resource, lets the user tick one, and sends the choice to the
 * device through AmbaUtil. onCreate builds mDataMap from the XML, derives the row strings in
 * mData, binds them to TimezoneAdapter, subscribes to replies 113 and 114, and asks for the
 * current zone with request 113. Replies reach receiverMessage and are reposted to MyHandler. A
 * 113 reply ticks the device's current zone, and a 114 reply closes the screen. The commit button
 * sends the ticked row's gmt label and its list index, joined by a comma.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.ErrorInfo;
import com.hikvision.automobile.utils.HikLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public class TimezoneActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AmbaListener {
    private static final String TAG = TimezoneActivity.class.getSimpleName();
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage may touch views.
     */
    private final Handler myHandler = new MyHandler(this);
    /**
     * Row strings, one per entry of mDataMap and in the same order, so a list position indexes
     * both lists.
     */
    private ArrayList<String> mData = new ArrayList<>();
    private List<HashMap<String, Object>> mDataMap;

    private static final String XMLTAG_TIMEZONE = "timezone";

    private static final String KEY_ID = "id";
    private static final String KEY_DISPLAYNAME = "mAdapter";
    private static final String KEY_GMT = "gmt";
    private static final String KEY_OFFSET = "offset";

    /**
     * One hour in milliseconds, the unit TimeZone offsets use.
     */
    private static final int HOURS_1 = 60 * 60000;
    private TimezoneAdapter mAdapter;
    private ListView lvTimezone;
    private ErrorInfo mErrorInfo;

    /**
     * Each row becomes "displayName,gmt". Rows are appended without clearing mData first, so this
     * must run only once per activity.
     */
    private void getTimeZoneNameArrays() {
        mDataMap = constructTimeZoneList(this, false);
        for (int i = 0; i < mDataMap.size(); i++) {
            mData.add(mDataMap.get(i).get(KEY_DISPLAYNAME) + "," + mDataMap.get(i).get(KEY_GMT));
        }
    }

    public List<HashMap<String, Object>> constructTimeZoneList(Context context,
                                                               boolean useCustomLabels) {
        return getZones(context);
    }

    /**
     * Reads each timezone element by attribute position, not by name: the first attribute is the
     * id, the second is the gmt label, and the element text is the display name. Parse or read
     * errors are logged, and the rows collected so far are still returned.
     */
    private List<HashMap<String, Object>> getZones(Context context) {
        List<HashMap<String, Object>> myData = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        long date = calendar.getTimeInMillis();

        XmlResourceParser xrp = null;
        try {
            xrp = context.getResources().getXml(R.xml.ae_timezones);

            // Skips to the root element's start tag, then steps past it into its children.
            while (xrp.next() != XmlResourceParser.START_TAG)
                continue;
            xrp.next();
            // Loops until the parser stands on an end tag at this level, normally the root's
            // closing tag. Reaching the end of the document returns the rows read so far.
            while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                while (xrp.getEventType() != XmlResourceParser.START_TAG) {
                    if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
                        return myData;
                    }
                    xrp.next();
                }
                if (xrp.getName().equals(XMLTAG_TIMEZONE)) {
                    String id = xrp.getAttributeValue(0);
                    String gmt = xrp.getAttributeValue(1);
                    // nextText leaves the parser on the element's END_TAG, so the loop below exits
                    // at once for timezone elements. Any other element is skipped up to the first
                    // end tag the parser meets.
                    String displayName = xrp.nextText();
                    addItem(myData, id, displayName, gmt);
                }
                while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                    xrp.next();
                }
                // Steps past that end tag to the next sibling or to the root's end.
                xrp.next();
            }
        } catch (XmlPullParserException xppe) {
            Log.e("test", "Ill-formatted timezones.xml file");
        } catch (java.io.IOException ioe) {
            Log.e("test", "Unable to read timezones.xml file");
        } finally {
            if (xrp != null) {
                xrp.close();
            }
        }

        return myData;
    }

    /**
     * Builds the gmt label from the zone's real offset at date, daylight saving included. For
     * example, an offset of -19800000 ms gives p = 19800000, hours 5 and minutes 330 % 60 = 30, so
     * the label is "GMT-5:30". An offset of +32400000 gives "GMT+9:00". Hours are not zero-padded,
     * but minutes are padded to two digits.
     */
    private void addItem(List<HashMap<String, Object>> myData, String id, String displayName,
                         long date) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(KEY_ID, id);
        map.put(KEY_DISPLAYNAME, displayName);
        TimeZone tz = TimeZone.getTimeZone(id);
        int offset = tz.getOffset(date);
        int p = Math.abs(offset);
        StringBuilder name = new StringBuilder();
        name.append("GMT");

        if (offset < 0) {
            name.append('-');
        } else {
            name.append('+');
        }

        name.append(p / (HOURS_1));
        name.append(':');

        int min = p / 60000;
        min %= 60;

        if (min < 10) {
            name.append('0');
        }
        name.append(min);

        map.put(KEY_GMT, name.toString());
        map.put(KEY_OFFSET, offset);

        myData.add(map);
    }

    /**
     * Stores the gmt label from the XML as it is. No offset is computed, so rows built here have
     * no KEY_OFFSET entry.
     */
    private void addItem(List<HashMap<String, Object>> myData, String id, String displayName,
                         String gmt) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(KEY_ID, id);
        map.put(KEY_DISPLAYNAME, displayName);
        map.put(KEY_GMT, gmt);
        myData.add(map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone_ae);
        lvTimezone = (ListView) findViewById(R.id.lv_timezone);
        initTitleBar(getString(R.string.ae_timezone));
        getTimeZoneNameArrays();
        mAdapter = new TimezoneAdapter();
        lvTimezone.setAdapter(mAdapter);
        lvTimezone.setOnItemClickListener(this);
        // Subscribes before request 113 is sent, so a fast reply still reaches this listener.
        addSubscribeList();
        // 113: query the current time zone
        AmbaUtil.getInstance().sendRequest(113, null, null);
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = mAdapter.getChecked();
                // -1 means nothing is ticked yet. An index set from a 113 reply may lie outside
                // the list, so both cases send nothing.
                if (checked < 0 || checked >= mDataMap.size()) {
                    return;
                }
                String string = String.valueOf(mDataMap.get(checked).get(KEY_GMT));
                // The payload is "label,index", for example "GMT+8:00,25". handleMessage reads the
                // part after the first comma of a 113 reply back as the index.
                AmbaUtil.getInstance().sendRequestForTimezone(string + "," + checked);
            }
        });
        mErrorInfo = new ErrorInfo(this);
    }

    private void addSubscribeList() {
        List<Integer> subscribeList = new ArrayList<>();
        subscribeList.add(113);
        subscribeList.add(114);
        AmbaUtil.getInstance().registerAmbaListener(TAG, subscribeList, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the tick moves. Nothing is sent until the commit button is pressed.
        mAdapter.setChecked(position);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the mData rows with a check mark on the single position mChecked, where -1 means none.
     * getItem and getItemId return fixed values, so callers work with positions.
     */
    class TimezoneAdapter extends BaseAdapter {
        int mChecked = -1;

        Holder holder;

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setChecked(int pos) {
            mChecked = pos;
        }

        public int getChecked() {
            return mChecked;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new Holder is made on every call, but it is replaced by the tagged one when a row
            // view is recycled.
            holder = new Holder();
            if (convertView == null) {
                convertView = LayoutInflater.from(TimezoneActivity.this).inflate(
                        R.layout.item_params_list_ae, parent, false);
                holder.tvParam = (TextView) convertView.findViewById(R.id.tv_param);
                holder.ivChecked = (ImageView) convertView.findViewById(R.id.iv_checked);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tvParam.setText(mData.get(position));
            if (position == mChecked) {
                holder.ivChecked.setVisibility(View.VISIBLE);
            } else {
                holder.ivChecked.setVisibility(View.GONE);
            }
            return convertView;
        }

        class Holder {
            TextView tvParam;
            ImageView ivChecked;
        }
    }

    private static class MyHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep a finished activity in memory. Messages that
         * arrive after the activity has been collected are dropped.
         */
        private final WeakReference<TimezoneActivity> mActivity;

        MyHandler(TimezoneActivity activity) {
            mActivity = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            TimezoneActivity activity = mActivity.get();
            String data = msg.obj.toString();
            if (activity == null || "amba_send_failed".equalsIgnoreCase(data)) {
                return;
            }
            // A nonzero rval is mapped through ErrorInfo to a readable reason and shown as a
            // toast, and the per-message handling is skipped.
            if (AnalysicResult.getRval(data) != 0) {
                int errorPosition = activity.mErrorInfo.getErrorPosition(AnalysicResult.getRval(data));
                String errorReason = activity.mErrorInfo.getErrorReason(errorPosition);
                activity.showToastFailure(activity, errorReason);
                return;
            }
            switch (msg.what) {
                case 113:
                    String timeZone = JSON.parseObject(data).getString("time_zone");
                    try {
                        // Expects time_zone in the form "label,index". A null value, a missing
                        // second field or a non-numeric index throws, is only logged, and leaves
                        // the tick unchanged.
                        int index = Integer.parseInt(timeZone.split(",")[1]);
                        activity.mAdapter.setChecked(index);
                        activity.mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        HikLog.debugLog(TAG, e.getMessage());
                    }
                    break;
                case 114:
                    activity.showToastSuccess(activity, activity.getString(R.string.ae_setting_success));
                    // A successful set closes the screen.
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void receiverMessage(int msgId, String message) {
        // Reposted so the handling runs on the handler's main looper, whatever thread AmbaUtil
        // calls from.
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.obj = message;
        myHandler.sendMessage(msg);
    }

    /**
     * Orders maps by the value stored under mSortingKey. Null or non-Comparable values sort after
     * comparable ones and tie with each other. For example, the values 3, null, 1 sort as 1, 3,
     * null.
     */
    private class MyComparator implements Comparator<HashMap<?, ?>> {
        private String mSortingKey;

        MyComparator(String sortingKey) {
            this.mSortingKey = sortingKey;
        }

        @SuppressWarnings({"unchecked"})
        public int compare(HashMap<?, ?> arg0, HashMap<?, ?> arg1) {
            Object firstObject = arg0.get(mSortingKey);
            Object secondObject = arg1.get(mSortingKey);

            if (!isComparable(firstObject))
                return isComparable(secondObject) ? 1 : 0;
            else if (!isComparable(secondObject))
                return -1;

            return ((Comparable) firstObject).compareTo(secondObject);
        }

        private boolean isComparable(Object value) {
            return (value != null) && (value instanceof Comparable);
        }
    }

}
