/*
 * Full-screen view of one photo: the whole content is a bare ImageView, filled by Ion from the
 * image_url extra, with the launcher icon shown until the bitmap loads.
 */
package com.obvevo.ghanadatingsite;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

public class PhotoViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        String image_url = getIntent().getStringExtra("image_url");
        Ion.with(this)
                .load(image_url)
                .withBitmap()
                .placeholder(R.drawable.ic_launcher)
                .intoImageView(imageView);
        ( (AnalyticsApplication) getApplication() ).sendAnalytics("/photo_view");
    }
}
