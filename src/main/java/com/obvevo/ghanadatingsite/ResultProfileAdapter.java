/*
 * Binds each ResultProfile to a row_profile view: username, a short description and the photo
 * loaded by Ion.
 */
package com.obvevo.ghanadatingsite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class ResultProfileAdapter extends ArrayAdapter<ResultProfile> {
    public ResultProfileAdapter(Context context, List<ResultProfile> resultProfileList) {
        super(context, R.layout.row_profile, resultProfileList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, so every field below is set on each call,
        // including the photo.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_profile, parent, false);
        }
        ResultProfile r = getItem(position);
        ((TextView) view.findViewById(R.id.textViewUsername)).setText(r.Username);

        // Age and place are each added only when the profile has them, then joined with a comma:
        // age 28 with a place gives 28, followed by the place name, and neither gives an empty
        // line.
        List<String> descList = new ArrayList<>();
        if (!TextUtils.isEmpty(r.BirthDate)) {
            descList.add(Helper.BirthDateToAge(r.BirthDate));
        }
        if (!TextUtils.isEmpty(r.Place)) {
            descList.add(r.Place);
        }
        ((TextView) view.findViewById(R.id.textViewDescription)).setText(TextUtils.join(", ", descList));

        Ion.with(getContext())
                .load(r.Photo)
                .withBitmap()
                .placeholder(R.drawable.ic_launcher)
                .intoImageView((ImageView) view.findViewById(R.id.imageView));
        return view;
    }
}
