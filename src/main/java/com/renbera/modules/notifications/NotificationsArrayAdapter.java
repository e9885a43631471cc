package com.renbera.modules.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbera.general.AppSupport;
import com.renbera.general.Log;
import com.renbera.general.R;
import com.renbera.general.api.Notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * NotificationsArrayAdapter class
 * Overrides the ArrayAdapter structure to display a list of notifications
 */
public class NotificationsArrayAdapter extends ArrayAdapter<Notification>{

    /** ArrayList of notifications **/
    private ArrayList<Notification> items;

    /** Activity context **/
    private Context con;

    /**
     * NotificationsArrayAdapter constructor
     *
     * @param context context passed in by activity
     * @param textViewResourceId layout resource to use
     * @param items list of notifications
     */
    public NotificationsArrayAdapter(Context context, int textViewResourceId, ArrayList<Notification> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.con = context;
    }

    /**
     * Formats the time given from UTC to local time
     *
     * @param time time from notifications
     * @return Formatted String
     */
    private String formatTime(String time) {
        // Delivery times are read as UTC. If parsing fails, cal keeps the current time, so the row
        // shows "now".
        SimpleDateFormat dateFormatter=new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormatter.parse(time));
        } catch (ParseException e) {
            Log.d("FWAA","Time Parse Error");
            e.printStackTrace();
        }
        // Formats in the device's default time zone, for example "9:05 PM" for the time part.
        SimpleDateFormat dateFormatter2=new SimpleDateFormat("M/dd/yy, h:mm aa");
        return dateFormatter2.format(cal.getTime());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows are inflated without a parent. Recycled views are reused as they are.
            v = vi.inflate(R.layout.notification_item_layout, null);
        }

        if (items != null) {
            Notification p = items.get(position);
            if (p != null) {
                TextView messageText = (TextView) v.findViewById(R.id.notification_item_text);
                TextView timeText = (TextView) v.findViewById(R.id.notification_item_time);
                messageText.setText(AppSupport.parseHTMLToString(p.getMessage()));
                timeText.setText(formatTime(p.getDelivered()));
                // NotificationView reads this tag when a row is tapped, to fill the detail dialog.
                v.setTag(p.getMessage());
            }
        }
        return v;
    }
}
