/*
 * Builds the header of a topic page: a title, view and post counts, a follow button, two tabs and
 * a sort selector, all inflated from one layout. bindData fills the header and stores the topic id
 * and the TabSelectListener that later changes are reported to. A tab tap, a call to
 * selectFirstTab or selectSecondTab, or a TabChangeEvent from the Otto bus all end in a tab click
 * that switchTab handles, so the listener hears of a change the same way by any route. The view is
 * registered on the bus only while attached. The follow button sends a toggle request when an
 * account name is stored and otherwise opens the main page for a result, and the reply's follow
 * type sets the button's look.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.bean.SubjectTalkTopDataBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.TabChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.dialog.SortDialog;
import com.dortabex.center.utils.ToastUtils;

public class SubjecyTalkTopTabLayout extends RelativeLayout implements View.OnClickListener {
    private LinearLayout firstTab, secondTab;
    private TextView firstTypeText, secondTypeText;
    private View firstTabLine, secondTabLine;
    /**
     * The selected tab, its text and its underline move together, so switchTab can restyle the old
     * trio before it points them at the new one; initViews starts all three on the first tab.
     */
    private View selectedTab;
    private TextView selectedTypeText;
    private View selectedLine;
    private MarqueeTextView titleText;
    private TextView viewNumText, postNumText, followButton;
    /**
     * Pixel sizes read with getDimensionPixelSize and later passed with COMPLEX_UNIT_PX, so
     * setTextSize uses them as raw pixels and does not scale them again.
     */
    private int unselectedTextSize, selectedTextSize;
    private String topicId;
    /**
     * Codes compared with the follow type in the follow reply: 1 turns the button to the followed
     * look, 2 back to the follow look, and any other value leaves it as it is.
     */
    private int followTypeFollowed = 1; // 已关注
    private int followTypeUnfollowed = 2; // 取消关注
    private TextView selectTypeText;
    /**
     * Host Activity used to open the login page for a result; the three-argument constructor sets
     * it only when the context is an Activity.
     */
    private Activity activity;

    public SubjecyTalkTopTabLayout(Context context) {
         // Chains to the three-argument constructor, which inflates the layout, and then stores
         // the context as the host Activity.
         this(context,null);
         this.activity = (Activity) context;
    }

    public SubjecyTalkTopTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubjecyTalkTopTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        initViews();
    }

    private void initViews() {
        // Inflates with this view as parent, so the children attach directly and the findViewById
        // calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.subject_talk_top_tab_layout, this);
        titleText = findViewById(R.id.tv_region_title);
        viewNumText = findViewById(R.id.tv_subject_num);
        postNumText = findViewById(R.id.tv_subject_key_count);
        firstTab = findViewById(R.id.tab1);
        secondTab = findViewById(R.id.tab2);
        firstTabLine = findViewById(R.id.tab_line1);
        secondTabLine = findViewById(R.id.tab_line2);
        firstTypeText = findViewById(R.id.tv_subject_type1);
        secondTypeText = findViewById(R.id.tv_subject_type2);
        followButton = findViewById(R.id.tv_follow);
        selectTypeText = findViewById(R.id.selectX);

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        followButton.setOnClickListener(this);
        findViewById(R.id.select_layout).setOnClickListener(this);
        unselectedTextSize = getResources().getDimensionPixelSize(R.dimen.px40);
        selectedTextSize = getResources().getDimensionPixelSize(R.dimen.px52);
        // Gives the first tab the selected look before any click; the second tab keeps the look
        // its layout gives it until switchTab restyles it.
        firstTypeText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_252525));
        firstTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
        firstTabLine.setVisibility(VISIBLE);

        selectedTab = firstTab;
        selectedTypeText = firstTypeText;
        selectedLine = firstTabLine;
    }

    // 标签切换与类型选择回调
    public interface TabSelectListener {
        void onTabSelected(int position);

        void onTextSelected(int pos, String text);
    }

    /**
     * Null until bindData runs, so tab and sort changes made before then update the views but
     * notify no one.
     */
    private TabSelectListener listener;

    /**
     * Otto calls this only while the view is registered, that is between attach and detach.
     * Positions 0 and 1 click the matching tab and any other position is ignored; a click on the
     * tab already selected changes nothing.
     */
    @Subscribe
    public void tabChangeEvent(TabChangeEvent event) {
        Log.d("tabChangeEvent======", "tabChangeEvent: " + event.getPosition());
        switch (event.getPosition()) {
            case 0:
                if (firstTab != null) {
                    firstTab.performClick();
                }
                break;
            case 1:
                if (secondTab != null) {
                    secondTab.performClick();
                }
                break;
        }
    }

    /**
     * Goes through performClick, so the tab is restyled and the listener told exactly as for a
     * tap.
     */
    public void selectFirstTab() {
        if (firstTab != null) {
            firstTab.performClick();
        }
    }

    public void selectSecondTab() {
        if (secondTab != null) {
            secondTab.performClick();
        }
    }

    /**
     * Shows the picked sort option's text in the selector; the sort dialog's callback calls it
     * before it notifies the listener.
     */
    public void setTextSetText(String text) {
        if (selectTypeText != null) {
            selectTypeText.setText(text);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering on attach and unregistering on detach keep the bus from delivering tab
        // events to a view that is off the window.
        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Treats the user as logged in when the value under key_account_name decodes to non-empty
     * text; followTopic reads the same key for the user name it sends.
     */
    private boolean isLoggedIn() {
        String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        return !TextUtils.isEmpty(accountName);
    }

    // 关注取消关注
    private void followTopic(String id) {
        String username = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // Parameters go in the order device id, user name, topic id, and the call name
        // bbsTopicFollow is added to the public base URL.
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(username)
                .addParam(id);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bbsTopicFollow", paramBuilder);
        // Cache is off and network forced, so each tap reaches the server and the button follows
        // its answer; the request is tagged with the same call name.
        new RequestBuilder().setRequestUrl(url).setUseCache(false)
                .setForceNetwork(true).build()
                .executeWithTag(new ResponseCallback<BaseRowResult<FollowType>>() {
                    @Override
                    public void onSuccess(BaseRowResult<FollowType> response, boolean isCache) {
                        // Only code "1" changes anything; for any other code the button stays as
                        // it was and no toast is shown.
                        if ("1".equals(response.getCode())) {
                            FollowType data = response.getData();
                            if (data != null) {
                                if (data.getFollowType() == followTypeFollowed) {
                                    setFollowStatus(true);
                                } else if (data.getFollowType() == followTypeUnfollowed) {
                                    setFollowStatus(false);
                                }
                            }
                            ToastUtils.showReplacingToast(response.getMsg());
                            AppState.isPaused = true;
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        StringUtils.decode(response);
                    }

                    @Override
                    public void onFailed(BaseRowResult<FollowType> response) {

                    }
                }, "bbsTopicFollow");
    }

    /**
     * Must run before the follow button is used, since followTopic sends topicId as it stands.
     * isFollow of 1 shows the followed look and any other value the follow look. A title "abc"
     * shows as #abc#, while an empty title leaves the old title text in place.
     */
    public void bindData(SubjectTalkTopDataBean data, String id, TabSelectListener l) {
        topicId = id;
        listener = l;
        viewNumText.setText(data.getViewNum());
        postNumText.setText(data.getPostNum());
        setFollowStatus(data.getIsFollow() == 1);
        if (!TextUtils.isEmpty(data.getTitle())) {
            titleText.setText("#" + data.getTitle() + "#");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_layout:
                // The dialog hands back the position and text of the picked option; the text goes
                // to the selector and both go to the listener, when one is set.
                SortDialog dialog = new SortDialog(new SortDialog.SortSelectListener() {
                    @Override
                    public void onSelect( int pos,String text) {
                        setTextSetText(text);
                        if (listener != null) {
                            listener.onTextSelected(pos,text);
                        }
                    }
                });
                // Needs the view's context to be a FragmentActivity for its fragment manager; the
                // cast throws ClassCastException otherwise.
                dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "CommunityListTypeSelectDialog");
                break;
            case R.id.tab1:
                // Positions 0 and 1 are the values onTabSelected receives, and the same values
                // TabChangeEvent uses.
                switchTab(firstTab, firstTypeText, firstTabLine, 0);
                break;
            case R.id.tab2:
                switchTab(secondTab, secondTypeText, secondTabLine, 1);
                break;
            case R.id.tv_follow:
                if (isLoggedIn()) {
                    followTopic(topicId);
                } else {
                    // 4096 is the request code the host Activity gets back in onActivityResult.
                    FragmentLauncher.openMainPageForResult(activity,4096);
                }
                break;
        }
    }

    /**
     * Does nothing when the tab is already selected, so neither the styling nor the listener runs
     * twice. Example: with tab1 selected, a tap on tab2 hides tab1's line, gives tab1's text
     * color_666666 at the px40 size, shows tab2's line, gives its text color_252525 at px52, and
     * then reports position 1.
     */
    private void switchTab(View tab, TextView typeText, View line, int position) {
        if (tab != selectedTab) {
            line.setVisibility(VISIBLE);
            selectedLine.setVisibility(INVISIBLE);
            selectedTypeText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
            selectedTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize);
            typeText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_252525));
            typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            selectedTab = tab;
            selectedTypeText = typeText;
            selectedLine = line;
            if (listener != null) {
                listener.onTabSelected(position);
            }
        }
    }

    /**
     * Followed uses the stroke background with color_252525 text and 已关注; not followed uses the
     * filled background with white text and 关注.
     */
    private void setFollowStatus(boolean followed) {
        if (followButton != null) {
            if (followed) {
                followButton.setBackground(getContext().getResources().getDrawable(R.drawable.bg_cccccc_stroke_r48));
                followButton.setTextColor(getContext().getResources().getColor(R.color.color_252525));
                followButton.setText("已关注");
            } else {
                followButton.setBackground(getContext().getResources().getDrawable(R.drawable.bg_e6002d_circular));
                followButton.setTextColor(getContext().getResources().getColor(R.color.white));
                followButton.setText("关注");
            }
        }
    }
}
