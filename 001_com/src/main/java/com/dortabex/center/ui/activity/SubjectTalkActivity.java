/*
 * Shows one discussion topic: the static start helpers put the topic id and optional activity
 * status, id and type into the intent, and bindViews reads them back. bindViews places a
 * SubjectTalkFragment in R.id.container, wires the back button, and shows a countdown only when an
 * activity is running and has an id. The countdown ticks once a second through TimedTaskManager,
 * advances only while the screen is visible, and after its last tick reports the visit through
 * ApiClient and cancels itself. Bus events switch the title bar between its collapsed and expanded
 * looks and set the collapsed title text.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.SubjectTalkParamBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.LoginEvent;
import com.dortabex.center.business.otto.RegionTopicNameEvent;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.ui.fragment.SubjectTalkFragment;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.utils.TimedTaskManager;

import java.util.List;

/**
 * 话题页
 */

public class SubjectTalkActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener{
    //话题id
    private String topicId;
    //话题标题
    private TextView barTitle;
    private RelativeLayout commentBar;
    //活动id
    private String activityId;
    private boolean activityStatus;
    private View timerLayout;
    private TextView timerTimeText;
    private TextView timerText;
    /**
     * Counts the visible ticks; it climbs from 0 to 31, and the tick after that sends the report.
     */
    private int index = 0;//计时
    private TextView collapseBarTitle;
    private ImageView commentBack;
    /**
     * Set in onResume and cleared in onPause; a tick that fires while it is false does nothing, so
     * the countdown pauses while the screen is hidden.
     */
    private boolean visible = true;
    private ImageView floatImage;
    private int tabIndex;
    private String activityType;
    /**
     * Passes no "activityType", so bindViews reads it as null.
     */
    public static void startWithStatus(Context context, String topicId, boolean activityStatus, String activityId){
        Intent intent=new Intent(context,SubjectTalkActivity.class);
        intent.putExtra("topicId",topicId);
        intent.putExtra("activityStatus",activityStatus);
        intent.putExtra("activityId",activityId);
        context.startActivity(intent);
    }

    public static void startWithType(Context context, String topicId, boolean activityStatus, String activityId,String activityType){
        Intent intent=new Intent(context,SubjectTalkActivity.class);
        intent.putExtra("topicId",topicId);
        intent.putExtra("activityStatus",activityStatus);
        intent.putExtra("activityId",activityId);
        intent.putExtra("activityType",activityType);
        context.startActivity(intent);
    }

