/*
 * Shows one installed app as a row with its label, its icon and an add or remove action text.
 * setData fills the row from an AppInfos entry and picks the action text from isAdd().
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.AppInfos;
import com.dortabex.center.utils.ImageUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.StringHelper;

public class AddGameItemView extends LinearLayout {
    public TextView nameView, addView;
    private ImageView iconView;
    /**
     * Taken from the application context in the constructor, after initViews, and used by setData
     * to load labels and icons.
     */
    private PackageManager packageManager;

    public AddGameItemView(Context context) {
        this(context, null);
    }

    public AddGameItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddGameItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        packageManager = ZApplication.getAppContext().getPackageManager();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.addgame_item, this);
        nameView = (TextView) findViewById(R.id.tv_name);
        addView = (TextView) findViewById(R.id.tv_add);
        iconView = (ImageView) findViewById(R.id.icons);
    }

    /**
     * A null entry, or an app without a launcher activity, returns before anything is set, so the
     * row keeps whatever it showed before.
     */
    public void setData(AppInfos mInfos) {
        if (mInfos == null) {
            return;
        }
        ApplicationInfo applicationInfo = mInfos.getApplicationInfo();
        if (!PackageUtils.hasLauncherActivity(ZApplication.getAppContext(), applicationInfo.packageName)) {
            // 如果非可启动的应用，直接过滤
            return;
        }
        nameView.setText(applicationInfo.loadLabel(packageManager));
        ImageUtils.loadImageDrawable(iconView, "", 0, applicationInfo.loadIcon(packageManager));
        // An app already added shows the remove text in red, otherwise the add text in blue; both
        // cases use the same background.
        if (mInfos.isAdd()) {
            addView.setText(StringHelper.getStringRes(R.string.remove));
            addView.setTextColor(getResources().getColor(R.color.color_ff0025));
            addView.setBackgroundResource(R.drawable.bg_soild_f2f2f2_r20);
        } else {
            addView.setText(StringHelper.getStringRes(R.string.add));
            addView.setTextColor(getResources().getColor(R.color.color_038AFD));
            addView.setBackgroundResource(R.drawable.bg_soild_f2f2f2_r20);
        }
    }
}
