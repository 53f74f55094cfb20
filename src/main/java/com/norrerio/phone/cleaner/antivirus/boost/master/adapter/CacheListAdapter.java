/*
 * Binds a list of installed-application records to RecyclerView rows from remaning_list_row, each
 * showing the app's label and icon. createCacheViewHolder builds the rows, and bindViewHolder
 * fills them from the current list. A tap on a row's root layout goes to the listener, if one is
 * set, along with the adapter position. setItems replaces the whole list and asks the RecyclerView
 * to redraw every row.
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

public class CacheListAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until setOnItemClickListener is called, and row taps are dropped while it is null.
     */
    OnItemClickListener listener;
    private Context context;
    private List<ApplicationInfo> items;
    private PackageManager packageManager;

    public CacheListAdapter(Context context, List<ApplicationInfo> items) {

        this.context = context;
        this.items = items;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored because there is only one row layout.
        return createCacheViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a CacheViewHolder
        // from createCacheViewHolder.
        bindViewHolder((CacheViewHolder) viewHolder, position);
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public class CacheViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView appName;
        ImageView appIcon;
        RelativeLayout rootLayout;

        public CacheViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            appName = itemLayoutView.findViewById(R.id.app_name);
            appIcon = itemLayoutView.findViewById(R.id.app_icon);
            rootLayout = itemLayoutView.findViewById(R.id.rl);
            // Only the rl layout carries the click handler, so taps elsewhere in the row reach the
            // listener only if they fall inside it.
            rootLayout.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position may be RecyclerView.NO_POSITION when the tap lands during an
                // adapter update.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }


    public void bindViewHolder(CacheViewHolder viewHolder, int pos) {
        ApplicationInfo app = items.get(pos);
        // Label and icon are loaded through the stored PackageManager on every bind.
        viewHolder.appName.setText(app.loadLabel(packageManager));
        viewHolder.appIcon.setImageDrawable(app.loadIcon(packageManager));
    }


    /**
     * The new list replaces the old reference rather than being copied into it.
     * notifyDataSetChanged makes every visible row rebind from the new list, since no
     * finer-grained change is known.
     */
    public void setItems(List<ApplicationInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    public CacheViewHolder createCacheViewHolder(ViewGroup parent,
                                                         int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.remaning_list_row, parent, false);
        return new CacheViewHolder(v);
    }


}
