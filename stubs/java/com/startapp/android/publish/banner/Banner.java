/*
 * Plain stand-in for the StartApp banner (its SDK is not served here, and no ad service is
 * rebuilt): a dark bar that reads "Ad", inflated from a layout.
 */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Banner extends TextView {

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF455A64);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void hideBanner() {
        setVisibility(View.GONE);
    }
}