    /**
     * Passes only the topic id; activityStatus then reads false, so no countdown is shown.
     */
    public static void start(Context context, String topicId){
        Intent intent=new Intent(context,SubjectTalkActivity.class);
        intent.putExtra("topicId",topicId);
        context.startActivity(intent);
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected int getLayoutRes() {
       return R.layout.subject_talk_activity;
    }

    private SubjectTalkFragment createFragment(SubjectTalkParamBean fragmentParam) {
        // floatImage is assigned in bindViews before this is called, so the fragment gets the
        // view, not null, along with the tab index.
        return SubjectTalkFragment.newInstance(fragmentParam).setPushImage(getFloatImage()).setInitialTab(tabIndex);
    }


    @Override
    protected void bindViews() {
        topicId=getIntent().getStringExtra("topicId");
        activityStatus=getIntent().getBooleanExtra("activityStatus",false);
        activityId=getIntent().getStringExtra("activityId");
        activityType=getIntent().getStringExtra("activityType");
        // None of the start helpers put "tabIndex", so unless the caller adds it the fragment
        // opens on tab 0.
        tabIndex = getIntent().getIntExtra("tabIndex", 0);
        barTitle=(TextView)findView(R.id.bar_title);
        commentBar=(RelativeLayout)findView(R.id.comment_bar);
        collapseBarTitle=(TextView)findView(R.id.collapse_bar_title);
        floatImage = (ImageView) findViewById(R.id.float_imageview);
        SubjectTalkParamBean fragmentParam = new SubjectTalkParamBean();
        fragmentParam.setTopicId(topicId);
        fragmentParam.setHomePage(false);
        // If commitAllowingStateLoss throws IllegalArgumentException, a fresh fragment is built
        // and added with a plain commit instead.
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.container,createFragment(fragmentParam)).commitAllowingStateLoss();
        }catch (IllegalArgumentException exception){
            getSupportFragmentManager().beginTransaction().replace(R.id.container,createFragment(fragmentParam)).commit();
        }
        commentBack=(ImageView)findView(R.id.comment_back);
        commentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        timerLayout = (View) findView(R.id.timer_layout);
        timerText = (TextView) findView(R.id.timer_text);
        timerTimeText = (TextView) findView(R.id.timer_time_text);
        // The countdown runs only when the status is true and the activity id is non-empty;
        // otherwise the timer layout is removed from the layout with GONE.
        if(activityStatus && !TextUtils.isEmpty(activityId)) {
            timerLayout.setVisibility(View.VISIBLE);
            startCountdown();
        }else {
            timerLayout.setVisibility(View.GONE);
        }
    }

    //活动倒计时,时间结束后上传访问数
    private void startCountdown() {
        // Registers the repeating task under id 1052689, passing 1000 and true; every cancel call
        // uses the same id.
        TimedTaskManager.schedule(1052689, new TimedTaskManager.TaskCallback() {
            @Override
            public void onTimeout() {
                if(visible) {
                    // Traced: index 0 shows "00:30", index 21 shows "00:09" with its zero pad,
                    // index 30 shows "00:00"; the tick that finds index 31 sends the view report
                    // instead.
                    if (index <= 30) {
                        int seconds = 30 - index;
                        String sSeconds = seconds < 10? "0" + seconds : "" + seconds;
                        timerTimeText.setText("00:" + sSeconds);
                        index++;
                    }else {
                        // The report's success and failure callbacks are empty, so its result is
                        // ignored.
                        ApiClient.getInstance().getTopicsViewStat(activityId, topicId,activityType, new ResponseCallback<BaseDataResult<List>>() {
                            @Override
                            public void onSuccess(BaseDataResult<List> data, boolean isFromCache) {

                            }

                            @Override
                            public void onFailed(BaseDataResult<List> data) {

                            }
                        });
                        // Cancelling right after the request means the report is sent only once
                        // per countdown.
                        TimedTaskManager.cancel(1052689);
                    }
                }
            }
        }, 1000, true);
    }
    
    private ImageView getFloatImage(){
        return floatImage;
       
    }
    @Override
    public void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onClick(View v) {

    }
    @Subscribe
    public void commonEvent(CommonEvent commonEvent){
        // Event type 9 switches to the collapsed look, with the collapsed title, the icon_back_
        // image and a white bar; type 10 switches back to the bar title, icon_back_1 and a
        // transparent bar. Any other type changes nothing.
        if(commonEvent.getEventType()== 9){
            collapseBarTitle.setVisibility(View.VISIBLE);
            barTitle.setVisibility(View.GONE);
            commentBack.setImageResource(R.mipmap.icon_back_);
            commentBar.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
        }else if(commonEvent.getEventType()== 10){
            collapseBarTitle.setVisibility(View.GONE);
            barTitle.setVisibility(View.VISIBLE);
            commentBack.setImageResource(R.mipmap.icon_back_1);
            commentBar.setBackgroundColor(ContextCompat.getColor(this,R.color.transparent));
        }
    }

    @Subscribe
    public void updateRegionName(RegionTopicNameEvent topicName){
        // Wraps the topic name in hashes; for example, "games" is shown as "#games#".
        collapseBarTitle.setText("#"+topicName.getTopicsName()+"#");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the repeating task so it cannot keep firing and updating views after the
        // activity is gone.
        TimedTaskManager.cancel(1052689);
    }
    @Subscribe
    public void login(LoginEvent event){

    }
}
