/*
 * Spinner adapter over the caller's list of places, using the system spinner row when closed and
 * the dropdown row when open; each row shows Name.
 */
package com.obvevo.ghanadatingsite;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ProfilePlaceAdapter extends ArrayAdapter<ProfilePlace> {
    public ProfilePlaceAdapter(Context context, List<ProfilePlace> profilePlaceList) {
        super(context, android.R.layout.simple_spinner_item, profilePlaceList);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
