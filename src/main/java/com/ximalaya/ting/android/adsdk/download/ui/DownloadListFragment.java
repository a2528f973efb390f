/*
 * Screen that lists the SDK's download tasks and lets the user start, pause, install, retry or
 * bulk-delete them. loadData takes a snapshot of the task manager's info map as wrappers in
 * downloadInfos, leaving out status 6 and 7. As the registered task listener, the fragment copies
 * each later callback's fields onto the matching wrapper by onlyKey and then redraws. The inner
 * adapter renders downloadInfos directly and shows a single empty-state row when the list is
 * empty. Edit mode, the selection list and the select-all flag are package-visible; the separate
 * click listeners and dialog callbacks change them and then call updateEditMode,
 * updateSelectAllState or updateSpaceInfo to bring the views in line.
 */
package com.ximalaya.ting.android.adsdk.download.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.FileUtils;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadTaskListener;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IDownloadListFragment;
import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;
import com.ximalaya.ting.android.adsdk.external.fragment.BaseFragment;
import com.ximalaya.ting.android.adsdk.view.CommonDialog;
import com.ximalaya.ting.android.adsdk.view.XmAdRoundRectImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DownloadListFragment extends BaseFragment implements IDownloadTaskListener, IDownloadListFragment {

    private ImageView backBtn;
    /**
     * Package-visible views and state in this class are read and changed directly by the listener
     * classes in this package.
     */
    TextView editBtn;
    private TextView deleteBtn;

    private RelativeLayout permissionView;
    private TextView permissionMsg;

    /**
     * Storage summary row; updateSpaceInfo shows it only when at least one task is listed.
     */
    LinearLayout spaceArea;
    TextView spaceMsg;

    private ListView listView;

    /**
     * Bottom bar holding select-all and delete, visible only while isEditStatus is true.
     */
    RelativeLayout selectArea;
    ImageView selectAllBtn;

    /**
     * Wrappers the adapter renders. loadData rebuilds this list, and DeleteConfirmCallback removes
     * entries from it directly.
     */
    List<DownloadInfoWrapper> downloadInfos = new ArrayList<>();
    DownloadAdapter adapter;

    /**
     * Current delete confirmation. DeleteClickListener replaces it for each new prompt, and
     * toFinish dismisses it.
     */
    CommonDialog confirmDlg;

    /**
     * 被选中的 item
     */
    List<DownloadInfoWrapper> selectList = new ArrayList<>();
    /**
     * 是否处于编辑状态
     */
    boolean isEditStatus = false;
    /**
     * 是否全选
     */
    boolean isSelectAll = false;
    /**
     * 已使用的文件大小
     */
    long usedSize = 0;

    public static DownloadListFragment newInstance() {
        return new DownloadListFragment();
    }

    @Override
    public int getContainerLayoutId() {
        // Layout and view ids are looked up by name at runtime through ResourceHelper.
        return ResourceHelper.getLayoutId(getContext(), "xm_ad_fragment_download_list");
    }

    @Override
    public void initUi(Bundle savedInstanceState) {
        editBtn = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_edit"));
        backBtn = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_back"));

        permissionView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_list_permission_layout"));
        permissionMsg = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_list_permission_title"));

        spaceArea = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_list_ll_space"));
        // Hidden at start; updateSpaceInfo decides when it appears.
        spaceArea.setVisibility(View.GONE);
        spaceMsg = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_list_space"));

        listView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_rv_download_list"));

        selectArea = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_rl_select_layout"));
        // Stays hidden until edit mode is entered.
        selectArea.setVisibility(View.GONE);
        selectAllBtn = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_select_icon"));
        deleteBtn = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_delete_all"));

        // Without an app label, the layout's default permission text is kept.
        String appName = DeviceUtils.getAppLabel(XmAdSdk.InstanceHolder.getInstance().context);
        if (!TextUtils.isEmpty(appName)) {
            permissionMsg.setText("为了正常安装，请打开“允许" + appName + "安装应用”权限");
        }

        // The adapter has to be attached before data arrives. The permission banner is evaluated
        // only here, so it is not rechecked when the user returns from the settings page.
        setupAdapter();
        bindClickListeners();
        updatePermissionView();
    }

    @Override
    public void loadData() {
        // Rebuilds the list from the task manager's current map and drops any existing selection.
        if (downloadInfos == null) {
            downloadInfos = new ArrayList<>();
        }
        if (downloadInfos != null && !downloadInfos.isEmpty()) {
            downloadInfos.clear();
        }
        selectList.clear();
        Map<String, XmDownloadInfo> map = XmDownloadTaskManager.getInstance().getInfoMap();
        if (map != null) {
            for (Map.Entry<String, XmDownloadInfo> next : map.entrySet()) {
                if (next != null && next.getValue() != null) {
                    // Tasks with status 7 or 6 are left out of the list.
                    if (next.getValue().status != 7
                            && next.getValue().status != 6) {
                        DownloadInfoWrapper info = DownloadInfoWrapper.wrap(next.getValue());
                        downloadInfos.add(info);
                    }
                }
            }
        }
        // Before initUi has created the adapter, only the data is rebuilt.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateSelectAllState();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the press counts as handled once the fragment has removed itself.
        toFinish();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no activity, neither the task listener nor the status bar styling is applied.
        if (getActivityCompat() == null) {
            return;
        }
        // Registered here and removed in onDestroy; download callbacks then reach updateInfo.
        XmDownloadTaskManager.getInstance().addTaskListener(this);

        try {
            View decorView = getActivityCompat().getWindow().getDecorView();
            if (decorView != null) {
                // The light status bar flag draws dark status icons, which suit the white bar
                // color set below.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            //使用修改状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivityCompat().getWindow();
                // setStatusBarColor only takes effect while this flag is set.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //使用setStatusBarColor 去设置状态栏颜色。
                window.setStatusBarColor(Color.WHITE);
            }
        } catch (Exception e) {
            // Window styling is cosmetic, so any failure is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        XmDownloadTaskManager.getInstance().removeTaskListener(this);
        super.onDestroy();
    }

    @Override
    public void onInstallBegin(XmDownloadInfo info) {

    }

    @Override
    public void onInstallSuccess(XmDownloadInfo info) {
        updateInfo(info);
    }

    @Override
    public void onError(XmDownloadInfo info) {
        updateInfo(info);
    }

    @Override
    public void onOpenApk(XmDownloadInfo info, boolean reopen) {

    }

    @Override
    public void onPause(XmDownloadInfo info) {
        updateInfo(info);
    }

    @Override
    public void onProgress(XmDownloadInfo info) {
        updateInfo(info);
        // Progress and removal callbacks also re-derive the select-all state after the row is
        // updated.
        updateSelectAllState();
    }

    @Override
    public void onRemove(XmDownloadInfo info) {
        updateInfo(info);
        updateSelectAllState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, including the return from the install-permission
        // settings page.
        loadData();
    }

    @Override
    public void onStart(XmDownloadInfo info, boolean isReStart) {
        updateInfo(info);
    }

    @Override
    public void onSuccess(XmDownloadInfo info) {
        updateInfo(info);
    }

    public void toFinish() {
        // The dialog is dismissed before the fragment is removed so it does not remain on screen;
        // dismissing it also fires its dismiss listener.
        if (confirmDlg != null && confirmDlg.isShowing()) {
            confirmDlg.dismiss();
        }
        ImportSDKHelper.removeFragment(getActivityCompat(), this);
    }

    private void bindClickListeners() {
        // Each listener holds this fragment and changes its package-visible state.
        backBtn.setOnClickListener(new BackClickListener(this));
        editBtn.setOnClickListener(new EditClickListener(this));
        deleteBtn.setOnClickListener(new DeleteClickListener(this));
        selectAllBtn.setOnClickListener(new SelectAllClickListener(this));
    }

    private void updatePermissionView() {
        boolean hasPermission = false;
        // Before Android O there is no per-app install permission, so the banner stays hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                hasPermission = getContext().getPackageManager().canRequestPackageInstalls();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!hasPermission) {
                permissionView.setVisibility(View.VISIBLE);
                permissionView.setOnClickListener(new PermissionClickListener(this));
                return;
            }
        }
        permissionView.setVisibility(View.GONE);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    void openInstallSettings() {
        // The package: URI opens the settings screen on this app's own entry.
        Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivity(intent);
    }

    void updateSpaceInfo() {
        // With no tasks, the summary is hidden and usedSize keeps its previous value.
        if (downloadInfos == null || downloadInfos.isEmpty() || downloadInfos.size() <= 0) {
            spaceArea.setVisibility(View.GONE);
            return;
        }
        spaceArea.setVisibility(View.VISIBLE);
        this.usedSize = 0;
        for (DownloadInfoWrapper info : downloadInfos) {
            if (info != null) {
                // Downloaded bytes are estimated from the percentage: totalSize 2000 at progress
                // 30 adds 2000/100*30 = 600.
                usedSize += (info.totalSize / 100) * info.progress;
            }
        }
        // 获取内部存储根目录
        File dataDirectory = Environment.getDataDirectory();
        // The denominator is the free space on the internal data partition, available blocks times
        // block size; for example, 1000 blocks of 4096 bytes give 4,096,000 bytes.
        StatFs statFs = new StatFs(dataDirectory.getPath());
        //获取Block的SIZE
        long blockSize = statFs.getBlockSize();
        //可使用的Block的数量
        long availableBlocks = statFs.getAvailableBlocks();
        String sizeStr = FileUtils.formatSize(usedSize);
        long totalSize = availableBlocks * blockSize;
        String totalStr = FileUtils.formatSize(totalSize);
        spaceMsg.setText("已占用" + sizeStr + " / " + totalStr);
    }

    void updateSelectAllState() {
        // Select-all shows as on only when the selection is non-empty and its size equals the list
        // size. For example, 3 rows with 3 selected gives on, 3 rows with 2 selected gives off,
        // and 0 rows with 0 selected stays off.
        if (selectList.size() == 0 || selectList.size() != downloadInfos.size()) {
            selectAllBtn.setSelected(false);
            isSelectAll = false;
        } else {
            selectAllBtn.setSelected(true);
            isSelectAll = true;
        }
    }

    /**
     * 编辑模式 包括更新编辑按钮文案和显隐选择区域
     */
    void updateEditMode() {
        // Rows read isEditStatus while binding, so the list is redrawn to show or hide the
        // checkboxes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (isEditStatus) {
            selectArea.setVisibility(View.VISIBLE);
            editBtn.setText("取消");
        } else {
            selectArea.setVisibility(View.GONE);
            editBtn.setText("编辑");
        }
    }

    private void updateInfo(XmDownloadInfo db) {
        if (db == null) {
            return;
        }
        // A wrapper is assignable to XmDownloadInfo, so the fields are copied onto the listed
        // wrapper in place. Callbacks for tasks that are not in the list are dropped rather than
        // added.
        XmDownloadInfo info = findItem(db.onlyKey());
        if (info != null) {
            info.status = db.status;
            info.fileName = db.fileName;
            info.desc = db.desc;
            info.icon = db.icon;
            info.totalSize = db.totalSize;
            info.progress = db.progress;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Flips one row's check and keeps selectList in step: the row is added when it becomes checked
     * and removed when it is unchecked, and then select-all is re-derived.
     */
    void toggleItem(DownloadInfoWrapper item) {
        //状态变更
        item.checked = !item.checked;
        //通知数据改变重新刷新
        adapter.notifyDataSetChanged();
        //设置单个item选择
        if (item.checked) {
            selectList.add(item);
        } else {
            selectList.remove(item);
        }

        updateSelectAllState();
    }

    private View.OnClickListener createItemClickListener(DownloadInfoWrapper item) {
        // A new listener is created on each bind, so it captures that row's current wrapper.
        return new ItemClickListener(this, item);
    }

    /**
     * Sets the checked flag on each non-null row and adds it to or removes it from selectList. It
     * does not redraw or update the select-all button; the caller does that.
     */
    void selectAll(boolean isSelectAll) {
        //全选与全不选
        if (downloadInfos != null && downloadInfos.size() > 0) {
            for (DownloadInfoWrapper item : downloadInfos) {
                if (item != null) {
                    item.checked = isSelectAll;
                    if (isSelectAll) {
                        selectList.add(item);
                    } else {
                        selectList.remove(item);
                    }
                }
            }
        }
    }

    private void setupAdapter() {
        // Created once; later calls only attach the existing adapter to the list view again.
        if (adapter == null) {
            adapter = new DownloadAdapter(
                    getContext(),
                    ResourceHelper.getLayoutId(getContext(), "xm_ad_rv_item_download_layout")
            );
        }
        listView.setAdapter(adapter);
    }

    private DownloadInfoWrapper findItem(String key) {
        // Empty keys never match. Otherwise a linear scan returns the first wrapper with an equal
        // onlyKey.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (downloadInfos != null && downloadInfos.size() > 0) {
            for (DownloadInfoWrapper info : downloadInfos) {
                if (info != null && TextUtils.equals(info.onlyKey(), key)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 适配器
     */
    public final class DownloadAdapter extends ArrayAdapter<List<DownloadInfoWrapper>> {

        /**
         * View type values that hasItems returns to choose between the empty-state row and a task
         * row.
         */
        public final int emptyViewType = 0;
        public final int itemViewType = 1;

        /**
         * Rows come from downloadInfos through getCount and getView, not from ArrayAdapter's own
         * item storage.
         */
        public DownloadAdapter(@NonNull Context context, int resource) {
            super(context, resource);
        }

        private int hasItems() {
            if (downloadInfos != null && downloadInfos.size() > 0) {
                return itemViewType;
            }
            return emptyViewType;
        }

        @Override
        public int getCount() {
            // An empty list still reports one row, so getView can render the empty-state
            // placeholder.
            if (downloadInfos != null && downloadInfos.size() > 0) {
                return downloadInfos.size();
            }
            return 1;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The type depends on the whole list, not on the position: with no tasks, position 0
            // is the placeholder.
            int type = hasItems();
            View view;
            ViewHolder holder;
            if (type == emptyViewType) {
                // The placeholder is inflated fresh each time and never receives a ViewHolder tag.
                view = FactoryInstaller.wrapInflater(LayoutInflater.from(getContext())).inflate(
                        ResourceHelper.getLayoutId(getContext(), "xm_ad_rv_item_download_empty"),
                        null,
                        false
                );
                // AbsListView parameters are used because the row sits in a ListView; the height
                // is fixed at 1000 pixels.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 1000);
                view.setLayoutParams(layoutParams);
            } else {
                // A recycled view is reused only if it carries a ViewHolder, so a recycled
                // placeholder is replaced with a newly inflated row.
                if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                    holder = new ViewHolder();
                    view = FactoryInstaller.wrapInflater(LayoutInflater.from(getContext())).inflate(
                            ResourceHelper.getLayoutId(getContext(), "xm_ad_rv_item_download_layout"),
                            null,
                            false
                    );
                    holder.rootLayout = view.findViewById(ResourceHelper.getId(getContext(), "xm_ad_rv_item_rl_layout"));
                    holder.selectIcon = view.findViewById(ResourceHelper.getId(getContext(), "xm_ad_rv_item_iv_select"));
                    holder.icon = view.findViewById(ResourceHelper.getId(getContext(), "xm_ad_rv_item_iv_img"));
                    holder.title = view.findViewById(ResourceHelper.getId(getContext(), "xm_ad_rv_item_tv_title"));
                    holder.desc = view.findViewById(ResourceHelper.getId(getContext(), "xm_ad_rv_item_tv_desc"));
                    holder.progressBar = view.findViewById(ResourceHelper.getId(getContext(), "xm_ad_rv_item_pb_progress"));
                    holder.size = view.findViewById(ResourceHelper.getId(getContext(), "xm_ad_rv_item_tv_size"));
                    holder.pro = view.findViewById(ResourceHelper.getId(getContext(), "xm_ad_rv_item_tv_pro"));
                    holder.btn = view.findViewById(ResourceHelper.getId(getContext(), "xm_ad_rv_item_btn"));
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }

                // The position indexes downloadInfos directly, in line with getCount.
                DownloadInfoWrapper item = downloadInfos.get(position);
                if (item == null || holder == null) {
                    return view;
                }
                // Checkboxes appear only in edit mode and reflect the wrapper's checked flag.
                if (isEditStatus) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    //是否被选中
                    holder.selectIcon.setSelected(item.checked);
                } else {
                    holder.selectIcon.setVisibility(View.GONE);
                }
                String statusText = "";
                // The status chooses the button label and a status prefix; ItemClickListener uses
                // the same codes to choose the action.
                switch (item.status) {
                    case 0:
                        statusText = "";
                        holder.btn.setText("下载");
                        break;
                    case 2:
                        //下载中
                        holder.btn.setText("暂停");
                        statusText = "下载中 ";
                        break;
                    case 3:
                        //完成
                        holder.btn.setText("安装");
                        holder.btn.setVisibility(View.VISIBLE);
                        statusText = "下载完成 ";
                        break;
                    case 4:
                        //暂停
                        holder.btn.setText("继续");
                        statusText = "暂停下载 ";
                        break;
                    case 6:
                        //隐藏该项
                        holder.rootLayout.setVisibility(View.GONE);
                        statusText = "下载中  ";
                        break;
                    case 5:
                        //失败
                        holder.btn.setText("重试");
                        holder.btn.setVisibility(View.VISIBLE);
                        statusText = "下载失败 ";
                        break;
                    default:
                        //继续
                        holder.btn.setText("继续");
                        statusText = "下载中  ";
                        break;
                }
                //适配事件
                holder.rootLayout.setOnClickListener(createItemClickListener(item));
                //名字
                holder.title.setText(item.fileName);
                //描述
                if (TextUtils.isEmpty(item.desc)) {
                    holder.desc.setVisibility(View.GONE);
                } else {
                    holder.desc.setVisibility(View.VISIBLE);
                    holder.desc.setText(item.desc);
                }

                // For example, totalSize 2000 at progress 30 shows the prefix followed by 600 and
                // 2000, each formatted by FileUtils.
                String desc = statusText + "  " + FileUtils.formatSize(item.totalSize / 100 * item.progress) + "/" + FileUtils.formatSize(item.totalSize);
                holder.size.setText(desc);

                //图标
                if (TextUtils.isEmpty(item.icon)) {
                    // Without an icon URL, a bundled launcher drawable is shown; with one, loading
                    // is skipped if the SDK has no image source.
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(ResourceHelper.getDrawableId(getContext(), "xm_ad_ic_launcher_ting"));
                } else {
                    holder.icon.setVisibility(View.VISIBLE);
                    if (XmAdSdk.InstanceHolder.getInstance().getImageSource() != null) {
                        XmAdSdk.InstanceHolder.getInstance().getImageSource().displayImage(item.icon, holder.icon, null, null);
                    }
                }
                //进度
                String percent = item.progress + "%";
                holder.pro.setText(percent);
                // progress is treated as a percentage, matching the "%" text and the division by
                // 100 above.
                holder.progressBar.setProgress(item.progress);
            }
            return view;
        }

        /**
         * 下载列表项
         */
        final class ViewHolder {

            /**
             * 下载item 布局
             */
            RelativeLayout rootLayout;
            /**
             * 选择图标
             */
            ImageView selectIcon;
            /**
             * 图标
             */
            XmAdRoundRectImageView icon;
            /**
             * 标题
             */
            TextView title;
            /**
             * 描述
             */
            TextView desc;
            /**
             * 进度条
             */
            ProgressBar progressBar;
            /**
             * 下载状态+文件大小
             */
            TextView size;
            /**
             * 下载百分比进度
             */
            TextView pro;
            /**
             * 下载按钮
             */
            TextView btn;
        }
    }
}
