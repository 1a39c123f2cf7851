/*
 * Shows a user's profile page, keyed by the "uid" and "tab" extras of the launching intent.
 * bindViews looks up the views, wires two rows of five tab buttons to showTab, commits three
 * fragments into the first three tab containers, starts the profile request and then selects the
 * starting tab. When the request succeeds, the result is kept in homepageData and drawn by
 * bindProfile. bindProfile also uses getIsSelf to decide which action buttons and tabs appear.
 * dispatchTouchEvent swaps between the full header and a collapsed title bar as the finger moves
 * vertically, keeping its state in lastTouchY and isScrolling.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.PersonalHomepageBean;
import com.dortabex.center.application.AppContextHolder;
import com.dortabex.center.business.network.http.request.RequestBuilder;
import com.dortabex.center.business.network.http.request.ResultCallback;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.PersonalCollectFragment;
import com.dortabex.center.ui.fragment.PersonalPostListFragment;
import com.dortabex.center.ui.fragment.PersonalPostReplyFragment;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.utils.ImageLoader;
import com.dortabex.center.utils.Logger;

public class PersonalHomepageActivity extends BaseImmersiveFragmentActivity {
    /**
     * Vertical position the current move is measured from. It is set on each down and up, and
     * whenever a move switches the title bars, but not on other moves.
     */
    private int lastTouchY = 0;
    /**
     * Tag for the debug lines that dispatchTouchEvent writes.
     */
    private String logTag = "dispatchTouchEventXXXXX";

    /**
     * Whenever dispatchTouchEvent switches these two, it sets them to opposite visibility: one
     * VISIBLE, the other GONE.
     */
    private View headerBar, collapsedBar;
    /**
     * Comes from the "uid" extra. It stays null if the extra or the intent is missing, and is then
     * passed as null to the three fragments and to the request.
     */
    private String userId;
    /**
     * Tab index taken from the "tab" extra: 1 if the extra is absent, and 0 if there is no intent
     * at all, in which case clickCurrentTab selects nothing. showTab overwrites it with each
     * selection.
     */
    private int currentTab;

    private ImageView avatarLarge, avatarSmall, genderIcon;
    private TextView nickname, nicknameCopy, trophy, trophyCopy, signature, followButton, messageButton, editButton;
    private TextView followCount, fansCount, likeCount, extraLabel1, extraLabel2;
    /**
     * Two rows of tab buttons. The Alt layout for an index calls showTab with the same container
     * and index as the primary one, so either row selects the same tab. bindProfile shows or hides
     * tabs 3 to 5 in both rows together.
     */
    private LinearLayout tabLayout1, tabLayoutAlt1, tabLayout2, tabLayoutAlt2, tabLayout3, tabLayoutAlt3, tabLayout4, tabLayoutAlt4, tabLayout5, tabLayoutAlt5;
    /**
     * One label per tab in each row; showTab styles both labels of a tab identically.
     */
    private TextView tab1Primary, tab1Secondary, tab2Primary, tab2Secondary, tab3Primary, tab3Secondary, tab4Primary, tab4Secondary, tab5Primary, tab5Secondary;
    /**
     * Indicator views per tab; after showTab, only the selected tab's line and bar are visible.
     */
    private View tab1Line, tab1Bar, tab2Line, tab2Bar, tab3Line, tab3Bar, tab4Line, tab4Bar, tab5Line, tab5Bar;
    /**
     * Content area per tab; after showTab, only the container passed to it is visible. Only the
     * first three receive a fragment from loadFragments.
     */
    private View tab1Container, tab2Container, tab3Container, tab4Container, tab5Container;

    /**
     * Fragments for containers fl_tab1, fl_tab2 and fl_tab3, created in bindViews with userId.
     */
    private PersonalPostListFragment fragmentOne;
    private PersonalPostReplyFragment fragmentTwo;
    private PersonalCollectFragment fragmentThree;
    /**
     * True once a move in the current gesture has switched the title bars, and cleared on down and
     * up. While it is true, small moves are consumed by dispatchTouchEvent.
     */
    private boolean isScrolling = false;
    /**
     * Profile from the last successful request. It is null before that, and bindProfile draws
     * nothing while it is null.
     */
    private PersonalHomepageBean homepageData;
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_personal_homepage;
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected void bindViews() {
        // Extras are read first because userId feeds the fragments and the request below, and
        // currentTab feeds clickCurrentTab.
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("uid");
            currentTab = intent.getIntExtra("tab", 1);
        }

        avatarLarge = findView(R.id.user_avatar_large_iv);
        avatarSmall = findView(R.id.user_avatar_iv);
        nickname = findView(R.id.user_nick_name_tv);
        nicknameCopy = findView(R.id.user_nick_name_tv_title);
        trophy = findView(R.id.user_hornnor_tv);
        trophyCopy = findView(R.id.user_hornnor_tv_title);
        genderIcon = findView(R.id.user_msg_icon_iv);
        signature = findView(R.id.user_signature_tv);
        followCount = findView(R.id.user_follow_total_tv);
        fansCount = findView(R.id.user_fans_total_tv);
        likeCount = findView(R.id.user_praised_total_tv);
        // showTab shows both extra labels only while tab 3 or 4 is selected.
        extraLabel1 = findView(R.id.tv_label_1);
        extraLabel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        extraLabel2 = findView(R.id.tv_label_2);
        extraLabel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        followButton = findView(R.id.tv_user_follow);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        messageButton = findView(R.id.tv_msg_to_him);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        editButton = findView(R.id.tv_user_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Full header and collapsed title bar, swapped by dispatchTouchEvent.
        headerBar = findView(R.id.ll_title_bar_father);
        collapsedBar = findView(R.id.rl_title_bar_kid_visit);

        ImageView backBtn = findView(R.id.title_back_iv);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // These listeners must exist before clickCurrentTab runs at the end of bindViews, since it
        // selects the starting tab by calling performClick on these layouts.
        tabLayout1 = findView(R.id.tab_1_ll);
        tabLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(tab1Container, 1);
            }
        });
        tabLayout2 = findView(R.id.tab_2_ll);
        tabLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(tab2Container, 2);
            }
        });
        tabLayout3 = findView(R.id.tab_3_ll);
        tabLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(tab3Container, 3);
            }
        });
        tabLayout4 = findView(R.id.tab_4_ll);
        tabLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(tab4Container, 4);
            }
        });
        tabLayout5 = findView(R.id.tab_5_ll);
        tabLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(tab5Container, 5);
            }
        });
        // Second row uses the same index-to-container mapping as the first, so a tap in either row
        // runs the same showTab call.
        tabLayoutAlt1 = findView(R.id.tab_1_ll_2);
        tabLayoutAlt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(tab1Container, 1);
            }
        });
        tabLayoutAlt2 = findView(R.id.tab_2_ll_2);
        tabLayoutAlt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(tab2Container, 2);
            }
        });
        tabLayoutAlt3 = findView(R.id.tab_3_ll_2);
        tabLayoutAlt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(tab3Container, 3);
            }
        });
        tabLayoutAlt4 = findView(R.id.tab_4_ll_2);
        tabLayoutAlt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(tab4Container, 4);
            }
        });
        tabLayoutAlt5 = findView(R.id.tab_5_ll_2);
        tabLayoutAlt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(tab5Container, 5);
            }
        });

        tab1Primary = findView(R.id.tab_tv_1);
        tab1Secondary = findView(R.id.tab_tv_1_2);
        tab2Primary = findView(R.id.tab_tv_2);
        tab2Secondary = findView(R.id.tab_tv_2_2);
        tab3Primary = findView(R.id.tab_tv_3);
        tab3Secondary = findView(R.id.tab_tv_3_2);
        tab4Primary = findView(R.id.tab_tv_4);
        tab4Secondary = findView(R.id.tab_tv_4_2);
        tab5Primary = findView(R.id.tab_tv_5);
        tab5Secondary = findView(R.id.tab_tv_5_2);

        tab1Line = findView(R.id.line1);
        tab1Bar = findView(R.id.tab_bar_1);
        tab2Line = findView(R.id.tab_line_2);
        tab2Bar = findView(R.id.tab_bar_2);
        tab3Line = findView(R.id.line3);
        tab3Bar = findView(R.id.tab_bar_3);
        tab4Line = findView(R.id.tab_line_4);
        tab4Bar = findView(R.id.tab_bar_4);
        tab5Line = findView(R.id.tab_line_5);
        tab5Bar = findView(R.id.tab_bar_5);

        tab1Container = findView(R.id.fl_tab1);
        tab2Container = findView(R.id.fl_tab2);
        tab3Container = findView(R.id.fl_tab3);
        tab4Container = findView(R.id.fl_tab4);
        tab5Container = findView(R.id.fl_tab5);

        // The fragments are created here and committed by loadFragments. The profile request is
        // asynchronous, so clickCurrentTab selects the starting tab before bindProfile decides
        // from getIsSelf which tabs are shown.
        fragmentOne = PersonalPostListFragment.newInstance(userId, 1);
        fragmentTwo = PersonalPostReplyFragment.newInstance(userId);
        fragmentThree = PersonalCollectFragment.newInstance(userId);
        loadFragments();
        loadUserDetail();
        clickCurrentTab();
    }

    /**
     * Selects one tab by first resetting every tab to the unselected look and then styling only
     * tabIndex. Example: showTab(tab3Container, 3) hides all five containers and every line and
     * bar, and sets all ten labels to mar60, colorPdHomeTabTextUn and normal type. It then shows
     * tab3Line and tab3Bar, makes both tab 3 labels mar66, bold and colorPdHomeTabText, shows both
     * extra labels and finally shows tab3Container. An index outside 1 to 5 leaves every tab
     * unselected, yet view is still shown and currentTab still takes the index.
     */
    private void showTab(View view, int tabIndex) {
        // Hiding every container first leaves a single one visible; without it, the previous tab's
        // content would stay shown alongside the new one.
        tab1Container.setVisibility(View.GONE);
        tab2Container.setVisibility(View.GONE);
        tab3Container.setVisibility(View.GONE);
        tab4Container.setVisibility(View.GONE);
        tab5Container.setVisibility(View.GONE);

        // INVISIBLE rather than GONE, so each indicator keeps its space in the layout while
        // hidden.
        tab1Line.setVisibility(View.INVISIBLE);
        tab1Bar.setVisibility(View.INVISIBLE);
        tab2Line.setVisibility(View.INVISIBLE);
        tab2Bar.setVisibility(View.INVISIBLE);
        tab3Line.setVisibility(View.INVISIBLE);
        tab3Bar.setVisibility(View.INVISIBLE);
        tab4Line.setVisibility(View.INVISIBLE);
        tab4Bar.setVisibility(View.INVISIBLE);
        tab5Line.setVisibility(View.INVISIBLE);
        tab5Bar.setVisibility(View.INVISIBLE);

        // Both sizes are read as pixels, so they are applied with COMPLEX_UNIT_PX; the plain
        // setTextSize(float) would treat them as sp and scale them a second time.
        int normalTextSize = getResources().getDimensionPixelSize(R.dimen.mar60);
        int selectedTextSize = getResources().getDimensionPixelSize(R.dimen.mar66);
        tab1Primary.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        tab1Primary.setTextColor(getResources().getColor(R.color.colorPdHomeTabTextUn));
        tab1Primary.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tab1Secondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        tab1Secondary.setTextColor(getResources().getColor(R.color.colorPdHomeTabTextUn));
        tab1Secondary.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tab2Primary.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        tab2Primary.setTextColor(getResources().getColor(R.color.colorPdHomeTabTextUn));
        tab2Primary.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tab2Secondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        tab2Secondary.setTextColor(getResources().getColor(R.color.colorPdHomeTabTextUn));
        tab2Secondary.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tab3Primary.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        tab3Primary.setTextColor(getResources().getColor(R.color.colorPdHomeTabTextUn));
        tab3Primary.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tab3Secondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        tab3Secondary.setTextColor(getResources().getColor(R.color.colorPdHomeTabTextUn));
        tab3Secondary.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tab4Primary.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        tab4Primary.setTextColor(getResources().getColor(R.color.colorPdHomeTabTextUn));
        tab4Primary.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tab4Secondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        tab4Secondary.setTextColor(getResources().getColor(R.color.colorPdHomeTabTextUn));
        tab4Secondary.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tab5Primary.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        tab5Primary.setTextColor(getResources().getColor(R.color.colorPdHomeTabTextUn));
        tab5Primary.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tab5Secondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        tab5Secondary.setTextColor(getResources().getColor(R.color.colorPdHomeTabTextUn));
        tab5Secondary.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        // Extra labels are shown for tabs 3 and 4 and hidden for tabs 1, 2 and 5.
        if (tabIndex == 1) {
            tab1Line.setVisibility(View.VISIBLE);
            tab1Bar.setVisibility(View.VISIBLE);

            tab1Primary.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            tab1Primary.setTextColor(getResources().getColor(R.color.colorPdHomeTabText));
            tab1Primary.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tab1Secondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            tab1Secondary.setTextColor(getResources().getColor(R.color.colorPdHomeTabText));
            tab1Secondary.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            extraLabel1.setVisibility(View.GONE);
            extraLabel2.setVisibility(View.GONE);
        } else if (tabIndex == 2) {
            tab2Line.setVisibility(View.VISIBLE);
            tab2Bar.setVisibility(View.VISIBLE);

            tab2Primary.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            tab2Primary.setTextColor(getResources().getColor(R.color.colorPdHomeTabText));
            tab2Primary.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tab2Secondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            tab2Secondary.setTextColor(getResources().getColor(R.color.colorPdHomeTabText));
            tab2Secondary.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            extraLabel1.setVisibility(View.GONE);
            extraLabel2.setVisibility(View.GONE);
        } else if (tabIndex == 3) {
            tab3Line.setVisibility(View.VISIBLE);
            tab3Bar.setVisibility(View.VISIBLE);

            tab3Primary.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            tab3Primary.setTextColor(getResources().getColor(R.color.colorPdHomeTabText));
            tab3Primary.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tab3Secondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            tab3Secondary.setTextColor(getResources().getColor(R.color.colorPdHomeTabText));
            tab3Secondary.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            extraLabel1.setVisibility(View.VISIBLE);
            extraLabel2.setVisibility(View.VISIBLE);
        } else if (tabIndex == 4) {
            tab4Line.setVisibility(View.VISIBLE);
            tab4Bar.setVisibility(View.VISIBLE);

            tab4Primary.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            tab4Primary.setTextColor(getResources().getColor(R.color.colorPdHomeTabText));
            tab4Primary.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tab4Secondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            tab4Secondary.setTextColor(getResources().getColor(R.color.colorPdHomeTabText));
            tab4Secondary.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            extraLabel1.setVisibility(View.VISIBLE);
            extraLabel2.setVisibility(View.VISIBLE);
        } else if (tabIndex == 5) {
            tab5Line.setVisibility(View.VISIBLE);
            tab5Bar.setVisibility(View.VISIBLE);

            tab5Primary.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            tab5Primary.setTextColor(getResources().getColor(R.color.colorPdHomeTabText));
            tab5Primary.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tab5Secondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            tab5Secondary.setTextColor(getResources().getColor(R.color.colorPdHomeTabText));
            tab5Secondary.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            extraLabel1.setVisibility(View.GONE);
            extraLabel2.setVisibility(View.GONE);
        }

        Logger.debug("getPost-PersonEditEvent tab ： ", "" + tabIndex);

        // Records the selection; clickCurrentTab reads this field.
        currentTab = tabIndex;
        // Done last because the reset above hid this view too.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Copies homepageData into the header, writing avatar and nickname into both the large header
     * views and their title-bar copies. It does nothing while homepageData is null, so it only has
     * an effect after a successful request.
     */
    private void bindProfile() {
        if (homepageData != null) {
            ImageLoader.load(avatarLarge, homepageData.getPortrait(), R.mipmap.icon_commen_head);
            ImageLoader.load(avatarSmall, homepageData.getPortrait(), R.mipmap.icon_commen_head);

            nickname.setText(homepageData.getNickName());
            nicknameCopy.setText(homepageData.getNickName());

            // TextUtils.isEmpty is true for null as well as "", so a missing trophy hides both
            // trophy views.
            if (TextUtils.isEmpty(homepageData.getTrophy())) {
                trophy.setVisibility(View.GONE);
                trophyCopy.setVisibility(View.GONE);
            } else {
                trophy.setVisibility(View.VISIBLE);
                trophyCopy.setVisibility(View.VISIBLE);
                trophy.setText(homepageData.getTrophy());
                trophyCopy.setText(homepageData.getTrophy());
            }

            signature.setText(homepageData.getSignature());

            // Sex 0 hides the icon, and 1 and 2 each pick a drawable; any other value leaves the
            // icon as it was.
            if (homepageData.getSex() == 0) {
                genderIcon.setVisibility(View.GONE);
            } else if (homepageData.getSex() == 1) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setBackground(getResources().getDrawable(R.mipmap.ic_gender_male));
            } else if (homepageData.getSex() == 2) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setBackground(getResources().getDrawable(R.mipmap.ic_gender_fefemale));
            }

            // The counts are turned into strings because an int passed to setText would be taken
            // as a string resource id.
            followCount.setText(String.valueOf(homepageData.getFollowTotal()));
            fansCount.setText(String.valueOf(homepageData.getFansTotal()));
            likeCount.setText(String.valueOf(homepageData.getLikeTotal()));

            // getIsSelf == 1 shows the edit button and tabs 3 and 4, and hides follow, message and
            // tab 5; any other value does the reverse. Tabs 1 and 2 are never hidden here.
            if (homepageData.getIsSelf() == 1) {
                followButton.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                messageButton.setVisibility(View.GONE);

                tabLayout3.setVisibility(View.VISIBLE);
                tabLayoutAlt3.setVisibility(View.VISIBLE);
                tabLayout4.setVisibility(View.VISIBLE);
                tabLayoutAlt4.setVisibility(View.VISIBLE);
                tabLayout5.setVisibility(View.GONE);
                tabLayoutAlt5.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
                messageButton.setVisibility(View.VISIBLE);

                tabLayout3.setVisibility(View.GONE);
                tabLayoutAlt3.setVisibility(View.GONE);
                tabLayout4.setVisibility(View.GONE);
                tabLayoutAlt4.setVisibility(View.GONE);
                tabLayout5.setVisibility(View.VISIBLE);
                tabLayoutAlt5.setVisibility(View.VISIBLE);
            }
        }
    }

    // each fragment is committed with one call and, if that is rejected, with the other
    private void loadFragments() {
        // Each container gets its own transaction, so a rejected commit for one fragment does not
        // stop the others, and replace removes any fragment already in that container. commit only
        // schedules the transaction; whether a container is visible is decided separately by
        // showTab.
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_tab1, fragmentOne).commit();
        } catch (IllegalArgumentException e) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_tab1, fragmentOne).commitAllowingStateLoss();
        }

        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_tab2, fragmentTwo).commit();
        } catch (IllegalArgumentException e) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_tab2, fragmentTwo).commitAllowingStateLoss();
        }

        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_tab3, fragmentThree).commit();
        } catch (IllegalArgumentException e) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_tab3, fragmentThree).commitAllowingStateLoss();
        }
    }

    /**
     * Selects the starting tab by simulating a tap on the first-row layout, which runs the same
     * listener as a user tap. Only values 1 to 5 match; any other currentTab, such as the 0 left
     * when there was no intent, selects nothing, and the containers keep their layout visibility.
     */
    private void clickCurrentTab() {
        if (this.currentTab == 1) {
            tabLayout1.performClick();
        } else if (this.currentTab == 2) {
            tabLayout2.performClick();
        } else if (this.currentTab == 3) {
            tabLayout3.performClick();
        } else if (this.currentTab == 4) {
            tabLayout4.performClick();
        }  else if (this.currentTab == 5) {
            tabLayout5.performClick();
        }
    }

    /**
     * The stored account name defaults to "" and is passed through StringUtils.encode. It
     * goes in after the common params and before userId.
     */
    public void loadUserDetail() {
        // The account name is read from DefaultPrefs at call time, so a value saved later is
        // picked up on the next call.
        String accountName = StringUtils.encode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        RequestBuilder.RequestParams params = new RequestBuilder.RequestParams()
                .addCommonParams().addParam(accountName).addParam(userId);
        // The endpoint is looked up by the "bbsUserDetail" key together with the assembled params.
        String url = UrlBuilder.build(AppContextHolder.getContext(),"bbsUserDetail", params);
        // useCache(true) lets a cached response reach onSuccess. fromCache tells the two cases
        // apart, but the handler treats both the same.
        new RequestBuilder.HttpRequest().url(url).useCache(true)
                .build().enqueue(new ResultCallback<BaseDataResult<PersonalHomepageBean>>() {
                    @Override
                    public void onSuccess(BaseDataResult<PersonalHomepageBean> pkgInfoBean, boolean fromCache) {
                        // Stored in the field because bindProfile reads homepageData rather than a
                        // parameter. If getData returns null, bindProfile draws nothing.
                        homepageData = pkgInfoBean.getData();
                        bindProfile();
                    }

                    // On a failed result nothing happens: homepageData keeps its previous value
                    // and the views stay as they were.
                    @Override
                    public void onResultFailed(BaseDataResult<PersonalHomepageBean> responseInfo) {
                    }

                    @Override
                    public void onFinish() {
                    }

                    // Error codes and errors are left to the ResultCallback defaults.
                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                    }

                    @Override
                    public void onError(String errorMsg, int resultCode) {
                        super.onError(errorMsg, resultCode);
                    }
                }, "bbsUserDetail");
    }

    /**
     * initImmersive is called with this activity after the base class onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersive(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Watches vertical finger movement before the view tree sees it, and swaps the header bars.
     * Example: a down at y 500 sets lastTouchY to 500. A move to 450 gives space 50, which is over
     * 40 with the header visible. So the header is hidden, the collapsed bar shown, lastTouchY
     * becomes 450 and isScrolling true, and because 50 is under 150 the event is consumed. A move
     * to 520 then gives space -70 and shows the header again.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are only logged; the decisions use getY.
                float rawX = ev.getRawX();
                float rawY = ev.getRawY();
                Logger.debug(logTag, "dispatchTouchEvent5555: rawX：" + rawX + "  rawY : " + rawY);
                int y = (int) ev.getY();
                // positive when the finger moves up
                int space = lastTouchY - y;
                Logger.debug(logTag, "dispatchTouchEvent: " + y + "  mLastY : " + lastTouchY + "  dy:" + space);
                // Each branch fires only when the header is in the state it switches from, so one
                // move cannot switch twice. Moves of 40 pixels or less never switch the bars.
                if (y > lastTouchY && space < -40 && headerBar.getVisibility() == View.GONE) {
                    // lastTouchY moves only on a switch, so between switches space measures the
                    // total travel since the last switch, down or up.
                    lastTouchY = y;
                    headerBar.setVisibility(View.VISIBLE);
                    collapsedBar.setVisibility(View.GONE);
                    isScrolling = true;
                    Logger.debug(logTag, "dispatchTouchEvent111: " + y);
                } else if (y < lastTouchY && space > 40 && headerBar.getVisibility() == View.VISIBLE) {
                    lastTouchY = y;
                    headerBar.setVisibility(View.GONE);
                    collapsedBar.setVisibility(View.VISIBLE);
                    isScrolling = true;
                    Logger.debug(logTag, "dispatchTouchEvent222: " + y);
                }
                Logger.debug(logTag, "dispatchTouchEvent44444: " + Math.abs(space));
                // While isScrolling is set, any move less than 150 pixels from lastTouchY is
                // consumed and never reaches the children. A move of 150 or more, or any move
                // before the first switch in the gesture, is passed on.
                if (isScrolling && Math.abs(space) < 150) {
                    // swallow small moves once the title bar has switched
                    return true;
                }
                break;
            // A new gesture resets the baseline and clears isScrolling, so nothing is consumed
            // until a switch happens within it.
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) ev.getY();
                isScrolling = false;
                break;
            // Resetting on up as well keeps one gesture's state from carrying into the next.
            case MotionEvent.ACTION_UP:
                lastTouchY = (int) ev.getY();
                isScrolling = false;
                break;
        }


        // Down, up, other actions and unconsumed moves all go through normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Empty and without a super call, so the base class click handling does not run for this
     * activity. The clickable views here use their own anonymous listeners instead.
     */
    @Override
    public void onClick(View view) {
    }

}
