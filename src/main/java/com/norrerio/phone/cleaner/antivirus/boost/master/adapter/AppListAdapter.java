/*
 * Shows a list of installed-application records in a RecyclerView, one row per entry, built from
 * the remaning_list_row layout. createAppViewHolder inflates each row, bindViewHolder fills it
 * with the app's label and icon, and a tap on the row's root layout passes the row position to an
 * optional listener. The adapter reads the caller's list on every count and bind, not a copy of
 * it.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrerio.phone.cleaner.antivirus.boost.master.R;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Stays null until setOnItemClickListener runs, and taps are ignored while it is null.
     */
    OnItemClickListener listener;
    private Context context;
    private List<ApplicationInfo> apps;
    private PackageManager packageManager;

    public AppListAdapter(Context context, List<ApplicationInfo> input) {

        this.context = context;
        this.apps = input;
        // The PackageManager is looked up once here so that each bind can load a label and icon
        // with it.
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createAppViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an AppViewHolder from
        // createAppViewHolder.
        bindViewHolder((AppViewHolder) viewHolder, position);
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public class AppViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView appName;
        ImageView appIcon;
        RelativeLayout rootLayout;

        public AppViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            appName = itemLayoutView.findViewById(R.id.app_name);
            appIcon = itemLayoutView.findViewById(R.id.app_icon);
            rootLayout = itemLayoutView.findViewById(R.id.rl);
            // Only the view with id rl gets the click handler, so taps reach the listener through
            // that layout alone.
            rootLayout.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION if the row is tapped during
                // an adapter update, so a listener should check it before indexing a list.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }


    public void bindViewHolder(AppViewHolder viewHolder, int pos) {
        ApplicationInfo app = apps.get(pos);
        // The label and icon are loaded each time a row is bound and are not cached per position.
        viewHolder.appName.setText(app.loadLabel(packageManager));
        viewHolder.appIcon.setImageDrawable(app.loadIcon(packageManager));
    }

    public AppViewHolder createAppViewHolder(ViewGroup parent,
                                                         int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only to resolve the row's layout params.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.remaning_list_row, parent, false);
        return new AppViewHolder(v);
    }


}
