/*
 * Shows a user's profile page as one RecyclerView list whose first row is a header (item type
 * 2001) built from the user detail, followed by rows for the chosen tab: posts, replies,
 * collections, browse history, likes or medals. Each tab number from 1 to 6 picks a loader. Each
 * loader requests a page of rows, gives every row an item type and hands the page to the base
 * class through applyPageData, then puts the header back on page 1. The tab state lives in
 * currentTab and is shown in two places, the fragment's own sticky tab bar and the header view
 * topLayout, so every tab change updates both. Collections and history also have an edit mode:
 * each row's selectStatus (0 outside edit mode, 1 selectable, 2 selected) drives the batch delete
 * requests, after which page 1 and the tab counts are loaded again.
 */
package com.dortabex.center.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BbsUserPostStatisticsData;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.bean.MessageCenterEntity;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PersonalHomePageEntity;
import com.dortabex.center.bean.PersonalHomepageUserInfoBean;
import com.dortabex.center.bean.ThemeBean;
import com.dortabex.center.business.manager.ThemeManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.PersonalHomeAdapter;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.MedalListLayout;
import com.dortabex.center.ui.widget.MessageCenterCommonItemView;
import com.dortabex.center.ui.widget.PersonalCollectItemView1;
import com.dortabex.center.ui.widget.PersonalEmptyItemView;
import com.dortabex.center.ui.widget.PersonalPostItemView1;
import com.dortabex.center.ui.widget.PersonalTopLayoutView;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

/**
 * 个人主页Fragment
 */
public class PersonalHomeFragment extends RecyclerFragment<PersonalHomePageEntity, RecyclerView.Adapter> {

    /**
     * Argument keys written by newInstance and read back in onPreCreate.
     */
    private static final String KEY_UID = "uid";
    private static final String KEY_TAB = "tab";

    private String userId;                // 用户ID
    private int currentTab;               // 当前选中的Tab
    /**
     * Stays true until the header row is first bound. That bind then applies the saved tab to the
     * header view, which does not exist yet when initViews runs.
     */
    private boolean firstLoad = true;

    // Views
    private PersonalTopLayoutView topLayout;

    // Tab views
    private LinearLayout postTabLayout;
    private LinearLayout replyTabLayout;
    private LinearLayout collectionTabLayout;
    private LinearLayout browseHistoryTabLayout;
    private LinearLayout praiseTabLayout;
    private LinearLayout achievementTabLayout;

    /**
     * Each tab has one label, one count and one indicator, in tab order 1 to 6; selectTab restyles
     * all of them on every change.
     */
    private TextView postTabText;
    private TextView replyTabText;
    private TextView collectionTabText;
    private TextView browseHistoryTabText;
    private TextView praiseTabText;
    private TextView achievementTabText;

    /**
     * Filled in by loadPostStatistics.
     */
    private TextView postCountText;
    private TextView replyCountText;
    private TextView collectionCountText;
    private TextView browseHistoryCountText;
    private TextView praiseCountText;
    private TextView achievementCountText;

    private View postTabIndicator;
    private View replyTabIndicator;
    private View collectionTabIndicator;
    private View browseHistoryTabIndicator;
    private View praiseTabIndicator;
    private View achievementTabIndicator;

    // Header views
    private android.widget.RelativeLayout header2Layout;
    /**
     * A copy of the tab bar pinned at the top of the screen. The scroll listener shows it once the
     * header's own tab bar has risen above a fixed window offset.
     */
    private android.widget.RelativeLayout stickyTabLayout;
    private LinearLayout header2TopLayout;
    private LinearLayout header2Bg1Layout;
    private LinearLayout header2Bg2Layout;
    private ImageView avatarImage;
    private TextView nickNameText;
    private TextView trophyText;
    private TextView followButton;

    // Edit mode views
    private View deleteAllLayout;
    private ImageView selectAllImage;
    private TextView selectSizeText;
    private TextView cancelAllButton;
    private TextView editButton;

    // Data
    private PersonalHomeAdapter adapter;
    /**
     * User detail from loadUserInfo. It stays null until the first successful response, and
     * inserting the header row waits for it.
     */
    private PersonalHomepageUserInfoBean userInfo;

