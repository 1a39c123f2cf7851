/*
 * Binds one entry of the user's game list, which is either a game row or a banner header depending
 * on the entry's view type. A game row takes its name and icon from the installed package for
 * local games and from the server entry otherwise. Its toggle between inject modes 1 and 2 saves
 * the choice per package in AppInjectModeManager, and saved records override the server default
 * when the row is shown. gameInfo, set by setData, is shared by the click handlers and the toggle
 * listener. While attached, the view listens on the event bus, so an uninstall that follows the
 * unverified-signature dialog opens the game's detail page.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttpserver.download.DownloadManager;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.manager.AppInjectModeManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PackageUninstallEvent;
import com.dortabex.center.business.otto.ShopJumpEvent;
import com.dortabex.center.business.otto.ToShopEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.ActivePageActivity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.activity.YouzanWebActivity;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GameOpenUtils;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LinkThirdUtils;
import com.dortabex.center.utils.PackageUtils;

import java.util.List;

public class MineGameItem extends RelativeLayout implements View.OnClickListener {
    public DownloadManager downloadManager;
    private GameInfoList gameInfo;
    private ImageView gameIcon;
    private TextView gameName;
    private RelativeLayout gameItemLayout, deletePackLayout, line2Layout;
    private View line;
    /**
     * Set to true in initViews and to false by showDownloadDialog, after which packageUninstall
     * may redirect to the detail page. No code in this class sets it back to true.
     */
    private Boolean allowRedirect;
    private ImageView giftFlag;
    //描述文字
    private TextView descText;
    private View communityView;
    private SwitchButton toggle;
    private View itemView;
    private LinearLayout headerView;
    private TextView gameTimeText;
    /**
     * Overwritten in initViews from the game_time_switch preference, default true; when it is
     * false, setData blanks the play time. It is read once per view, so a later preference change
     * affects only newly built views.
     */
    private boolean gameTime = true;

    private boolean enabledFlag = true;


    public MineGameItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        // Taken from the application context rather than the view's context.
        packageManager = ZApplication.getAppContext().getPackageManager();

    }

    public MineGameItem(Context context) {
        this(context, null, 0);
    }


    public MineGameItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        allowRedirect = true;
        LayoutInflater.from(getContext()).inflate(R.layout.minegameitem, this);
        gameName = (TextView) ViewFinder.findView(this, R.id.tv_gamename);
        gameIcon = (ImageView) ViewFinder.findView(this, R.id.iv_item_game);

        // The row body, the delete area and tv_item_down1 use the three-argument lookup; these are
        // the ids onClick switches on.
        gameItemLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rl_minegame, this);

        deletePackLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rl_delete_pack, this);
        ViewFinder.findView(this, R.id.tv_item_down1, this);
        downloadManager = DownloadManager.getInstance();
        line2Layout = (RelativeLayout) ViewFinder.findView(this, R.id.view_line2);

        line = (View) ViewFinder.findView(this, R.id.line11);

        giftFlag = (ImageView) ViewFinder.findView(this, R.id.iv_gift_flag);
        //描述文字
        descText = (TextView) ViewFinder.findView(this, R.id.tv_item_desc);

        toggle = (SwitchButton) ViewFinder.findView(this, R.id.cb_toggle);
        gameTimeText = (TextView) ViewFinder.findView(this, R.id.device_game_time);
        // A user flip saves mode 1 when checked and mode 2 when unchecked for the current package
        // and swaps the background. The listener reads gameInfo, so it relies on setData having
        // bound an entry.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //直接设置Drawable
                    toggle.setBackDrawable(getResources().getDrawable(R.mipmap.yingshe_bg));
                    AppInjectModeManager.getInstance().recordInjectMode(gameInfo.getPackname(), 1);
                } else {
                    //直接设置Drawable
                    toggle.setBackDrawable(getResources().getDrawable(R.mipmap.yuansheng_bg));
                    AppInjectModeManager.getInstance().recordInjectMode(gameInfo.getPackname(), 2);
                }
            }
        });

        communityView = findViewById(R.id.tv_community);
        communityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the community area by region id, while setItemView decides visibility from
                // the separate getBbsRegion field.
                CommunitySpecialAreaActivity.start(getContext(), gameInfo.getBbsRegionId());
            }
        });
        itemView = findViewById(R.id.item_view);
        headerView = (LinearLayout) findViewById(R.id.header_view);
        gameTime = DefaultPrefs.getInstance().getBoolean("game_time_switch", true);
    }

    public void setData(GameInfoList info) {

        // A null entry is ignored, leaving the previous binding, gameInfo included, in place.
        if (info == null) {
            return;
        }
        gameInfo = info;
        // Play time shows only when the entry has a value and the preference is on. Otherwise it
        // is cleared, so text from an earlier setData call does not remain.
        if (TextUtils.isEmpty(gameInfo.getGameTime()) || !gameTime) {
            gameTimeText.setText("");
        } else {
            gameTimeText.setText(gameInfo.getGameTime());
        }
        // View type 0 is a game row and 1 a banner header; any other value changes neither
        // section's visibility.
        if (gameInfo.getViewType() == 0) {
            itemView.setVisibility(VISIBLE);
            headerView.setVisibility(GONE);
            setItemView(info);

        } else if (gameInfo.getViewType() == 1) {
            // Old banner views are removed first; without this, each setData call would add
            // another banner to the header.
            headerView.removeAllViews();
            itemView.setVisibility(GONE);
            headerView.setVisibility(VISIBLE);
            BannerItemView1 bannerItemView1 = new BannerItemView1(getContext());
            // The banner gets the px200 dimension as its height and the header as its nest parent
            // before being added.
            bannerItemView1.setViewHeight(getContext().getResources().getDimensionPixelSize(R.dimen.px200));
            bannerItemView1.setNestParent(headerView);
            headerView.addView(bannerItemView1);
            // The binder runs for each banner page and attaches a click handler that routes on the
            // banner's action type, using its action string as an id or URL.
            bannerItemView1.setData(gameInfo.getBannerList(), new BannerBinder() {
                @Override
                public <T> void bind(View itemView, int position, T data) {
                    final GameInfoList.BannerBean banner = (GameInfoList.BannerBean) data;
                    String url = banner.getImgUrl();
                    RoundImageView imageView = (RoundImageView) itemView.findViewById(R.id.iv_index_banner);
                    GlideUtils.loadImageWithResId(imageView, url, R.mipmap.index_banner_default);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            banner.getBannerName();
                            String bannerType = banner.getActionType();
                            String bannerId = banner.getAction();
                            String module = banner.getMemo();
                            // A missing or unknown action type does nothing.
                            switch (bannerType == null ? "" : bannerType) {
                                // Codes 1, 2 and 4 require a non-empty action. The other codes
                                // pass the action on as it is, even when empty.
                                case "1":
                                    if (!TextUtils.isEmpty(bannerId)) {
                                        FragmentLauncher.openGameDetail(getContext(), bannerId, "relate_enter", false);
                                    }
                                    break;
                                case "2":
                                    if (!TextUtils.isEmpty(bannerId)) {
                                        // Memo "1" takes the openFragment4192 route with the raw
                                        // id. Any other memo, null included, passes a bundle
                                        // holding the id and an enter_type of From List.
                                        if ("1".equals(module)) {
                                            FragmentLauncher.openFragment4192(getContext(), bannerId);
                                        } else {
                                            Bundle maodBundle = new Bundle();
                                            maodBundle.putString("id", bannerId);
                                            maodBundle.putString("enter_type", "From List");
                                            FragmentLauncher.openFragment4121(getContext(), maodBundle);
                                        }
                                    }
                                    break;
                                case "3":

                                    // Types 3 and 6 start WebViewActivity and ActivePageActivity
                                    // respectively, with the action as the url extra.
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), WebViewActivity.class);
                                    intent.putExtra("url", bannerId);
                                    getContext().startActivity(intent);
                                    break;
                                case "4":
                                    if (!TextUtils.isEmpty(bannerId)) {
                                        // The page URL is the web root plus a fixed path, and the
                                        // banner's action becomes the id of the ShuoyouDetail
                                        // handed to the launcher.
                                        String url = AppUrls.getWebRootUrl() + "saygame/index.html";
                                        ShuoyouDetail detail = new ShuoyouDetail();
                                        detail.setId(bannerId);
                                        detail.setUrl(url);
                                        FragmentLauncher.openShuoyouWeb(getContext(), detail);

                                    }
                                    break;
                                case "5":

                                    // Types 5 and 10 both open the action as a web link; 5
                                    // discards any exception, while 10 prints its stack trace.
                                    try {
                                        LinkThirdUtils.openWebLink(bannerId);
                                    } catch (Exception e) {
                                    }
                                    break;
                                case "6":

                                    Intent intent6 = new Intent();
                                    intent6.setClass(getContext(), ActivePageActivity.class);

                                    intent6.putExtra("url", bannerId);

                                    getContext().startActivity(intent6);
                                    break;
                                case "7":
                                    Bundle bundle = new Bundle();
                                    bundle.putString("vid", bannerId);
                                    // Video play is launched with the application context and a
                                    // bundle carrying the action as vid.
                                    FragmentLauncher.openVideoPlay(ZApplication.getAppContext(), bundle);
                                    break;
                                case "8":
                                    CommonWebviewActivity.startWithUrl(getContext(), bannerId);
                                    break;
                                case "9":
                                    YouzanWebActivity.start(getContext(), bannerId);
                                    break;
                                case "10":
                                    try {
                                        LinkThirdUtils.openWebLink(bannerId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "11":
                                    // Types 11 and 12 hand the action to LinkThirdUtils' native
                                    // and third-party openers; type 13 only posts ToShopEvent.
                                    LinkThirdUtils.openNativeLink(bannerId);
                                    break;
                                case "12":
                                    LinkThirdUtils.openThirdPartyLink(bannerId);
                                    break;
                                case "13":
                                    BusProvider.post(new ToShopEvent());
                                    break;
                                case "14":
                                    // The shop id and sort order are written to AppState before
                                    // either event is posted, so both values are already set when
                                    // the events go out.
                                    AppState.shopDetailId = bannerId;
                                    AppState.sortOrder = 1;
                                    BusProvider.post(new ToShopEvent());
                                    BusProvider.post(new ShopJumpEvent(1));
                                    break;
                            }
                        }
                    });
                }
            });
        }

    }

    private void setItemView(GameInfoList info) {
        // Gift flag "1" shows the marker and "0" makes it invisible while keeping its space. Null
        // or any other value leaves the previous visibility.
        if (gameInfo.getGiftflag() != null && gameInfo.getGiftflag().equals("1")) {
            giftFlag.setVisibility(VISIBLE);
        }

        if (gameInfo.getGiftflag() != null && gameInfo.getGiftflag().equals("0")) {
            giftFlag.setVisibility(INVISIBLE);
        }
        // Local games take their label and icon from the installed package. If the package is not
        // installed, getApplicationInfo throws NameNotFoundException, which is caught and printed,
        // leaving name and icon as they were.
        if (info.isLocalGame()) {
            try {
                ApplicationInfo mInfo = packageManager.getApplicationInfo(gameInfo.getPackname(), 0);
                if (mInfo != null) {
                    CharSequence gameNameStr = mInfo.loadLabel(packageManager);
                    gameName.setText(gameNameStr);
                    GlideUtils.loadRoundedImageWithDrawable(gameIcon, "", 40, mInfo.loadIcon(packageManager));
                } else {
                    gameName.setText("游戏名称");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            GlideUtils.loadRoundedImage(gameIcon, gameInfo.getIconpath(), 40, R.mipmap.logo_dortabex);
            gameName.setText(gameInfo.getGamename());
        }
        // The text follows only the server inject mode: 1 gives the mapped label, and any other
        // value gives the native label.
        descText.setText(gameInfo.getInjectmode() == 1 ? "映射" : "原生");


        if (!TextUtils.isEmpty(info.getBbsRegion())) {
            communityView.setVisibility(VISIBLE);
        } else {
            communityView.setVisibility(GONE);
        }

        // Saved records take precedence: the first record whose package name equals this game's
        // sets the toggle and background, then the loop stops.
        boolean isHasReocrd = false;
        //记录是否已经设置

        List<AppInjectModeManager.AppInjectModeRecord> records = AppInjectModeManager.getInstance().getRecords();
        for (AppInjectModeManager.AppInjectModeRecord record : records) {
            if (record != null && record.getPackageName() != null && record.getPackageName().equals(gameInfo.getPackname())) {
                // Record mode 1 checks the toggle, and any other mode unchecks it.
                toggle.setCheckedImmediatelyNoEvent(record.getMode() == 1);
                if (record.getMode() == 1) {
                    //直接设置Drawable
                    toggle.setBackDrawable(getResources().getDrawable(R.mipmap.yingshe_bg));
                } else {
                    //直接设置Drawable
                    toggle.setBackDrawable(getResources().getDrawable(R.mipmap.yuansheng_bg));
                }
                isHasReocrd = true;
                break;
            }
        }
        if (!isHasReocrd) {
            //没有配置过，采用下发配置
            toggle.setCheckedImmediatelyNoEvent(gameInfo.getInjectmode() == 1);
            if (gameInfo.getInjectmode() == 1) {
                //直接设置Drawable
                toggle.setBackDrawable(getResources().getDrawable(R.mipmap.yingshe_bg));
            } else {
                //直接设置Drawable
                toggle.setBackDrawable(getResources().getDrawable(R.mipmap.yuansheng_bg));
            }
        }

        // Change-button flag "2" hides the toggle and sets the play-time text's left margin to 0.
        // Any other value, null included, shows the toggle and sets that margin to the px145
        // dimension.
        RelativeLayout.LayoutParams params = (LayoutParams) gameTimeText.getLayoutParams();
        if("2".equals(info.getIsShowChangeBtn())) {
            toggle.setVisibility(GONE);
            params.leftMargin = 0;
        }else{
            toggle.setVisibility(VISIBLE);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.px145);
        }

        // Reassigning the params applies the changed margin.
        gameTimeText.setLayoutParams(params);


    }

    /**
     * true hides line2Layout and line, while false shows line2Layout.
     */
    public void setLineGone(boolean isgone) {
        if (isgone) {
            line2Layout.setVisibility(GONE);
            line.setVisibility(GONE);
        } else {
            line2Layout.setVisibility(VISIBLE);
            line.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_delete_pack:

                break;
            case R.id.rl_minegame:
                // The detail page opens only for entries whose shelf flag is 1 and that have a
                // game id.
                if (gameInfo.getIsShelves() == 1) {
                    if (gameInfo == null || gameInfo.getGameid() == null) {
                        return;
                    }
                    FragmentLauncher.openGameDetail(getContext(), gameInfo.getGameid(), "default", false);
                }
                break;
            // Acts only when the package is installed: an unverified signature shows the warning
            // dialog, and otherwise GameOpenUtils opens the game. A package that is not installed
            // gets no response.
            case R.id.tv_item_down1:

                String packName = gameInfo.getPackname();
                if (PackageUtils.isPackageInstalled(getContext(), packName)) {
                    if(isUnverifiedGame()){
                        showDownloadDialog();
                    }else {
                        GameOpenUtils.openGame(getContext(), gameInfo);
                    }
                }
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so uninstall events reach this view only while it is in
        // a window. On detach, unregister runs before super.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Set in the constructor after initViews; setItemView uses it to read the label and icon of
     * installed local games.
     */
    private PackageManager packageManager;

    /**
     * 显示下载框
     */
    private void showDownloadDialog() {
        // Marks that the dialog was shown, so a later uninstall event for this package makes
        // packageUninstall open the detail page.
        allowRedirect = false;
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage(R.string.not_from_zuoyouapp);
        dialog.setPositiveButton(R.string.still_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PackageUtils.launchGame(getContext(), gameInfo.getPackname());
            }
        });
        dialog.setNegativeButton(R.string.download_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If a PackageUninstallEvent for this package arrives afterwards, packageUninstall
                // opens the detail page, because allowRedirect is now false.
                PackageUtils.uninstallPackage(getContext(), gameInfo.getPackname());
            }
        });
        dialog.show();
    }

    /**
     * 判断是否为未核实游戏
     */
    private Boolean isUnverifiedGame() {
        // True only when the server marks signature "1" and PackageUtils finds no official
        // signature on the installed package; any other signature value skips the check.
        return gameInfo.getSignature() != null
                && gameInfo.getSignature().equals("1")
                && !PackageUtils.hasOfficialSignature(getContext(), gameInfo.getPackname());
    }

    @Subscribe
    public void packageUninstall(PackageUninstallEvent event) {
        // Ignores events that arrive before setData, null events and empty package names. Only the
        // package bound to this view, and only when it has a game id, can lead to navigation.
        if (gameInfo == null || event == null || TextUtils.isEmpty(event.getPackageName())) {
            return;
        }
        String packageName = event.getPackageName();
        if (packageName.equals(gameInfo.getPackname())) {
            if (gameInfo.getGameid() == null) {
                return;
            }
            // Redirects only after showDownloadDialog has run for this view.
            if (!allowRedirect) {
                FragmentLauncher.openGameDetail(getContext(), gameInfo.getGameid(), "default", false);
            }
        }
    }

}
