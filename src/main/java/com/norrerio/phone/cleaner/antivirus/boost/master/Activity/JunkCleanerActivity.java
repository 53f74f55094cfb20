/*
 * Scans the device for junk in five groups, shows them in an expandable list with a running total,
 * and cleans them on request. The groups live in a map keyed 0 to 4, with string resources for
 * processes, cache, APK, temporary and log files. Three scan tasks report through callbacks that
 * post numbered messages to one main-thread Handler. The handler updates the header and sets one
 * done flag per task, and onScanComplete waits for all three before it flattens the cache group
 * and enables the clean button. Cleaning runs on a worker thread and finishes the same way,
 * through three clean flags checked by onCleanComplete.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrerio.phone.cleaner.antivirus.boost.master.R;
import com.norrerio.phone.cleaner.antivirus.boost.master.callback.ScanCallback;
import com.norrerio.phone.cleaner.antivirus.boost.master.model.CacheGroup;
import com.norrerio.phone.cleaner.antivirus.boost.master.model.CacheItem;
import com.norrerio.phone.cleaner.antivirus.boost.master.task.CacheSizeTask;
import com.norrerio.phone.cleaner.antivirus.boost.master.task.FileScanTask;
import com.norrerio.phone.cleaner.antivirus.boost.master.task.InstalledAppsTask;
import com.norrerio.phone.cleaner.antivirus.boost.master.util.JunkUtils;
import com.norrerio.phone.cleaner.antivirus.boost.master.view.HeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class JunkCleanerActivity extends AppCompatActivity {
    private HeaderView headerView;
    private BaseExpandableListAdapter adapter;
    private Button cleanButton;
    private Handler handler;
    /**
     * The handler sets one ScanDone flag per scan task and one CleanDone flag per clean step; the
     * completion methods act only once all three of their flags are true.
     */
    private boolean cacheScanDone = false;
    private boolean processCleanDone = false;
    private boolean processScanDone = false;
    private boolean cacheCleanDone = false;
    private boolean apkScanDone = false;
    private boolean apkCleanDone = false;
    private boolean scanStarted = false;
    /**
     * Keys 0 to 4 are also the list's group positions, so the adapter reads group n with
     * groups.get(n); after cleaning, each group's items become null.
     */
    private HashMap<Integer, CacheGroup> groups = null;
    ImageView backButton;

    private void initViews() {

        // Created before the scanners start, because every callback posts to it. The start codes
        // 4113, 4097 and 4129 fall to the default branch and change nothing.
        this.handler = new Handler() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // progress of the scanner filling group 0
                    case 4114: {
                        CacheItem item = (CacheItem) msg.obj;
                        headerView.progressMsg.setText("Scanning:" + item.packageName);
                        // getTotalSize sums group sizes, which only grow when a scan finishes, so
                        // during scanning the total reflects finished scans only.
                        headerView.totalSize.setText(JunkUtils.formatSize(JunkCleanerActivity.this, getTotalSize()));
                        break;
                    }
                    case 4115: {
                        processScanDone = true;
                        onScanComplete();
                        break;
                    }
                    // progress of the scanner filling group 1
                    case 4098: {
                        CacheItem item = (CacheItem) msg.obj;
                        headerView.progressMsg.setText("Scanning:" + item.packageName);
                        headerView.totalSize.setText(JunkUtils.formatSize(JunkCleanerActivity.this, getTotalSize()));
                        break;
                    }
                    case 4099: {
                        cacheScanDone = true;
                        onScanComplete();
                        break;
                    }
                    // A boolean "hanged" in the message data, when present and true, adds a
                    // warning toast after the completion check.
                    case 4352: {
                        processCleanDone = true;
                        onCleanComplete();
                        Bundle data = msg.getData();
                        if ((data != null) && data.getBoolean("hanged", false)) {
                            Toast.makeText(JunkCleanerActivity.this, "Cleaning system cache abnormalities！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case 4353: {
                        cacheCleanDone = true;
                        onCleanComplete();
                        break;
                    }
                    case 4131: {
                        apkScanDone = true;
                        onScanComplete();
                        break;
                    }
                    case 4354: {
                        apkCleanDone = true;
                        onCleanComplete();
                        break;
                    }
                    // progress of the file scanner
                    case 4130: {
                        CacheItem item = (CacheItem) msg.obj;
                        headerView.progressMsg.setText("Scanning:" + item.path);
                        headerView.totalSize.setText(JunkUtils.formatSize(JunkCleanerActivity.this, getTotalSize()));
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // Stays disabled until all three scans report; a click disables it again before the worker
        // thread starts.
        cleanButton = findViewById(R.id.do_junk_clean);
        cleanButton.setEnabled(false);

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanButton.setEnabled(false);
                startCleaning();
            }
        });
        // Must run after cleanButton is found, because resetGroups disables it, and before the
        // list gets the adapter, which reads groups.
        this.resetGroups();
        ExpandableListView listview = this.findViewById(R.id.junk_list);
        headerView = new HeaderView(this, listview);
        headerView.progressMsg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The header is added before setAdapter, which older ListView versions require.
        listview.addHeaderView(headerView);
        listview.setGroupIndicator(null);
        listview.setChildIndicator(null);
        listview.setDividerHeight(0);
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                CacheItem item = (CacheItem) adapter.getChild(groupPosition, childPosition);

                // Only a non-expandable entry outside group 2 toggles; it flips the checked flag
                // of the expandable entries after it and returns before the path toast.
                if ((groupPosition != 2) && (!item.expandable) && ((groupPosition != 5) || (item.expandable) || (item.path == null))) {
                    // toggle the sub-items that follow this entry
                    int childrenCount = adapter.getChildrenCount(groupPosition);
                    // Example: items [A, a1, a2, B] where a1 and a2 are expandable; a click on A
                    // at 0 flips a1 and a2 and stops at B. Unchecked items render as item_null, so
                    // this hides or shows them.
                    for (int i = childPosition + 1; i < childrenCount; ++i) {
                        item = (CacheItem) adapter.getChild(groupPosition, i);
                        if (!item.expandable) {
                            break;
                        }
                        item.checked = !item.checked;
                    }
                    adapter.notifyDataSetChanged();
                    return false;
                }

                // Other clicks, such as any in group 2 or on a sub-item, only show the item's path
                // when it has one.
                if (item.path != null) {
                    Toast.makeText(JunkCleanerActivity.this, item.path, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        });

        // Maps positions straight to map keys: group n is groups.get(n) and child c is its
        // items.get(c).
        this.adapter = new BaseExpandableListAdapter() {
            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return groups.get(groupPosition).items.get(childPosition);
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                // Every id is 0 and hasStableIds returns false, so rows are not tracked by id.
                return 0;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
                // A new view is inflated on every call. Checked items use level2_item_list if
                // expandable and level1_item_list otherwise, and unchecked items get item_null.
                CacheItem item = groups.get(groupPosition).items.get(childPosition);
                View view;
                if (item.checked) {
                    if (item.expandable) {
                        view = LayoutInflater.from(JunkCleanerActivity.this).inflate(R.layout.level2_item_list, null);
                    } else {
                        view = LayoutInflater.from(JunkCleanerActivity.this).inflate(R.layout.level1_item_list, null);
                    }

                    TextView typeText;
                    TextView sizeText;
                    ChildViewHolder holder = new ChildViewHolder();
                    typeText = holder.typeText = view.findViewById(R.id.junk_type);
                    sizeText = holder.sizeText = view.findViewById(R.id.junk_size);

                    typeText.setText(item.name);
                    sizeText.setText(JunkUtils.formatSize(JunkCleanerActivity.this, item.size));

                } else {
                    view = LayoutInflater.from(JunkCleanerActivity.this).inflate(R.layout.item_null, null);
                }

                return view;
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // Items are null after cleaning, so returning 0 keeps getChild from ever being
                // called on them.
                return groups.get(groupPosition).items != null ?
                        groups.get(groupPosition).items.size() : 0;
            }

            @Override
            public Object getGroup(int groupPosition) {
                return groups.get(groupPosition);
            }

            @Override
            public int getGroupCount() {
                return groups.size();
            }

            @Override
            public long getGroupId(int groupPosition) {
                return 0;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // Recycles convertView and keeps its holder in the view tag, so the findViewById
                // lookups run once per inflated row.
                GroupViewHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(JunkCleanerActivity.this).inflate(R.layout.group_list, null);
                    holder = new GroupViewHolder();
                    holder.nameText = convertView.findViewById(R.id.package_name);
                    holder.sizeText = convertView.findViewById(R.id.package_size);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupViewHolder) convertView.getTag();
                }

                CacheGroup group = groups.get(groupPosition);
                holder.nameText.setText(group.name);
                holder.sizeText.setText(JunkUtils.formatSize(JunkCleanerActivity.this, group.size));
                return convertView;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }
        };
        listview.setAdapter(this.adapter);
        if (!scanStarted) {
            scanStarted = true;
            startScanners();
        }
    }

    private void startCleaning() {
        // Runs off the main thread and reports back only through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every package named in group 0 is killed by name.
                ArrayList<CacheItem> processes = groups.get(0).items;
                for (CacheItem process : processes) {
                    JunkUtils.killProcess(process.packageName);
                }
                // 4353 marks the cache clean done before cleanCache is even called. The handler
                // goes to cleanCache and deleteFiles, and the screen only finishes once 4352 and
                // 4354 have also arrived.
                JunkCleanerActivity.this.handler.obtainMessage(4353).sendToTarget();
                JunkUtils.cleanCache(handler);

                ArrayList<CacheItem> junkFiles = new ArrayList<>();
                // The APK, log and temp groups are deleted in one batch, in that order.
                junkFiles.addAll(groups.get(2).items);
                junkFiles.addAll(groups.get(4).items);
                junkFiles.addAll(groups.get(3).items);
                JunkUtils.deleteFiles(junkFiles, handler);

            }
        }).start();
    }

    private void resetGroups() {
        // Clears the scan state and builds five empty groups with non-null item lists, since the
        // scan callbacks add to those lists directly.
        scanStarted = false;
        cacheScanDone = false;
        processCleanDone = false;
        processScanDone = false;
        cacheCleanDone = false;
        groups = new HashMap<>();
        cleanButton.setEnabled(false);
        CacheGroup group;

        group = new CacheGroup();
        group.name = getString(R.string.cache_clean);
        group.items = new ArrayList<>();
        groups.put(1, group);

        group = new CacheGroup();
        group.name = getString(R.string.process_clean);
        group.items = new ArrayList<>();
        groups.put(0, group);

        group = new CacheGroup();
        group.name = getString(R.string.apk_clean);
        group.items = new ArrayList<>();
        groups.put(2, group);

        group = new CacheGroup();
        group.name = getString(R.string.tmp_clean);
        group.items = new ArrayList<>();
        groups.put(3, group);

        group = new CacheGroup();
        group.name = getString(R.string.log_clean);
        group.items = new ArrayList<>();
        groups.put(4, group);
    }

    private void onScanComplete() {
        // Called once per finished scan. The list refreshes each time, but the rest waits for all
        // three flags.
        adapter.notifyDataSetChanged();
        if (processScanDone && cacheScanDone && apkScanDone) {
            scanStarted = false;
            CacheGroup group = groups.get(1);

            // flatten each cache entry followed by its sub-items
            ArrayList<CacheItem> caches = group.items;
            // Example: [A with children a1 and a2, B] becomes [A, a1, a2, B], which is the layout
            // the child-click toggle walks.
            group.items = new ArrayList<>();
            for (CacheItem item : caches) {
                group.items.add(item);
                if (item.children != null) {
                    group.items.addAll(item.children);
                }
            }

            String total = JunkUtils.formatSize(this, getTotalSize());
            headerView.totalSize.setText(total);
            headerView.progressMsg.setText("Found :" + total);
            headerView.progressMsg.setGravity(Gravity.CENTER);

            cleanButton.setEnabled(true);
        }
    }

    private void onCleanComplete() {
        // Needs all three clean codes. Sizes drop to 0 and item lists to null, so each group shows
        // a zero size and no children.
        if (cacheCleanDone && processCleanDone && apkCleanDone) {
            headerView.progressMsg.setText("Clean up completed");
            headerView.totalSize.setText(JunkUtils.formatSize(this, 0L));
            for (CacheGroup group : groups.values()) {
                group.size = 0;
                group.items = null;
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void startScanners() {
        // All three tasks start at once. Each finish callback adds its items and sizes to groups
        // before it posts its finish code, so the data is in place when the handler checks the
        // flags.
        new InstalledAppsTask(new ScanCallback() {
            @Override
            public void onScanStarted() {
                handler.obtainMessage(4113).sendToTarget();
            }

            @Override
            public void onItemFound(CacheItem item) {
                Message msg = handler.obtainMessage(4114);
                msg.obj = item;
                msg.sendToTarget();
            }

            @Override
            public void onScanFinished(ArrayList<CacheItem> items) {
                // Example: items of 3 and 5 bytes raise group 0's size by 8.
                CacheGroup group = groups.get(0);
                group.items.addAll(items);
                for (CacheItem item : items) {
                    group.size += item.size;
                }
                handler.obtainMessage(4115).sendToTarget();

            }
        }).execute();

        new CacheSizeTask(new ScanCallback() {
            @Override
            public void onScanStarted() {
                handler.obtainMessage(4097).sendToTarget();
            }

            @Override
            public void onItemFound(CacheItem item) {
                Message msg = handler.obtainMessage(4098);
                msg.obj = item;
                msg.sendToTarget();
            }

            @Override
            public void onScanFinished(ArrayList<CacheItem> items) {
                CacheGroup group = groups.get(1);
                group.items.addAll(items);
                // The sort and reverse leave group 1 in the reverse of CacheItem's natural order;
                // only the new items add to the size.
                Collections.sort(group.items);
                Collections.reverse(group.items);
                for (CacheItem item : items) {
                    group.size += item.size;
                }
                handler.obtainMessage(4099).sendToTarget();
            }
        }).execute();

        new FileScanTask(new ScanCallback() {
            @Override
            public void onScanStarted() {
                handler.obtainMessage(4129).sendToTarget();
            }

            @Override
            public void onItemFound(CacheItem item) {
                Message msg = handler.obtainMessage(4130);
                msg.obj = item;
                msg.sendToTarget();
            }

            @Override
            public void onScanFinished(ArrayList<CacheItem> items) {
                // Each found item holds its files as children. The first child's path picks the
                // group and all children go into it, while the size added is the parent's.
                // Example: a first child a.log goes to group 4, and a path with none of these
                // endings goes to group 0. Each item needs at least one child.
                for (CacheItem item : items) {
                    // pick the group by the file extension
                    int i;
                    String path = item.children.get(0).path;
                    if (path.endsWith(".apk")) {
                        i = 2;
                    } else if (path.endsWith(".log")) {
                        i = 4;
                    } else if (path.endsWith(".tmp") || path.endsWith(".temp")) {
                        i = 3;
                    } else {
                        i = 0;
                    }
                    CacheGroup group = groups.get(i);

                    group.items.addAll(item.children);
                    group.size += item.size;
                }
                handler.obtainMessage(4131).sendToTarget();
            }
        }).execute();
    }

    private long getTotalSize() {
        // Sums the five group sizes for the progress and final totals.
        long totalSize = 0;
        for (CacheGroup group : groups.values()) {
            totalSize += group.size;
        }
        return totalSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_cleaner);
        backButton = findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back through the superclass and plays a slide-out animation.
                JunkCleanerActivity.super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // initViews looks up views by id, so it must follow setContentView.
        initViews();
    }

    /**
     * Filled in getChildView but not stored on the view.
     */
    public static class ChildViewHolder {
        public TextView typeText;
        public TextView sizeText;
    }

    public static class GroupViewHolder {
        public TextView nameText;
        public TextView sizeText;
    }

}
