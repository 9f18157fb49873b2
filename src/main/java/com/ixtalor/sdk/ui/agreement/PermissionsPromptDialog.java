/*
 * A dialog the user cannot cancel, which asks them to accept the privacy policy and grant the
 * listed permissions before continuing. It shows the app icon and name and a list of note strings.
 * A footer under those notes lists whichever of phone state and storage is not yet granted, and
 * that list is rebuilt on start and on resume. A checkbox decides whether the confirm button is
 * selected and clickable; confirming the privacy policy dialog ticks it again. Confirm either
 * calls the confirm listener at once, when every permission in Constant.PERMISSION is already
 * held, or requests them; the result comes back through the PermissionCallbacks methods, and a
 * permanent denial offers a route to the app settings.
 */
package com.ixtalor.sdk.ui.agreement;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.permissions.PermissionCallbacks;
import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.core.permissions.RationaleDialogFragment;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.db.OptionManager;
import com.ixtalor.sdk.ui.data.model.PermissionsDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * 授权与隐私询问
 */
public class PermissionsPromptDialog extends BaseDialogFragment implements PermissionCallbacks {

    /**
     * Request code passed with the permission request made in requestPermissions; the callbacks
     * here do not check it.
     */
    private static final int REQUEST_PERMISSION_CODE = 2000;
    private ImageView applicationIcon;
    private TextView applicationName;
    private TextView confirm;
    private ListView contentListView;
    /**
     * Created with the dialog, so refreshPermissionsApplyList can fill it even before the footer
     * ListView that shows it has been inflated.
     */
    private final PermissionsDescriptionListAdapter descriptionListAdapter = new PermissionsDescriptionListAdapter();
    private ListView permissionsListView;
    private View.OnClickListener onConfirmListener;
    private View.OnClickListener onCancelListener;
    private ImageView privacyPolicyCheckIcon;
    /**
     * Starts ticked, so the confirm button also starts selected; confirm only becomes unclickable
     * once the box has been toggled off.
     */
    private boolean isCheckPrivacyPolicy = true;

    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    protected void initView(View container) {
        // Back presses and outside touches cannot close the dialog, so it ends only through
        // disagree, confirm or a permission grant.
        setCancelable(false);
        applicationIcon = findViewById(container, "xt_permissions_prompt_logo");
        applicationName = findViewById(container, "xt_permissions_prompt_title");
        contentListView = findViewById(container, "xt_permissions_description_list");
        TextView privacyPolicyView = findViewById(container, "xt_privacy_policy");
        // Paint.setFlags replaces every flag with underline alone, which is why anti-aliasing and
        // dithering are switched back on in the next two lines.
        privacyPolicyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyView.getPaint().setAntiAlias(true);
        privacyPolicyView.getPaint().setDither(true);
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });
        LinearLayout privacyPolicyCheck = findViewById(container, "xt_privacy_policy_check");
        privacyPolicyCheckIcon = findViewById(container, "xt_privacy_policy_check_icon");
        privacyPolicyCheckIcon.setSelected(isCheckPrivacyPolicy);
        privacyPolicyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Icon state, confirm's selected state and confirm's clickability move together.
                // While unticked, confirm cannot be clicked, so no permission request can start.
                isCheckPrivacyPolicy = !isCheckPrivacyPolicy;
                privacyPolicyCheckIcon.setSelected(isCheckPrivacyPolicy);
                confirm.setSelected(isCheckPrivacyPolicy);
                confirm.setClickable(isCheckPrivacyPolicy);
            }
        });
        View cancelView = findViewById(container, "xt_permissions_prompt_cancel");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("点击授权与隐私协议\"不同意\"按钮");
                if (onCancelListener != null) {
                    // The cancel listener runs before the dialog dismisses itself.
                    onCancelListener.onClick(v);
                }
                dismissAllowingStateLoss();
            }
        });
        confirm = findViewById(container, "xt_permissions_prompt_confirm");
        confirm.setSelected(isCheckPrivacyPolicy);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("点击同意授权与隐私协议\"同意\"按钮");
                // Either continues at once or starts a permission request, depending on what is
                // already granted.
                requestPermissions(v);
            }
        });
    }

    @Override
    protected void initData() {
        //设置窗口位置和宽度
        setDialogWindowSize(getResources().getConfiguration());
        ApplicationInfo info = getActivity().getApplicationInfo();
        // The icon comes straight from the application's info record.
        applicationIcon.setImageResource(info.icon);
        applicationName.setText(getApplicationName());
        DescriptionListAdapter adapter = new DescriptionListAdapter(getActivity());
        // The footer is added before setAdapter, an order that older ListView versions require.
        contentListView.addFooterView(createFooterView(getActivity()));
        contentListView.setAdapter(adapter);
    }

    private String getApplicationName() {
        ApplicationInfo info = getActivity().getApplicationInfo();
        // A labelRes of 0 means the app has no label resource; the game name from OptionManager is
        // used instead, or an empty string if that is empty.
        if (info != null && info.labelRes != 0) {
            return getString(info.labelRes);
        }
        return TextHelper.isNotEmpty(OptionManager.with().getGameName()) ? OptionManager.with().getGameName() : "";
    }

    private View createFooterView(Context context) {
        View view = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_dialog_permissions_prompt_footer"), null);
        // Binding permissionsListView here is what lets refreshPermissionsApplyList measure its
        // height from now on.
        permissionsListView = findViewById(view, "permissions_description_list");
        permissionsListView.setAdapter(descriptionListAdapter);
        refreshPermissionsApplyList();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding on start and resume picks up permissions granted while the dialog was hidden,
        // for example in the app settings screen opened from onPermissionsDenied.
        refreshPermissionsApplyList();
        //设置窗口位置和宽度
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPermissionsApplyList();
        //设置窗口位置和宽度
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //设置窗口位置和宽度
        setDialogWindowSize(newConfig);
    }

    /**
     * 设置窗口大小
     */
    private void setDialogWindowSize(Configuration configuration) {
        // Before the dialog exists there is no window to size, so the call does nothing.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            // Width is a share of the screen width in dp. For example, a 400dp-wide portrait
            // screen gives 280dp, and an 800dp-wide landscape screen gives 320dp; dp2px then turns
            // this into pixels.
            Number width = configuration.screenWidthDp * (portrait ? 0.7f : 0.4f);
            window.setLayout(DisplayHelper.dp2px((getActivity()), width.intValue()), WindowManager.LayoutParams.WRAP_CONTENT);
            // A transparent window background leaves only the layout's own background visible
            // around the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 刷新权限申请列表
     */
    private void refreshPermissionsApplyList() {
        // The adapter gets a fresh list each time, so rows for permissions granted in the meantime
        // disappear. When both groups are held, the list is empty.
        descriptionListAdapter.setDataChanged(getPermissionsApplyList());
        if (permissionsListView != null) {
            // Posted so the height is computed after the list has laid out its new rows. Until the
            // footer is inflated the view is null and only the adapter data changes.
            permissionsListView.post(new Runnable() {
                @Override
                public void run() {
                    ViewHelper.autoCalculateListViewHeight(permissionsListView);
                }
            });
        }
    }

    private List<PermissionsDescription> getPermissionsApplyList() {
        // The device-info row appears only while READ_PHONE_STATE is missing.
        boolean hasPhoneInfoPermission = PermissionHelper.hasPermissions(getActivity(), Manifest.permission.READ_PHONE_STATE);
        List<PermissionsDescription> data = new ArrayList<>();
        if (!hasPhoneInfoPermission) {
            data.add(PermissionsDescription.create(getDrawableId("xt_small_default_select"),
                    getString("xt_permissions_device_info"),
                    getString("xt_permissions_device_description")));
        }
        // The storage row appears while this combined read and write storage check fails.
        boolean hasStoragePermission = PermissionHelper.hasPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!hasStoragePermission) {
            data.add(PermissionsDescription.create(getDrawableId("xt_small_default_select"),
                    getString("xt_permissions_storage_info"),
                    getString("xt_permissions_storage_description")));
        }
        return data;
    }

    /**
     * Opened as a child fragment. Its confirm ticks the box and re-enables confirm, whatever the
     * box's state was before.
     */
    public void showPrivacyPolicy() {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
        dialog.showDialog(getChildFragmentManager(), "privacy_policy");
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCheckPrivacyPolicy = true;
                privacyPolicyCheckIcon.setSelected(true);
                confirm.setSelected(isCheckPrivacyPolicy);
                confirm.setClickable(isCheckPrivacyPolicy);
            }
        });
    }

    private void requestPermissions(View view) {
        //如果已经有多个权限了直接处理
        if (PermissionHelper.hasPermissions(getActivity(), Constant.PERMISSION) && onConfirmListener != null) {
            dismissAllowingStateLoss();
            onConfirmListener.onClick(view);
            return;
        }
        PermissionHelper.requestPermissions(PermissionsPromptDialog.this,
                REQUEST_PERMISSION_CODE,
                Constant.PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper receives this dialog as the PermissionCallbacks target, so it can
        // dispatch the results to the methods below.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The dialog continues only when the granted list is as long as Constant.PERMISSION. If
        // two of three requested permissions are granted, 2 differs from 3 and the dialog stays
        // open.
        if (onConfirmListener != null && perms.size() == Constant.PERMISSION.size()) {
            dismissAllowingStateLoss();
            onConfirmListener.onClick(null);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial shows the rationale. An ordinary denial leaves the dialog as it
        // is, so the user can tap confirm again.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            Bundle param = RationaleDialogFragment.toBundle(
                    getString("xt_permissions_setting_tips"),
                    getString("xt_permissions_to_setting")
            );
            RationaleDialogFragment fragment = new RationaleDialogFragment();
            fragment.setArguments(param);
            fragment.show(getChildFragmentManager(), "RationaleDialogFragment");
            fragment.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system settings page for this app. Returning from it runs
                    // onResume, which refreshes the footer list.
                    DeviceHelper.startCurrentApplicationSettingActivity(getActivity());
                }
            });
        }
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_permissions_prompt";
    }

    /**
     * Holds its own list of rows; setDataChanged copies the given rows into it rather than keeping
     * the caller's list.
     */
    private static class PermissionsDescriptionListAdapter extends BaseAdapter {

        private final List<PermissionsDescription> currentList = new ArrayList<>();

        public void setDataChanged(List<PermissionsDescription> descriptions) {
            // Clearing first means that each call replaces all rows rather than appending to them.
            currentList.clear();
            currentList.addAll(descriptions);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public Object getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolder holder;
            // A recycled row reuses the child views cached in its tag, so inflation and view
            // lookup happen only for new rows.
            if (convertView == null) {
                convertView = inflater.inflate(ResHelper.getLayout(parent.getContext(), "xt_item_permissions_description"), null);
                holder = new ViewHolder();
                holder.check = ResHelper.findViewById(convertView, "xt_permissions_description_check");
                holder.title = ResHelper.findViewById(convertView, "xt_permissions_description_title");
                holder.description = ResHelper.findViewById(convertView, "xt_permissions_description_content");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PermissionsDescription description = currentList.get(position);
            holder.check.setImageResource(description.getCheck());
            holder.title.setText(description.getTitle());
            holder.description.setText(description.getDescription());
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public static class ViewHolder {
            private ImageView check;
            private TextView title;
            private TextView description;
        }
    }

    /**
     * Rows come from the note string array resource, read once in the constructor.
     */
    private static class DescriptionListAdapter extends BaseAdapter {

        private final String[] currentList;

        public DescriptionListAdapter(Context context) {
            currentList = ResHelper.getStringArray(context, "xt_permissions_description_note");
        }

        @Override
        public int getCount() {
            // A missing array gives zero rows, so getItem and getView are never asked for a
            // position.
            return currentList != null ? currentList.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return currentList != null ? currentList[position] : "";
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(ResHelper.getLayout(parent.getContext(), "xt_item_permissions_description_note"), null);
                holder = new ViewHolder();
                holder.noteText = ResHelper.findViewById(convertView, "permissions_description_note");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.noteText.setText(currentList != null ? currentList[position] : "");
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private static class ViewHolder {
            private TextView noteText;
        }
    }

}
