/*
 * Shows one game as a row with its icon, name, launch mode and an optional community-area button,
 * and handles taps on them. setData fills the views and stores the game, and the click handlers
 * and the uninstall subscriber all read that stored game, so it must run before any tap. Opening a
 * game may first warn that the installed copy has an unofficial signature. If the user then
 * uninstalls it, the resulting bus event opens the game's detail page. A launch mode the user
 * picks is saved in AppInjectModeManager, so later calls to setData show it again.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.manager.AppInjectModeManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PackageUninstallEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.dialog.SwitchInjectModeDialog;
import com.dortabex.center.utils.GameOpenUtils;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.PackageUtils;

import java.util.List;

public class LocalGameItem extends RelativeLayout implements View.OnClickListener {

    private TextView gameNameText;
    private TextView specialAreaButton;
    private TextView modeText;
    private ImageView gameIcon;
    private ImageView modeIcon;
    private LinearLayout modeLayout;
    private LinearLayout forbiddenLayout;
    private GameInfoList gameInfo;
    /**
     * Starts true and turns false once the unofficial-source dialog is shown. The uninstall
     * subscriber acts only while it is false. It is assigned only in initViews and
     * showUnofficialSourceDialog.
     */
    private Boolean canAutoOpen;
    /**
     * Read from the application context once here and reused by every label and icon lookup in
     * setData.
     */
    private PackageManager packageManager;

    public LocalGameItem(Context context) {
        this(context, null);
    }

    public LocalGameItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalGameItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.local_game_item, this);
        canAutoOpen = true;
        packageManager = ZApplication.getAppContext().getPackageManager();
        gameIcon = (ImageView) findViewById(R.id.iv_game);
        gameNameText = (TextView) findViewById(R.id.tv_game_name);
        modeIcon = (ImageView) findViewById(R.id.iv_mode);
        modeText = (TextView) findViewById(R.id.tv_mode);
        // The root, mode area, open button and special-area button all send taps to onClick, which
        // tells them apart by id. The forbidden layout gets no listener.
        ViewFinder.findViewWithClick(this, R.id.root_view, this);
        modeLayout = (LinearLayout) ViewFinder.findViewWithClick(this, R.id.mode_layout, this);
        forbiddenLayout = (LinearLayout) ViewFinder.findView(this, R.id.forbidden_layout);
        ViewFinder.findViewWithClick(this, R.id.btn_open, this);
        specialAreaButton = (TextView) ViewFinder.findViewWithClick(this, R.id.btn_special_area, this);
    }

    public void setData(GameInfoList gameInfo) {
        // 设置模式布局和禁用布局的显示
        if (GameOpenUtils.shouldSkipGame(gameInfo.getPackname())) {
            modeLayout.setVisibility(GONE);
            forbiddenLayout.setVisibility(VISIBLE);
        } else {
            modeLayout.setVisibility(VISIBLE);
            forbiddenLayout.setVisibility(GONE);
        }

        // 设置游戏图标和名称
        if (gameInfo.isLocalGame()) {
            try {

                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(gameInfo.getPackname(), 0);
                if (applicationInfo != null) {
                    String appName = applicationInfo.loadLabel(packageManager).toString();
                    gameNameText.setText(appName);
                    gameInfo.setGameName(appName);
                    Drawable drawable = applicationInfo.loadIcon(packageManager);
                    GlideUtils.loadRoundedImageWithDrawable(gameIcon, "", 40, drawable);
                }else {
                    gameNameText.setText("游戏名称");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            // Listed games load their icon from its URL with a corner radius of 40, falling back
            // to the app logo.
            GlideUtils.loadRoundedImage(gameIcon, gameInfo.getIconpath(), 40, R.mipmap.logo_dortabex);
            gameNameText.setText(gameInfo.getGamename());
        }

        boolean hasInjectMode = false;
        // A saved record for this package overrides the mode that came with gameInfo and is copied
        // into it, and the first match ends the search. With no match, gameInfo's own mode is
        // shown, where 1 means inject mode and any other value means native.
        List<AppInjectModeManager.AppInjectModeRecord> records = AppInjectModeManager.getInstance().getRecords();
        for (AppInjectModeManager.AppInjectModeRecord record : records) {
            if (record != null && record.getPackageName() != null && record.getPackageName().equals(gameInfo.getPackname())) {
                gameInfo.setInjectmode(record.getMode());
                updateModeView(record.getMode() == 1);
                hasInjectMode = true;
                break;
            }
        }
        if(!hasInjectMode){
            updateModeView(gameInfo.getInjectmode() == 1);
        }

        // The special-area button appears only when the game has a non-empty forum region.
        if (TextUtils.isEmpty(gameInfo.getBbsRegion())){
            specialAreaButton.setVisibility(View.GONE);
        }else {
            specialAreaButton.setVisibility(View.VISIBLE);
        }
        // Stored only after every view is set. onClick, needsSignatureCheck and the uninstall
        // subscriber read this field, so they act on the last bound game.
        this.gameInfo = gameInfo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_open:
                String packageName = gameInfo.getPackname();
                // Nothing happens for a package that is not installed. When the signature check
                // applies, the user is asked first; otherwise GameOpenUtils opens the game.
                if (PackageUtils.isPackageInstalled(getContext(), packageName)) {
                    if (needsSignatureCheck()) {
                        showUnofficialSourceDialog();
                    } else {
                        GameOpenUtils.openGame(getContext(), gameInfo);
                    }
                }
                break;
            case R.id.mode_layout:
                // The callback updates the icon, the bound gameInfo and the saved record together,
                // so the next setData finds the record and shows the same mode.
                SwitchInjectModeDialog dialog = new SwitchInjectModeDialog(new SwitchInjectModeDialog.ModeSelectListener() {
                    @Override
                    public void onModeSelected(int position) {
                        updateModeView(position == 1);
                        gameInfo.setInjectmode(position);
                        AppInjectModeManager.getInstance().recordInjectMode(gameInfo.getPackname(), position);
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putInt("mode_key", gameInfo.getInjectmode());
                bundle.putString("game_name_key", gameInfo.getGamename());
                bundle.putBoolean("from_game_list_key", true);
                dialog.setArguments(bundle);
                // The context is cast to MainActivity to reach its fragment manager, so this row
                // must be inflated with a MainActivity context or the tap throws
                // ClassCastException.
                dialog.show(((MainActivity) getContext()).getSupportFragmentManager(), "SwitchInjectModeDialog");
                break;
            case R.id.btn_special_area:
                CommunitySpecialAreaActivity.start(getContext(), gameInfo.getBbsRegionId());
                break;
        }
    }

    private void updateModeView(boolean isInjectMode) {
        if (isInjectMode) {
            modeText.setText("映射");
            modeIcon.setImageResource(R.mipmap.icon_mode_inject);
        } else {
            modeText.setText("原生");
            modeIcon.setImageResource(R.mipmap.icon_mode_native);
        }
    }

    private Boolean needsSignatureCheck() {
        // True only when the game's signature flag is "1" and PackageUtils reports that the
        // installed package lacks the official signature. A null flag gives false.
        return gameInfo.getSignature() != null && gameInfo.getSignature().equals("1") && !PackageUtils.hasOfficialSignature(getContext(), gameInfo.getPackname());
    }

    private void showUnofficialSourceDialog() {
        // Cleared before the dialog appears, so any later uninstall of this package, including the
        // one the negative button starts, makes the subscriber open the game's detail page.
        canAutoOpen = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.not_from_zuoyouapp);
        // Continuing launches the game through PackageUtils.launchGame directly rather than
        // GameOpenUtils.openGame. The other button uninstalls the package.
        builder.setPositiveButton(R.string.still_open, (dialog, which) -> PackageUtils.launchGame(getContext(), gameInfo.getPackname()));
        builder.setNegativeButton(R.string.download_again, (dialog, which) -> PackageUtils.uninstallPackage(getContext(), gameInfo.getPackname()));
        builder.show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The bus delivers PackageUninstallEvent to this row only while it is attached;
        // onDetachedFromWindow unregisters it.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void packageUninstall(PackageUninstallEvent event) {
        // Opens the detail page only for this row's own package, only when the game has an id, and
        // only after the unofficial-source dialog has cleared canAutoOpen.
        if (gameInfo != null && event != null && !TextUtils.isEmpty(event.getPackageName()) && event.getPackageName().equals(gameInfo.getPackname()) && gameInfo.getGameid() != null && !canAutoOpen) {
            FragmentLauncher.openGameDetail(getContext(), gameInfo.getGameid(), "default", false);
        }
    }
}
