/*
 * Lists notifications in the two-line system row, with the text above its creation time.
 */
package com.obvevo.ghanadatingsite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<Notification> {
    public NotificationAdapter(Context context, List<Notification> notificationList) {
        // text1 is named as the field ArrayAdapter fills itself, which a layout with two text
        // fields requires.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, notificationList);
    }

    // Notification rows take no clicks, so the profile lists' click listener never fires on them.
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and fills text1 with the item's toString; that
        // is then overwritten with Text, and text2 gets CreatedAt.
        View view = super.getView(position, convertView, parent);
        Notification n = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(n.Text);
        ((TextView) view.findViewById(android.R.id.text2)).setText(n.CreatedAt);
        return view;
    }
}
