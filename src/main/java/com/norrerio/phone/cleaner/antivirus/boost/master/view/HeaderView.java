/*
 * Builds a list header by inflating list_header_view into itself and exposing its total-size and
 * progress-message text views as public fields that callers update directly.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrerio.phone.cleaner.antivirus.boost.master.R;

public class HeaderView extends RelativeLayout {
    private Context context;
    public TextView totalSize;
    public TextView progressMsg;
    public HeaderView(Context context, ViewGroup viewGroup) {
        super(context);
        this.context = context;
        // attachToRoot is false, so the parent only supplies layout params and addView does the
        // attaching.
        View v = LayoutInflater.from(this.context).inflate(R.layout.list_header_view,viewGroup,false);
        addView(v);
        totalSize = findViewById(R.id.total_size);
        progressMsg = findViewById(R.id.progress_msg);
    }
}