    private String defaultTypeId = "1";

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Supplies the list adapter to the base class.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createPersonalAdapter();
    }

    /**
     * Builds the adapter on the base class's items list and keeps it in adapter, which
     * setupAdapterCallback and the notifyDataSetChanged calls below rely on.
     */
    protected CommonAdapter createPersonalAdapter() {
        adapter = new PersonalHomeAdapter(getContext(), (List) items);
        return adapter;
    }

    /**
     * Reads the arguments set by newInstance, so getArguments must not be null. A missing tab
     * falls back to 1, the posts tab.
     */
    @Override
    public void onPreCreate() {
        Bundle args = getArguments();
        userId = args.getString(KEY_UID);
        currentTab = args.getInt(KEY_TAB, 1);
    }

    /**
     * Finds and wires every view, then runs setupAdapterCallback, restores the tab and requests
     * the tab counts and theme backgrounds. setupAdapterCallback needs adapter to be set already
     * by createPersonalAdapter. Pull-to-refresh is turned off, so lists reload only through tab
     * changes, deletes and onLoadData.
     */
    @Override
    public void initViews(View containerView) {
        super.initViews(containerView);
        setPullRefreshEnabled(false);

        // Initialize edit mode views
        deleteAllLayout = findViewById(R.id.del_all_layout);
        selectAllImage = findViewById(R.id.selectAllImageView);
        // Switches between all selected (status 2) and all unselected but selectable (status 1),
        // based on the rows as they are now. It then refreshes the selected-count label.
        // selectSizeText is assigned a few lines below, before any click can arrive.
        selectAllImage.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAllSelected()) {
                    // Deselect all
                    selectAllImage.setBackgroundResource(R.mipmap.gou_unselected);
                    deselectAll();
                } else {
                    // Select all
                    selectAllImage.setBackgroundResource(R.mipmap.gou);
                    selectAll();
                }
                selectSizeText.setText("已选" + getSelectedCount() + "个内容");
            }
        });
        selectSizeText = findViewById(R.id.selectSize);
        TextView deleteButton = findViewById(R.id.delBtn);
        // Deletes the checked rows of the collections tab (3) or the history tab (4). On other
        // tabs a selection triggers nothing, and an empty selection only shows a toast.
        deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getSelectedCount() > 0) {
                    if (currentTab == 3) {
                        deleteCollections();
                    } else if (currentTab == 4) {
                        deleteHistory(false);
                    }
                } else {
                    ToastUtils.showReplacingToast("请选择要删除的收藏");
                }
            }
        });
        cancelAllButton = findViewById(R.id.cancelAllBtn);
        // Clears all browse history at once. selectTab makes this button visible only on tab 4.
        cancelAllButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab == 4) {
                    // Delete all history
                    deleteHistory(true);
                }
            }
        });

        // Initialize header views
        header2Layout = findViewById(R.id.header2);
        stickyTabLayout = findViewById(R.id.tabLayoutX);
        header2TopLayout = findViewById(R.id.header2Top);
        header2Bg1Layout = findViewById(R.id.header2Bg1);
        header2Bg2Layout = findViewById(R.id.header2Bg2);
        avatarImage = findViewById(R.id.iv_userPhoto1);
        nickNameText = findViewById(R.id.nickName1);
        trophyText = findViewById(R.id.tag1);

        // Initialize tab views
        postTabLayout = findViewById(R.id.post_tab);
        // Each tab click updates the fragment's tab bar through selectTab, then mirrors the choice
        // into the header view once it has been bound. Clicks pass true to the header call, while
        // restoreTabState passes false.
        postTabLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                if (topLayout != null) {
                    topLayout.selectPostTab(true);
                }
            }
        });
        replyTabLayout = findViewById(R.id.reply_tab);
        replyTabLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
                if (topLayout != null) {
                    topLayout.selectReplyTab(true);
                }
            }
        });
        collectionTabLayout = findViewById(R.id.collection_tab);
        collectionTabLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(3);
                if (topLayout != null) {
                    topLayout.selectCollectionTab(true);
                }
            }
        });
        browseHistoryTabLayout = findViewById(R.id.browse_history_tab);
        browseHistoryTabLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(4);
                if (topLayout != null) {
                    topLayout.selectBrowseHistoryTab(true);
                }
            }
        });
        praiseTabLayout = findViewById(R.id.praise_tab);
        praiseTabLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(5);
                if (topLayout != null) {
                    topLayout.selectPraiseTab(true);
                }
            }
        });
        achievementTabLayout = findViewById(R.id.achievement_tab);
        achievementTabLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(6);
                if (topLayout != null) {
                    topLayout.selectAchievementTab(true);
                }
            }
        });

        postTabText = findViewById(R.id.postTabTextView);
        replyTabText = findViewById(R.id.replyTabTextView);
        collectionTabText = findViewById(R.id.collectionTabTextView);
        browseHistoryTabText = findViewById(R.id.browseHistoryTabTextView);
        praiseTabText = findViewById(R.id.praiseTabTextView);
        achievementTabText = findViewById(R.id.achievementTabTextView);

        postCountText = findViewById(R.id.postTabCount);
        replyCountText = findViewById(R.id.replyTabCount);
        collectionCountText = findViewById(R.id.collectionTabCount);
        browseHistoryCountText = findViewById(R.id.browseHistoryTabCount);
        praiseCountText = findViewById(R.id.praiseTabCount);
        achievementCountText = findViewById(R.id.achievementTabCount);

        postTabIndicator = findViewById(R.id.line1);
        replyTabIndicator = findViewById(R.id.line2);
        collectionTabIndicator = findViewById(R.id.line3);
        browseHistoryTabIndicator = findViewById(R.id.line4);
        praiseTabIndicator = findViewById(R.id.line5);
        achievementTabIndicator = findViewById(R.id.line6);

        followButton = findViewById(R.id.followBtn);
        // Following needs a login. Without one, this opens the main page for a result with request
        // code 4096 and stops. With a login it toggles following through follow, but only after
        // userInfo has loaded.
        followButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check login status
                if (!isLoggedIn()) {
                    FragmentLauncher.openMainPageForResult((Activity) getContext(), 4096);
                    return;
                }
                if (userInfo != null) {
                    follow(userInfo.getUserId());
                }
            }
        });

        editButton = findViewById(R.id.edit);
        editButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEditMode(currentTab);
            }
        });

        // Add scroll listener for sticky header
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i1) {
                super.onScrolled(recyclerView, i, i1);
                // Acts only while the header view is the first visible child. Once the header
                // scrolls out, the last alpha and visibility values stay as they were.
                View childAt = recyclerView.getChildAt(0);
                if (childAt != null && childAt instanceof PersonalTopLayoutView) {
                    PersonalTopLayoutView layoutView = (PersonalTopLayoutView) childAt;
                    int paddingTop = layoutView.getHeight();
                    View tabLayout2 = layoutView.findViewById(R.id.tabLayout2);
                    int[] location = new int[2];
                    tabLayout2.getLocationInWindow(location);
                    int top = location[1];
                    Log.d("initListener--log", "onScrolled: " + paddingTop);

                    // Fades the top bar as the header's tab bar rises in the window. For example,
                    // with a 1000 px header, a 100 px tabLayout2 and its top at 555: a = (855 -
                    // 555) / (1000 - 255 - 100) = 300 / 645, about 0.47. The result is not
                    // clamped, so it can fall outside 0 to 1.
                    float a = (float) (855 - top) / (paddingTop - 255 - tabLayout2.getHeight());
                    header2Bg1Layout.setAlpha(a);
                    header2TopLayout.setAlpha(a);
                    Log.d("initListener--log1", "onScrolled: " + top + " a : " + a);
                    // Once the top of the header's tab bar is above 255 px in the window, the
                    // sticky tab bar and its background show. Below that they are made INVISIBLE,
                    // so they keep their layout space.
                    if (top < 255) {
                        stickyTabLayout.setVisibility(android.view.View.VISIBLE);
                        header2Bg2Layout.setVisibility(android.view.View.VISIBLE);
                    } else {
                        stickyTabLayout.setVisibility(android.view.View.INVISIBLE);
                        header2Bg2Layout.setVisibility(android.view.View.INVISIBLE);
                    }
                }
            }
        });

        // Setup adapter callbacks
        setupAdapterCallback();

        // Restore selected tab state
        restoreTabState();

        // The tab counts load separately from the list. applyThemeBackground needs
        // header2Bg1Layout and header2Bg2Layout, found above.
        loadPostStatistics();
        applyThemeBackground();
    }

    /**
     * Theme id 0 uses the two bundled title backgrounds. Any other theme loads the theme's user
     * index background image twice. The first load is a bitmap cut to its top px212 pixels, for
     * header2Bg1Layout. The second is a drawable left whole, for header2Bg2Layout. With no theme
     * bean, both backgrounds keep what they had.
     */
    public void applyThemeBackground() {
        boolean isDefaultTheme = ThemeManager.getInstance().getThemeId() == 0;
        if (isDefaultTheme) {
            header2Bg1Layout.setBackground(getContext().getResources().getDrawable(R.mipmap.bg_personal_title));
            header2Bg2Layout.setBackground(getContext().getResources().getDrawable(R.mipmap.bg_personal_title1));
            return;
        }

        if (ThemeManager.getInstance().getThemeBean() == null) {
            return;
        }

        ThemeBean.UserConfig usercofig = ThemeManager.getInstance().getThemeBean().getUserConfig();

        // This first load goes through the application context. The cut keeps the image's full
        // intrinsic width.
        Glide.with(ZApplication.getAppContext())
                .load(usercofig.getUserIndexBgImage())
                .asBitmap()
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                        int height = ZApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.px212);
                        // 裁剪bitmap
                        Drawable drawable = new BitmapDrawable(ZApplication.getAppContext().getResources(), resource);
                        int width = drawable.getIntrinsicWidth();
                        // The cut starts at the top-left corner. Its height is the px212 dimension
                        // resource, already in pixels.
                        Bitmap bitmap1 = Bitmap.createBitmap(resource, 0, 0, width, height);
                        BitmapDrawable drawable1 = new BitmapDrawable(bitmap1);
                        header2Bg1Layout.setBackground(drawable1);
                    }
                });

        Glide.with(getContext())
                .load(usercofig.getUserIndexBgImage())
                .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                            header2Bg2Layout.setBackground(resource);
                        }
                    });
    }

    /**
     * Counts as logged in when StringUtils.decode of the stored account value is non-empty. Every
     * request below sends that same decoded value as its token parameter.
     */
    private boolean isLoggedIn() {
        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        String token = StringUtils.decode(account);
        return !TextUtils.isEmpty(token);
    }

    /**
     * Resets all six tab labels and indicators to the normal style, then highlights the chosen
     * tab. The edit button shows only for tabs 3 and 4, and the clear-all button only for tab 4.
     * currentTab is stored for any value, so a number outside 1 to 6 leaves every tab
     * unhighlighted but still changes which responses are accepted.
     */
    private void selectTab(int tab) {
        LogUtils2.logDebug("changeTab-log", "" + tab);
        // Reset all tab indicators
        postTabIndicator.setVisibility(android.view.View.INVISIBLE);
        replyTabIndicator.setVisibility(android.view.View.INVISIBLE);
        collectionTabIndicator.setVisibility(android.view.View.INVISIBLE);
        browseHistoryTabIndicator.setVisibility(android.view.View.INVISIBLE);
        praiseTabIndicator.setVisibility(android.view.View.INVISIBLE);
        achievementTabIndicator.setVisibility(android.view.View.INVISIBLE);

        // Both sizes are resolved to pixels and applied with COMPLEX_UNIT_PX, so the text size is
        // not scaled a second time.
        int normalTextSize = getResources().getDimensionPixelSize(R.dimen.px41);
        int selectedTextSize = getResources().getDimensionPixelSize(R.dimen.px50);

        postTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        postTabText.setTextColor(getResources().getColor(R.color.color_444444));
        postTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        replyTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        replyTabText.setTextColor(getResources().getColor(R.color.color_444444));
        replyTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        collectionTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        collectionTabText.setTextColor(getResources().getColor(R.color.color_444444));
        collectionTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        browseHistoryTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        browseHistoryTabText.setTextColor(getResources().getColor(R.color.color_444444));
        browseHistoryTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        praiseTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        praiseTabText.setTextColor(getResources().getColor(R.color.color_444444));
        praiseTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        achievementTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        achievementTabText.setTextColor(getResources().getColor(R.color.color_444444));
        achievementTabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        if (tab == 1) {
            postTabIndicator.setVisibility(android.view.View.VISIBLE);
            postTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            postTabText.setTextColor(getResources().getColor(R.color.color_252525));
            postTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            editButton.setVisibility(android.view.View.GONE);

        } else if (tab == 2) {
            replyTabIndicator.setVisibility(android.view.View.VISIBLE);
            replyTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            replyTabText.setTextColor(getResources().getColor(R.color.color_252525));
            replyTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            editButton.setVisibility(android.view.View.GONE);

        } else if (tab == 3) {
            collectionTabIndicator.setVisibility(android.view.View.VISIBLE);
            collectionTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            collectionTabText.setTextColor(getResources().getColor(R.color.color_252525));
            collectionTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            editButton.setVisibility(android.view.View.VISIBLE);

        } else if (tab == 4) {
            browseHistoryTabIndicator.setVisibility(android.view.View.VISIBLE);
            browseHistoryTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            browseHistoryTabText.setTextColor(getResources().getColor(R.color.color_252525));
            browseHistoryTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            editButton.setVisibility(android.view.View.VISIBLE);

        } else if (tab == 5) {
            praiseTabIndicator.setVisibility(android.view.View.VISIBLE);
            praiseTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            praiseTabText.setTextColor(getResources().getColor(R.color.color_252525));
            praiseTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            editButton.setVisibility(android.view.View.GONE);

        } else if (tab == 6) {
            achievementTabIndicator.setVisibility(android.view.View.VISIBLE);
            achievementTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            achievementTabText.setTextColor(getResources().getColor(R.color.color_252525));
            achievementTabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            editButton.setVisibility(android.view.View.GONE);
        }

        LogUtils2.logDebug("getPost-PersonEditEvent tab ： ", "" + tab);
        // The response callbacks compare against this value to drop pages for a tab the user has
        // already left.
        currentTab = tab;
        if(tab == 4){
            cancelAllButton.setVisibility(android.view.View.VISIBLE);
        }else{
            cancelAllButton.setVisibility(android.view.View.INVISIBLE);
        }
    }

    /**
     * Value 1 shows the followed style and value 2 the follow style; any other value leaves the
     * button as it was. Any exception, such as getResources failing after the fragment has been
     * detached, is printed and ignored.
     */
    private void updateFollowButton(int followType) {
        try {
            if (followType == 1) {
                // Already following
                followButton.setText("已关注");
                followButton.setBackgroundResource(R.drawable.bg_btn_follow_unable);
                followButton.setTextColor(getResources().getColor(R.color.color_959595));

            } else if (followType == 2) {
                // Not following
                followButton.setText("+关注");
                followButton.setBackgroundResource(R.drawable.bg_btn_follow_enabled_red);
                followButton.setTextColor(getResources().getColor(R.color.white));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies currentTab to both tab bars without loading any data. Tabs 1 to 5 are handled; for
     * any other value neither bar changes. It runs from initViews, and topLayout stays null until
     * the header row is bound. It runs again on the first header bind.
     */
    private void restoreTabState() {
        if (currentTab == 1) {
            if (topLayout != null) {
                topLayout.selectPostTab(false);
            }
            selectTab(1);
        } else if (currentTab == 2) {
            if (topLayout != null) {
                topLayout.selectReplyTab(false);
            }
            selectTab(2);
        } else if (currentTab == 3) {
            if (topLayout != null) {
                topLayout.selectCollectionTab(false);
            }
            selectTab(3);
        } else if (currentTab == 4) {
            if (topLayout != null) {
                topLayout.selectBrowseHistoryTab(false);
            }
            selectTab(4);
        } else if (currentTab == 5) {
            if (topLayout != null) {
                topLayout.selectPraiseTab(false);
            }
            selectTab(5);
        }
    }

    /**
     * Fills the fragment's compact header from userInfo and decides which tabs exist. On one's own
     * profile, the follow button and the likes tab are hidden while collections, history and
     * replies show. On another user's profile, collections and history are hidden and likes show.
     * Replies show there only when replyShowStatus is "1". Does nothing while userInfo is null.
     */
    private void bindUserInfo() {
        if (userInfo != null) {
            // Load avatar
            GlideUtils.loadImageTransformed(avatarImage,
                    userInfo.getPortrait(), R.mipmap.icon_login_def1);

            // Set nickname
            nickNameText.setText(userInfo.getNickName());

            // Set trophy
            if (TextUtils.isEmpty(userInfo.getTrophy())) {
                trophyText.setVisibility(android.view.View.GONE);
            } else {
                trophyText.setVisibility(android.view.View.VISIBLE);
                trophyText.setText(userInfo.getTrophy());
            }

            // Check if this is self - hide follow button for own profile
            if (userInfo.getIsSelf() == 1) {
                // This is the current user's own profile
                followButton.setVisibility(android.view.View.GONE);
                collectionTabLayout.setVisibility(android.view.View.VISIBLE);
                browseHistoryTabLayout.setVisibility(android.view.View.VISIBLE);
                praiseTabLayout.setVisibility(android.view.View.GONE);
                replyTabLayout.setVisibility(android.view.View.VISIBLE);


            } else {
                // This is another user's profile
                followButton.setVisibility(android.view.View.VISIBLE);
                collectionTabLayout.setVisibility(android.view.View.GONE);
                browseHistoryTabLayout.setVisibility(android.view.View.GONE);
                praiseTabLayout.setVisibility(android.view.View.VISIBLE);
                replyTabLayout.setVisibility("1".equals(userInfo.getReplyShowStatus()) ? android.view.View.VISIBLE : android.view.View.GONE);
            }

            // Update follow button based on follow status
            updateFollowButton(userInfo.getIsFollow());
        }
    }

    /**
     * Maps item types to row views and binds each type. Types 2004, 2005 and 2006 share
     * PersonalCollectItemView1, and an unknown type gets null.
     */
    private void setupAdapterCallback() {
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int viewType, ViewGroup parent) {
                switch (viewType) {
                    case 2001:
                        return new PersonalTopLayoutView(getContext());
                    case 2002:
                        return new PersonalPostItemView1(getContext());
                    case 2003:
                        return new MessageCenterCommonItemView(getContext());
                    case 2004:
                    case 2005:
                    case 2006:
                        return new PersonalCollectItemView1(getContext());
                    case 2007:
                        return new PersonalEmptyItemView(getContext());
                    case 2008:
                        return new MedalListLayout(getContext());
                }
                return null;
            }

            // The cast to PersonalTopLayoutView means this bind serves header rows (2001). Every
            // bind replaces topLayout and its listener, so the field points to the most recently
            // bound header view.
            @Override
            public void bindView(ItemViewHolder holder, CommonItemType item, int position) {
                topLayout = (PersonalTopLayoutView) holder.itemView;
                topLayout.setTopLayoutListener(new PersonalTopLayoutView.TopLayoutListener() {
                    // Starts a tab fresh. It resets to page 1, closes edit mode on both bars, sets
                    // every row back to status 0, shows the loading state, then calls the tab's
                    // loader. A tab number outside 1 to 6 shows loading with no request behind it.
                    @Override
                    public void onTabChanged(int tab, TextView editText) {
                        /**
                         * 切换标签逻辑
                         */
                        pageIndex = 1;              //page control初始化为1
                        deleteAllLayout.setVisibility(android.view.View.GONE);
                        editText.setText("管理");
                        editButton.setText("管理");
                        setSelectableMode(false);
                        selectTab(tab);

                        showLoadingState();

                        if (tab == 1) {
                            loadPostList();
                        } else if (tab == 2) {
                            loadPostReplyList();
                        } else if (tab == 3) {
                            loadCollectionList();
                        } else if (tab == 4) {
                            loadHistoryList();
                        } else if (tab == 5) {
                            loadLikeList();
                        } else if (tab == 6) {
                            loadMedalList();
                        }
                    }

                    @Override
                    public void onEditClicked(int tab, TextView editText) {
                        updateEditMode(tab, editText);
                    }

                    @Override
                    public void onFollowChanged(int type) {
                        updateFollowButton(type);
                    }
                });
                PersonalHomePageEntity homePageEntity = (PersonalHomePageEntity) item;
                // The header view reads the user detail that addHeaderItem stored on this row.
                topLayout.setData(homePageEntity.getPersonalHomepageUserInfoBean());

                // Only the first bind restores the tab. Later binds leave the header view's tab as
                // it is.
                if(firstLoad){
                    // Restore selected tab state
                    firstLoad = false;
                    restoreTabState();
                }
            }

            // The reply flag is cleared on the entity before the post view is bound, so post rows
            // always bind with it false.
            @Override
            public void onBindType2002(ItemViewHolder holder, CommonItemType item, int position) {
                PersonalHomePageEntity homePageEntity = (PersonalHomePageEntity) item;
                homePageEntity.setReply(false);
                PersonalPostItemView1 postItemView = (PersonalPostItemView1) holder.itemView;
                postItemView.setData(homePageEntity);

            }

            @Override
            public void onBindType2003(ItemViewHolder holder, CommonItemType item, int position) {
                PersonalHomePageEntity homePageEntity = (PersonalHomePageEntity) item;
                MessageCenterCommonItemView postReplyItemView = (MessageCenterCommonItemView) holder.itemView;
                // Binds the row's message center data into the shared view, with 2 and null as the
                // other arguments.
                postReplyItemView.bind(homePageEntity.getMessageCenterRows(), 2, null);

                // Until the user detail loads, reply rows skip this control. On
                // one's own profile, only the first row after the header (position 1) gets the
                // reply visibility control, with replyShowStatus "0" passed as its second
                // argument.
                if(userInfo != null && userInfo.getIsSelf() == 1){
                    if (position == 1) {
                        postReplyItemView.setSelfOnlyVisible(true, userInfo.getReplyShowStatus().equals("0"));
                    } else {
                        postReplyItemView.setSelfOnlyVisible(false, false);
                    }
                }

            }

            @Override
            public void onBindType2004(ItemViewHolder holder, CommonItemType item, int position) {
                PersonalHomePageEntity homePageEntity = (PersonalHomePageEntity) item;
                PersonalCollectItemView1 collectItemView = (PersonalCollectItemView1) holder.itemView;
                collectItemView.setData(homePageEntity);

                // The click toggles the row at the position captured in this bind, then refreshes
                // the count label. The notifyDataSetChanged call inside toggleItemSelected rebinds
                // the rows, so the captured positions are renewed.
                collectItemView.setOnSelectImageClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        toggleItemSelected(position);
                        selectSizeText.setText("已选" + getSelectedCount() + "个内容");
                    }
                });

            }

            @Override
            public void onBindType2005(ItemViewHolder holder, CommonItemType item, int position) {
                PersonalHomePageEntity homePageEntity = (PersonalHomePageEntity) item;
                PersonalCollectItemView1 historyItemView = (PersonalCollectItemView1) holder.itemView;
                historyItemView.setData(homePageEntity);

                historyItemView.setOnSelectImageClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        toggleItemSelected(position);
                        selectSizeText.setText("已选" + getSelectedCount() + "个内容");
                    }
                });

            }

            @Override
            public void onBindType2006(ItemViewHolder holder, CommonItemType item, int position) {
                // Liked rows reuse the collection view but get no selection listener; selectTab
                // hides the edit button on tab 5.
                super.onBindType2006(holder, item, position);
                PersonalHomePageEntity homePageEntity = (PersonalHomePageEntity) item;
                PersonalCollectItemView1 rModuleItemView = (PersonalCollectItemView1) holder.itemView;
                rModuleItemView.setData(homePageEntity);
            }

            @Override
            public void onBindType2008(ItemViewHolder holder, CommonItemType item, int position) {
                super.onBindType2008(holder, item, position);
                // Only the row right after the header, at position 1, fills the medal view, and it
                // receives the whole items list, header included. userInfo and its medalShowStatus
                // must be non-null by then.
                if (position == 1) {
                    MedalListLayout medalListLayout = (MedalListLayout) holder.itemView;
                    medalListLayout.setMedals(items, userInfo.getMedalShowStatus().equals("1"));
                }
            }

        });

    }

    /**
     * The edit-button path. No header text view is passed, so updateEditMode labels the header
     * through setEdit1Text instead.
     */
    private void toggleEditMode(int currentTab) {
        updateEditMode(currentTab, null);
    }

    /**
     * Switches edit mode for tabs 3 and 4 only, using deleteAllLayout's visibility as the state.
     * Leaving sets every row to status 0 and resets the select-all icon; entering sets every row
     * to status 1. The fragment's edit button and the header's edit text both get the new label.
     */
    private void updateEditMode(int tab, TextView editText) {
        if (tab == 3 || tab == 4) {
            if (deleteAllLayout.getVisibility() == android.view.View.VISIBLE) {
                // Exit edit mode
                deleteAllLayout.setVisibility(android.view.View.GONE);
                if (editText != null) {
                    editText.setText("管理");
                } else {
                    if (topLayout != null) {
                        topLayout.setEdit1Text("管理");
                    }
                }
                editButton.setText("管理");
                setSelectableMode(false);
                selectAllImage.setBackgroundResource(R.mipmap.gou_unselected);
            } else {
                // Enter edit mode
                deleteAllLayout.setVisibility(android.view.View.VISIBLE);
                if (editText != null) {
                    editText.setText("退出");
                } else {
                    if (topLayout != null) {
                        topLayout.setEdit1Text("退出");
                    }
                }
                editButton.setText("退出");
                setSelectableMode(true);
            }
        }
    }

    /**
     * Creates the fragment with the profile user id and the starting tab that onPreCreate reads
     * back.
     */
    public static PersonalHomeFragment newInstance(String userId, int tab) {
        PersonalHomeFragment fragment = new PersonalHomeFragment();
        Bundle args = new Bundle();
        args.putString(KEY_UID, userId);
        args.putInt(KEY_TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requests the user detail only if none is loaded yet, then loads the current tab's list. Tabs
     * 1 to 5 have a loader here; tab 6 loads only through onTabChanged.
     */
    @Override
    protected void onLoadData() {
        super.onLoadData();

        // Load user info first
        if (userInfo == null) {
            loadUserInfo();
        }

        showLoadingState();

        // Load data based on selected tab
        if (currentTab == 1) {
            loadPostList();
        } else if (currentTab == 2) {
            loadPostReplyList();
        } else if (currentTab == 3) {
            loadCollectionList();
        } else if (currentTab == 4) {
            loadHistoryList();
        } else if (currentTab == 5) {
            loadLikeList();
        }
    }

    /**
     * On return to the page, refreshes the user detail only for one's own profile, and only after
     * it has loaded once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (userInfo != null && userInfo.getIsSelf() == 1) {
            loadUserInfo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    /**
     * Event handlers
     */
    @com.squareup.otto.Subscribe
    public void refreshUserInfo(UserInfoChangeEvent event) {
        // Reloads the user detail whenever this subscriber receives a UserInfoChangeEvent from the
        // Otto bus.
        loadUserInfo();
    }

    /**
     * Requests the profile detail from the network with the device id, token and this profile's
     * userId. The first result becomes userInfo; later results are merged into that same object
     * with notifyData, and a null payload is ignored. The compact header is then refilled, the
     * header row is added if missing, and the list is redrawn.
     */
    public void loadUserInfo() {
        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        String token = StringUtils.decode(account);
        ParamBuilder userBuilder = new ParamBuilder().addDeviceId().addParam(token).addParam(userId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsUserDetail", userBuilder);
        RequestBuilder userRequest = new RequestBuilder().setRequestUrl(url).setForceNetwork(true);
        userRequest.build().executeWithTag(new ResponseCallback<BaseDataResult<PersonalHomepageUserInfoBean>>() {
            @Override
            public void onSuccess(BaseDataResult<PersonalHomepageUserInfoBean> bbsUserDetailBean, boolean fromCache) {
                if (userInfo == null) {
                    userInfo = bbsUserDetailBean.getData();
                } else {
                    PersonalHomepageUserInfoBean newUserInfo = bbsUserDetailBean.getData();
                    if (newUserInfo != null) {
                        userInfo.notifyData(newUserInfo);
                    }
                }
                bindUserInfo();

                // Needed when the tab's page arrived before the user detail, because addHeaderItem
                // skips while userInfo is null.
                addHeaderItem();

                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onEmptyData() {
            }

            @Override
            public void onFailed(BaseDataResult<PersonalHomepageUserInfoBean> bbsUserDetailBeanBaseDataResult) {
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
            }

            @Override
            public void onResponse(String result, int resultCode) {
                super.onResponse(result, resultCode);
                StringUtils.decode(result);
            }
        }, "bbsUserDetail");
    }

    /**
     * Requests page pageIndex of this user's posts, 20 rows per page, without using the cache.
     * Rows become type 2002.
     */
    private void loadPostList() {
        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        String token = StringUtils.decode(account);
        ParamBuilder userBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(token)
                .addParam(userId)
                .addIntParam(pageIndex)
                .addIntParam(20);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsUserPostList", userBuilder);
        RequestBuilder userRequest = new RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true);

        userRequest.build().executeWithTag(new ResponseCallback<PageItem<PersonalHomePageEntity>>() {
            @Override
            public void onSuccess(PageItem<PersonalHomePageEntity> pageItem, boolean fromCache) {
                // Drops the page if the user switched tabs while the request was running. Every
                // loader makes the same check against its own tab number.
                if (currentTab != 1) {
                    return;
                }
                List<PersonalHomePageEntity> list = pageItem.getData().getRows();
                recyclerView.setLayoutManager(layoutManager);
                for (PersonalHomePageEntity item : list) {
                    item.setRecItemType(2002);
                }
                applyPageData(pageItem, fromCache);

                // The header row is inserted only with the first page, and hasHeaderItem stops a
                // second one from being added.
                if (pageIndex == 1){
                    addHeaderItem();
                }

                LogUtils2.logDebug("getPost-log", new Gson().toJson(pageItem));
                showContentState();
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            @Override
            public void onFailed(PageItem<PersonalHomePageEntity> pageItem) {
            }

            // An empty result still shows the header plus an empty-state row, through
            // showEmptyState.
            @Override
            public void onEmptyResult(PageItem<PersonalHomePageEntity> pageItem) {
                if (currentTab != 1) {
                    return;
                }
                super.onEmptyResult(pageItem);
                showEmptyState(pageItem);
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
            }

            @Override
            public void onResponse(String result, int resultCode) {
                super.onResponse(result, resultCode);
                LogUtils2.logDebug("getPost-log", "" + StringUtils.decode(result));
            }
        }, "bbsUserPostList");
    }

    /**
     * Works the same way as loadPostList but for the user's replies, with rows of type 2003 and
     * its own request tag.
     */
    private void loadPostReplyList() {
        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        String token = StringUtils.decode(account);
        ParamBuilder userBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(token)
                .addParam(userId)
                .addIntParam(pageIndex)
                .addIntParam(20);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsUserPostReplyList", userBuilder);
        RequestBuilder userRequest = new RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true);

        userRequest.build().executeWithTag(new ResponseCallback<PageItem<PersonalHomePageEntity>>() {
            @Override
            public void onSuccess(PageItem<PersonalHomePageEntity> pageItem, boolean fromCache) {
                if (currentTab != 2) {
                    return;
                }
                List<PersonalHomePageEntity> rows = pageItem.getData().getRows();
                for (PersonalHomePageEntity row : rows) {
                    row.setRecItemType(2003);
                }
                applyPageData(pageItem, fromCache);
                if (pageIndex == 1){
                    addHeaderItem();
                }

                LogUtils2.logDebug("getPost-log", new Gson().toJson(pageItem));

                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        PersonalHomePageEntity item = items.get(i);

                        if (item != null && item.getMessageCenterRows() != null) {
                            MessageCenterEntity.MessageCenterRows messageCenterRows = item.getMessageCenterRows();
                            String content = messageCenterRows.getContentStr();
                            String replyContent2 = messageCenterRows.getReplyContentStr();
                        }
                    }
                }

                showContentState();
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            @Override
            public void onFailed(PageItem<PersonalHomePageEntity> pageItem) {
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
            }

            @Override
            public void onResponse(String result, int resultCode) {
                super.onResponse(result, resultCode);
                LogUtils2.logDebug("getPostxxx-log", "" + StringUtils.decode(result));
            }

            @Override
            public void onEmptyResult(PageItem<PersonalHomePageEntity> pageItem) {
                if (currentTab != 2) {
                    return;
                }
                super.onEmptyResult(pageItem);
                showEmptyState(pageItem);
            }
        }, "BBSUSERPOSTREPLYLIST");
    }

    /**
     * Loads collections with only the device id, token and paging, without this profile's userId,
     * 20 rows per page. Rows become type 2004.
     */
    private void loadCollectionList() {
        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        String token = StringUtils.decode(account);
        ParamBuilder userBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(token)
                .addIntParam(pageIndex)
                .addIntParam(20);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsCollectionsPostList", userBuilder);
        RequestBuilder userRequest = new RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true);

        userRequest.build().executeWithTag(new ResponseCallback<PageItem<PersonalHomePageEntity>>() {
            @Override
            public void onSuccess(PageItem<PersonalHomePageEntity> pageItem, boolean fromCache) {
                // Like the other loaders, this accepts the page only while the collections tab is
                // current.
                if (currentTab != 3) {
                    return;
                }
                // This is read before applyPageData, so it reflects the rows already shown. If
                // every row was selected in edit mode, rows from a later page are selected too.
                // Otherwise, and on page 1, they join as unselected.
                boolean contains = pageIndex > 1 && isAllSelected();
                List<PersonalHomePageEntity> list = pageItem.getData().getRows();
                for (PersonalHomePageEntity item : list) {
                    item.setRecItemType(2004);
                }
                applyPageData(pageItem, fromCache);
                LogUtils2.logDebug("getPost-log", new Gson().toJson(pageItem));

                if (pageIndex == 1){
                    addHeaderItem();
                }

                // Recomputes which rows show a date label after the new rows are in place.
                updateTimeHeaders();
                showContentState();

                // In edit mode the new rows must become selectable. If every row was selected
                // before this page, all rows are selected; otherwise status 0 rows become 1 and
                // earlier picks are kept.
                if (deleteAllLayout.getVisibility() == android.view.View.VISIBLE) {
                    if (contains) {
                        selectAll();
                    } else {
                        markNonSelectedItems();
                    }
                }
                // Refreshes the count label even outside edit mode.
                selectSizeText.setText("已选" + getSelectedCount() + "个内容");
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            @Override
            public void onFailed(PageItem<PersonalHomePageEntity> pageItem) {
            }

            @Override
            public void onEmptyResult(PageItem<PersonalHomePageEntity> pageItem) {
                if (currentTab != 3) {
                    return;
                }
                super.onEmptyResult(pageItem);
                showEmptyState(pageItem);
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
            }

            @Override
            public void onResponse(String result, int resultCode) {
                super.onResponse(result, resultCode);
                LogUtils2.logDebug("getPost-log", "" + StringUtils.decode(result));
            }
        }, "bbsCollectionsPostList");
    }

    /**
     * Sends the selected collections' post ids, joined by commas, for deletion. A failure is only
     * logged, so the rows and edit mode stay as they were.
     */
    private void deleteCollections() {
        String selectedIds = getSelectedIds();
        LogUtils2.logDebug("delPostId-log", "" + selectedIds);
        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        String token = StringUtils.decode(account);
        ParamBuilder userBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(token)
                .addParam(selectedIds);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsCollectionsPostDel", userBuilder);
        RequestBuilder userRequest = new RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true);

        userRequest.build().executeWithTag(new ResponseCallback<BaseDataResult<List<String>>>() {
            @Override
            public void onSuccess(BaseDataResult<List<String>> listBaseDataResult, boolean b) {
                LogUtils2.logDebug("onSuccess-log", "" + listBaseDataResult);

                // Back to page 1 before reloading, so the list is rebuilt from the start.
                // loadPostStatistics then refreshes the tab counts.
                pageIndex = 1;

                loadCollectionList();
                loadPostStatistics();
            }

            @Override
            public void onFailed(BaseDataResult<List<String>> baseDataResult) {
                LogUtils2.logDebug("onSuccess-log1", "" + baseDataResult);
            }

            @Override
            public void onEmptyData() {
                LogUtils2.logDebug("onSuccess-log", "aaaaaaa");
                super.onEmptyData();
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                LogUtils2.logDebug("onSuccess-log", "aaaaaaa" + errorCode);
            }

            @Override
            public void onResponse(String result, int resultCode) {
                super.onResponse(result, resultCode);
                LogUtils2.logDebug("cacleCollect-log", "" + StringUtils.decode(result));
            }
        }, "bbsCollectionsPostDel");
    }

    /**
     * The history version of loadCollectionList, with rows of type 2005. It also sends no profile
     * userId.
     */
    private void loadHistoryList() {
        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        String token = StringUtils.decode(account);
        ParamBuilder userBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(token)
                .addIntParam(pageIndex)
                .addIntParam(20);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsPostHistoryList", userBuilder);
        RequestBuilder userRequest = new RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true);

        userRequest.build().executeWithTag(new ResponseCallback<PageItem<PersonalHomePageEntity>>() {
            @Override
            public void onSuccess(PageItem<PersonalHomePageEntity> pageItem, boolean fromCache) {
                if (currentTab != 4) {
                    return;
                }
                // The same rule as in loadCollectionList: it must be read before the new page is
                // applied.
                boolean contains = pageIndex > 1 && isAllSelected();
                List<PersonalHomePageEntity> list = pageItem.getData().getRows();
                for (PersonalHomePageEntity item : list) {
                    item.setRecItemType(2005);
                }

                applyPageData(pageItem, fromCache);
                LogUtils2.logDebug("getPost-log", new Gson().toJson(pageItem));

                if (pageIndex == 1){
                    addHeaderItem();
                }

                updateTimeHeaders();
                showContentState();

                if (deleteAllLayout.getVisibility() == android.view.View.VISIBLE) {
                    if (contains) {
                        selectAll();
                    } else {
                        markNonSelectedItems();
                    }
                }
                selectSizeText.setText("已选" + getSelectedCount() + "个内容");
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            @Override
            public void onFailed(PageItem<PersonalHomePageEntity> pageItem) {
            }

            @Override
            public void onEmptyResult(PageItem<PersonalHomePageEntity> pageItem) {
                if (currentTab != 4) {
                    return;
                }
                super.onEmptyResult(pageItem);
                showEmptyState(pageItem);

                // An empty history cannot be edited, so edit mode is closed when the list comes
                // back empty.
                if (deleteAllLayout.getVisibility() == android.view.View.VISIBLE) {
                    toggleEditMode(4);
                }
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
            }

            @Override
            public void onResponse(String result, int resultCode) {
                super.onResponse(result, resultCode);
                LogUtils2.logDebug("getPost-log", "" + StringUtils.decode(result));
            }
        }, "bbsPostHistoryList");
    }

    /**
     * Deleting all sends no ids and the flag "1". Deleting a selection sends the selected history
     * ids with "0"; for example, checked rows with ids 7 and 9 send "7,9" with "0".
     */
    private void deleteHistory(boolean deleteAll) {
        String selectedIds = "";
        if (!deleteAll) {
            selectedIds = getSelectedIds();
        }
        LogUtils2.logDebug("delPostId-log", "" + selectedIds);
        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        String token = StringUtils.decode(account);
        ParamBuilder userBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(token)
                .addParam(selectedIds)
                .addParam(deleteAll ? "1" : "0");
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsPostHistoryDel", userBuilder);
        RequestBuilder userRequest = new RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true);

        userRequest.build().executeWithTag(new ResponseCallback<BaseDataResult<List<String>>>() {
            @Override
            public void onSuccess(BaseDataResult<List<String>> listBaseDataResult, boolean b) {
                LogUtils2.logDebug("onSuccess-log", "" + listBaseDataResult);
                // Back to page 1 so the history list is rebuilt from the start.
                pageIndex = 1;
                loadHistoryList();
                // After a full clear the edit bar is closed. After a partial delete edit mode
                // stays open, and in the page-1 reload markNonSelectedItems makes status 0 rows
                // selectable again.
                if (deleteAll && deleteAllLayout.getVisibility() == android.view.View.VISIBLE) {
                    toggleEditMode(4);
                }
                loadPostStatistics();
            }

            @Override
            public void onFailed(BaseDataResult<List<String>> baseDataResult) {
                LogUtils2.logDebug("onSuccess-log1", "" + baseDataResult);
            }

            @Override
            public void onEmptyData() {
                LogUtils2.logDebug("onSuccess-log", "aaaaaaa");
                super.onEmptyData();
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                LogUtils2.logDebug("onSuccess-log", "aaaaaaa" + errorCode);
            }

            @Override
            public void onResponse(String result, int resultCode) {
                super.onResponse(result, resultCode);
                LogUtils2.logDebug("delPost-log", "" + StringUtils.decode(result));
            }
        }, "bbsPostHistoryDel");
    }

    /**
     * Loads the posts this profile user has liked, as type 2006, with the same 20-row paging and
     * tab check as the other loaders.
     */
    private void loadLikeList() {
        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        String token = StringUtils.decode(account);
        ParamBuilder userBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(token)
                .addParam(userId)
                .addIntParam(pageIndex)
                .addIntParam(20);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsLikePostList", userBuilder);
        RequestBuilder userRequest = new RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true);

        userRequest.build().executeWithTag(new ResponseCallback<PageItem<PersonalHomePageEntity>>() {
            @Override
            public void onSuccess(PageItem<PersonalHomePageEntity> pageItem, boolean fromCache) {
                if (currentTab != 5) {
                    return;
                }
                List<PersonalHomePageEntity> list = pageItem.getData().getRows();
                for (PersonalHomePageEntity item : list) {
                    item.setRecItemType(2006);
                }

                applyPageData(pageItem, fromCache);
                LogUtils2.logDebug("getPost-log", new Gson().toJson(pageItem));

                if (pageIndex == 1){
                    addHeaderItem();
                }
                showContentState();
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            @Override
            public void onFailed(PageItem<PersonalHomePageEntity> pageItem) {
            }

            @Override
            public void onEmptyResult(PageItem<PersonalHomePageEntity> pageItem) {
                if (currentTab != 5) {
                    return;
                }
                super.onEmptyResult(pageItem);
                showEmptyState(pageItem);
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
            }

            @Override
            public void onResponse(String result, int resultCode) {
                super.onResponse(result, resultCode);
                LogUtils2.logDebug("getPost-log", "" + StringUtils.decode(result));
            }
        }, "bbsLikePostList");
    }

    /**
     * Loads the medal list through ApiClient, with no paging parameters.
     */
    private void loadMedalList() {
        ApiClient.getInstance().getUserMedalList(userId, new ResponseCallback<PageItem<PersonalHomePageEntity>>() {
            @Override
            public void onSuccess(PageItem<PersonalHomePageEntity> pageItem, boolean fromCache) {
                if (currentTab != 6) {
                    return;
                }
                // The current rows are cleared before the page is applied, so this tab shows only
                // this response's rows.
                items.clear();
                List<PersonalHomePageEntity> list = pageItem.getData().getRows();
                for (PersonalHomePageEntity item : list) {
                    item.setRecItemType(2008);
                }
                applyPageData(pageItem, fromCache);

                if (pageIndex == 1){
                    addHeaderItem();
                }
                showContentState();
            }

            @Override
            public void onFailed(PageItem<PersonalHomePageEntity> pageItem) {
            }

            @Override
            public void onEmptyResult(PageItem<PersonalHomePageEntity> pageItem) {
                if (currentTab != 6) {
                    return;
                }
                super.onEmptyResult(pageItem);
                items.clear();
                // An empty medal list still gets one blank 2008 row so the medal view is drawn,
                // instead of the shared empty-state row of type 2007.
                List<PersonalHomePageEntity> list = pageItem.getData().getRows();
                PersonalHomePageEntity homePageEntity = new PersonalHomePageEntity();
                homePageEntity.setRecItemType(2008);
                list.add(homePageEntity);
                applyPageData(pageItem, false);

                if (pageIndex == 1){
                    addHeaderItem();
                }
                showContentState();

            }
        });
    }

    /**
     * Replaces the list with the response's rows plus one type 2007 placeholder. It adds the
     * header back on page 1, so an empty tab still shows the profile header. pageItem.getData()
     * must be non-null, and fromCache is always passed as false.
     */
    private void showEmptyState(PageItem<PersonalHomePageEntity> pageItem) {
        items.clear();
        List<PersonalHomePageEntity> list = pageItem.getData().getRows();
        PersonalHomePageEntity homePageEntity = new PersonalHomePageEntity();
        homePageEntity.setRecItemType(2007);
        list.add(homePageEntity);
        applyPageData(pageItem, false);

        if(pageIndex == 1){
            addHeaderItem();
        }
        showContentState();
    }

    /**
     * Turns status 0 rows into status 1 and leaves rows at 1 or 2 alone, so a freshly loaded page
     * becomes selectable without clearing earlier picks. The header row is changed too;
     * isAllSelected and getSelectedCount skip it by type.
     */
    private void markNonSelectedItems() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                PersonalHomePageEntity item = items.get(i);
                if (item != null) {
                    if (item.getSelectStatus() == 0) {
                        if (item != null) {
                            item.setSelectStatus(1);

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For collection (2004) and history (2005) rows, a row shows its date label only when its
     * updateTime differs from the previous such row. For example, times A, A, B give show true,
     * false, true. The row at index 0 always shows, and every such row needs a non-null
     * updateTime.
     */
    private void updateTimeHeaders() {
        String timeDate = "";
        for (int i = 0; i < items.size(); i++) {
            PersonalHomePageEntity item = items.get(i);
            if (item != null && (2004 == item.getItemType() || 2005 == item.getItemType())) {
                String updateTime = item.getUpdateTime();
                if (i == 0) {
                    item.setShow(true);
                } else {
                    if (updateTime.equals(timeDate)) {
                        item.setShow(false);
                    } else {
                        item.setShow(true);
                    }
                }

                timeDate = updateTime;
            }
        }
    }

    /**
     * Sets every row to 1 (selectable, unselected) or to 0 (outside edit mode). Either way, any
     * selection made before is lost.
     */
    private void setSelectableMode(boolean selectable) {
        if (selectable) {
            // Set all items to selectable and deselected
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    PersonalHomePageEntity item = items.get(i);
                    if (item != null) {
                        item.setSelectStatus(1);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else {
            // Exit selectable mode
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    PersonalHomePageEntity item = items.get(i);
                    if (item != null) {
                        item.setSelectStatus(0);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stays in edit mode but clears the selection, setting every row to 1.
     */
    private void deselectAll() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                PersonalHomePageEntity item = items.get(i);
                if (item != null) {
                    item.setSelectStatus(1);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Marks every row, header included, as selected (2). The count and id methods skip the header
     * by its type.
     */
    private void selectAll() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                PersonalHomePageEntity item = items.get(i);
                if (item != null) {
                    item.setSelectStatus(2);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * True only when every non-null row except the header is at status 2. An empty list returns
     * false, and a list holding just the header returns true. For example, a header plus rows at
     * 2, 2 and 1 returns false at the third row.
     */
    private boolean isAllSelected() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                PersonalHomePageEntity item = items.get(i);
                if (item != null && item.getItemType() != 2001 && item.getSelectStatus() != 2) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Counts the rows at status 2, skipping null rows and the header.
     */
    private int getSelectedCount() {
        int count = 0;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                PersonalHomePageEntity item = items.get(i);
                if (item != null && item.getItemType() != 2001 && item.getSelectStatus() == 2) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Switches a row between selected (2) and unselected (1); a row at any other status becomes 1.
     * A position at or past the end of the list is ignored. The select-all icon is then matched to
     * the new state.
     */
    private void toggleItemSelected(int position) {
        if (items != null && items.size() > position) {
            PersonalHomePageEntity item = items.get(position);
            if (item != null) {
                if (item.getSelectStatus() == 1) {
                    item.setSelectStatus(2);
                } else {
                    item.setSelectStatus(1);
                }

                if (isAllSelected()) {
                    selectAllImage.setBackgroundResource(R.mipmap.gou);
                } else {
                    selectAllImage.setBackgroundResource(R.mipmap.gou_unselected);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds the comma-separated id list for deletion: post ids on the collections tab, row ids on
     * any other tab. For example, selected rows with ids 3 and 8 give "3,8,", and the last comma
     * is then cut to leave "3,8". No selection gives back an empty string.
     */
    private String getSelectedIds() {
        String selectedId = "";
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                PersonalHomePageEntity item = items.get(i);
                if (item != null && item.getItemType() != 2001 && item.getSelectStatus() == 2) {
                    if (currentTab == 3) {
                        selectedId += item.getPostId() + ",";
                    } else {
                        LogUtils2.logDebug("selectPostId", "" + item.getId());
                        selectedId += item.getId() + ",";
                    }
                }
            }


            if (!TextUtils.isEmpty(selectedId)) {
                selectedId = selectedId.substring(0, selectedId.length() - 1);
            }
        }
        return selectedId;
    }

    /**
     * Inserts one header row holding userInfo at index 0. It does so only when the list exists,
     * the user detail has loaded and no header row is there yet. Both loadUserInfo and the page-1
     * loaders call it, so the header appears whichever of the two responses arrives later.
     */
    private void addHeaderItem() {
        LogUtils2.logDebug("addHearder-log", "" + (items != null) + " --- " + (userInfo != null) + "-------" + !hasHeaderItem());

        if (items != null && userInfo != null && !hasHeaderItem()) {
            LogUtils2.logDebug("addHearder-log", "addHearder");
            PersonalHomePageEntity homePageEntity = new PersonalHomePageEntity();
            homePageEntity.setRecItemType(2001);
            homePageEntity.setPersonalHomepageUserInfoBean(userInfo);
            items.add(0, homePageEntity);
        }
    }

    /**
     * Scans the whole list for a row of type 2001, not only index 0.
     */
    private boolean hasHeaderItem() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                PersonalHomePageEntity item = items.get(i);
                if (item != null && item.getItemType() == 2001) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.personal_fragment;
    }

    /**
     * Toggles the follow state of the given user. The follow type in the reply updates the button
     * and userInfo, and the list is redrawn so the header view shows it too. A failure shows the
     * server's message; a network error shows a fixed toast.
     */
    private void follow(String userId) {
        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        String token = StringUtils.decode(account);
        ParamBuilder userBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(token)
                .addParam(userId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsFollow", userBuilder);
        RequestBuilder userRequest = new RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true);

        userRequest.build().executeWithTag(new ResponseCallback<BaseDataResult<FollowType>>() {
            @Override
            public void onSuccess(BaseDataResult<FollowType> baseDataResult, boolean b) {
                final FollowType data = baseDataResult.getData();

                if (data != null) {
                    updateFollowButton(data.getFollowType());
                    //更新数据
                    if (userInfo != null) {
                        userInfo.setIsFollow(data.getFollowType());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed(BaseDataResult<FollowType> baseDataResult) {
                ToastUtils.showReplacingToast(baseDataResult.getMsg());
            }

            @Override
            public void onErrorCode(int errorCode) {
                ToastUtils.showReplacingToast("网络错误");
            }
        }, "bbsFollow");
    }

    /**
     * Requests this profile's per-tab totals. Each count shows as the number up to 999, as "999+"
     * above that, and as empty text when zero or less; for example, 1200 shows "999+" and 37 shows
     * "37". The medal tab's count is not set here, and the response data must be non-null.
     */
    public void loadPostStatistics() {
        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        String token = StringUtils.decode(account);
        ParamBuilder userBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(token)
                .addParam(userId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsUserPostStatistics", userBuilder);
        RequestBuilder userRequest = new RequestBuilder()
                .setRequestUrl(url)
                .setForceNetwork(true);

        userRequest.build().executeWithTag(new ResponseCallback<BaseDataResult<BbsUserPostStatisticsData>>() {
            @Override
            public void onSuccess(BaseDataResult<BbsUserPostStatisticsData> baseDataResult, boolean b) {
                BbsUserPostStatisticsData data = baseDataResult.getData();
                postCountText.setText(data.getPostTotal() > 0 ? (data.getPostTotal() > 999 ? "999+" : String.valueOf(data.getPostTotal())) : "");
                replyCountText.setText(data.getPostReplyTotal() > 0 ? (data.getPostReplyTotal() > 999 ? "999+" : String.valueOf(data.getPostReplyTotal())) : "");
                collectionCountText.setText(data.getCollectionsTotal() > 0 ? (data.getCollectionsTotal() > 999 ? "999+" : String.valueOf(data.getCollectionsTotal())) : "");
                browseHistoryCountText.setText(data.getHistoryTotal() > 0 ? (data.getHistoryTotal() > 999 ? "999+" : String.valueOf(data.getHistoryTotal())) : "");
                praiseCountText.setText(data.getLikeTotal() > 0 ? (data.getLikeTotal() > 999 ? "999+" : String.valueOf(data.getLikeTotal())) : "");
            }

            @Override
            public void onEmptyData() {
            }

            @Override
            public void onFailed(BaseDataResult<BbsUserPostStatisticsData> baseDataResult) {
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
            }

            @Override
            public void onResponse(String result, int resultCode) {
                super.onResponse(result, resultCode);
                StringUtils.decode(result);
            }
        }, "bbsUserPostStatistics");
    }
}
