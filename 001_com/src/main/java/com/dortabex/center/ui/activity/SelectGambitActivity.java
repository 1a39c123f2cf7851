/*
 * Lets the user pick topics, up to a limit, from a searchable list and returns the picks to the
 * caller. bindViews seeds selectedTopics and the limit from the launching intent and runs a first
 * search. Each text change or search tap calls loadTopics, whose reply rebuilds regionList and
 * then calls refreshSelectedTopics. selectedTopics is the one selection state: list taps, chip
 * remove icons and the incoming extras all change it, and refreshSelectedTopics redraws the radio
 * marks, chips and count from it. Confirm returns the list only while at least one topic is
 * chosen.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.CommunityAllRegionDataEntity;
import com.dortabex.center.bean.CommunityAllRegionEntity;
import com.dortabex.center.bean.CommunityTopicListBean;
import com.dortabex.center.bean.SelectRegionTopicBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.callback.SimpleTextWatcher;
import com.dortabex.center.ui.adapter.CommunityRegionAdapter;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.widget.ScrimInsetsFrameLayout;
import com.dortabex.center.ui.widget.WordWrapLayout;
import com.dortabex.center.ui.widget.WrapContentLinearLayoutManager;
import com.dortabex.center.utils.ScreenUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

//社区大厅里面 选择话题列表界面
public class SelectGambitActivity extends BaseImmersiveFragmentActivity {

    private ScrimInsetsFrameLayout rootView;
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private CommunityRegionAdapter adapter;
    private List<CommunityAllRegionEntity> regionList = new ArrayList<>();
    private TextView confirmView;
    private LinearLayout selectedTopicContainer;
    private TextView selectedTopicCount;
    private WordWrapLayout selectedTopicLayout;
    /**
     * Holds the chosen topics in the order they were added. It is read from and returned under the
     * same "topicBeans" extra key.
     */
    private ArrayList<SelectRegionTopicBean> selectedTopics = new ArrayList<>();
    /**
     * Replaced by the "maxTopicCount" intent extra in bindViews when that extra is present. The
     * tap handler reads this field at click time, so the later value applies.
     */
    private int maxTopicCount = 5; //最多允许添加多少个话题
    private RelativeLayout bottomLayout;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_select_region;
    }

    @Override
    protected void bindViews() {
        findViewAttachOnclick(R.id.iv_back);
        findViewAttachOnclick(R.id.tv_search);
        confirmView = (TextView) findViewAttachOnclick(R.id.tv_confirm);
        searchEdit = (EditText) findView(R.id.et_search);
        // Every keystroke starts a new request. Replies for older text are dropped in loadTopics,
        // not cancelled.
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loadTopics();
            }
        });
        bottomLayout = (RelativeLayout) findView(R.id.bottom_layout);
        rootView = (ScrimInsetsFrameLayout) findView(R.id.root_view);
        // Repositions bottomLayout on each layout pass so it sits on the bottom of the visible
        // window. A gap of more than 100 between the screen height and the visible frame's bottom
        // is treated as the soft keyboard being shown. For example, with a screen height of 1920
        // and r.bottom of 1100 the gap is 820, so the bar is laid out from 1100 minus its height
        // up to 1100. Otherwise the bar is pinned to the screen bottom.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = ScreenUtils.getScreenHeightForOrientation(SelectGambitActivity.this);
                int keyboardHeight = screenHeight - r.bottom;
                if (keyboardHeight > 100) {
                    bottomLayout.layout(0, r.bottom - bottomLayout.getHeight()
                            , ScreenUtils.getScreenWidth(SelectGambitActivity.this), r.bottom);
                } else {
                    int screenHeight1 = ScreenUtils.getScreenHeightForOrientation(SelectGambitActivity.this);
                    bottomLayout.layout(0, screenHeight1 - bottomLayout.getHeight()
                            , ScreenUtils.getScreenWidth(SelectGambitActivity.this), screenHeight1);
                }
            }
        });
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new CommunityRegionAdapter(regionList, this, new CommunityRegionAdapter.OnRegionClickListener() {
            @Override
            public void onTopicClick(SelectRegionTopicBean topicBean) {
                // A tap on a topic already chosen (matched by name) takes that bean out. Otherwise
                // the bean is added unless the limit is reached, in which case only a toast shows.
                // With a limit of 5 and five topics chosen, a sixth tap changes nothing.
                if (isTopicSelected(topicBean.getTopicsName(), false)) {
                    selectedTopics.remove(topicBean);
                    refreshSelectedTopics();
                } else {
                    if (selectedTopics.size() >= maxTopicCount) {
                        ToastUtils.showReplacingToast("最多添加" + maxTopicCount + "个话题");
                    } else {
                        selectedTopics.add(topicBean);
                        refreshSelectedTopics();
                    }
                }
                confirmView.setSelected(selectedTopics.size() > 0 ? true : false);
            }
        });
        recyclerView.setAdapter(adapter);

        selectedTopicContainer = (LinearLayout) findView(R.id.linear_selected_topic);
        selectedTopicCount = (TextView) findView(R.id.selected_topic_count);
        selectedTopicLayout = (WordWrapLayout) findView(R.id.selected_topic_layout);

        selectedTopicContainer.setVisibility(View.VISIBLE);
        selectedTopicLayout.setColumnMargin(getResources().getDimensionPixelSize(R.dimen.px24));
        selectedTopicLayout.setRowMargin(getResources().getDimensionPixelSize(R.dimen.px32));

        Intent intent = getIntent();
        // The caller's earlier picks arrive as a serializable ArrayList. When the extra is absent,
        // the selection starts empty and confirm stays unselected.
        ArrayList<SelectRegionTopicBean> topicBeanList = (ArrayList<SelectRegionTopicBean>) intent.getSerializableExtra("topicBeans");
        maxTopicCount = intent.getIntExtra("maxTopicCount", maxTopicCount);
        if (topicBeanList != null) {
            selectedTopics.addAll(topicBeanList);
            confirmView.setSelected(selectedTopics.size() > 0 ? true : false);
        }
        searchEdit.setHint("搜索话题");
        loadTopics();
    }

    /**
     * Searches selectedTopics by topic name and returns false for an empty selection or an empty
     * name. With needRemove true it removes the first match and returns at once, so the loop never
     * continues over the changed list.
     */
    private boolean isTopicSelected(String topicName, boolean needRemove) {
        if (selectedTopics.size() > 0 && !TextUtils.isEmpty(topicName)) {
            for (SelectRegionTopicBean topicBean : selectedTopics) {
                if (topicName.equals(topicBean.getTopicsName())) {
                    if (needRemove) {
                        selectedTopics.remove(topicBean);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                loadTopics();
                break;
            case R.id.tv_confirm:
                if (confirmView.isSelected()) {
                    Intent intent = new Intent();
                    intent.putExtra("topicBeans", selectedTopics);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void loadTopics() {
        final String keyword = searchEdit.getText().toString();
        String accountName = StringUtils.sanitize(DefaultPrefs.getInstance().getString("key_account_name", ""));
        ApiClient.getInstance().getBbsRegionFollowList(accountName, keyword, new ResponseCallback<BaseDataResult<CommunityAllRegionDataEntity>>() {
            @Override
            public void onSuccess(BaseDataResult<CommunityAllRegionDataEntity> response, boolean isCached) {
                // Drops a reply whose keyword no longer matches the search box, so a slow reply
                // for "ab" cannot overwrite the list after the user has typed "abc".
                if (!keyword.equals(searchEdit.getText().toString())) {
                    return;
                }
                // Each entry in the reply becomes a type-4 row, and only the bean at index 0 is
                // flagged to show the title. A null or empty topic list leaves regionList cleared,
                // and the refresh still runs, so the adapter shows an empty list.
                List<CommunityTopicListBean> topicList = response.getData().getTopicList();
                regionList.clear();
                if (topicList != null && topicList.size() > 0) {
                    for (CommunityTopicListBean bean : topicList) {
                        CommunityAllRegionEntity entity = new CommunityAllRegionEntity();
                        if (topicList.indexOf(bean) == 0) {
                            bean.setShowTitle(true);
                        }
                        entity.setTopicListBean(bean);
                        entity.setType(4);
                        regionList.add(entity);
                    }
                }
                updateGroupLetters();
                refreshSelectedTopics();
            }

            @Override
            public void onFailed(BaseDataResult<CommunityAllRegionDataEntity> response) {

            }
        });


    }

    /**
     * Looks only at non-null rows of type 3. The first such row always shows its letter, and each
     * later one shows it only when its letter differs from the previous type-3 row's. Letters A,
     * A, B give the flags true, false, true.
     */
    private void updateGroupLetters() {
        String preLetter = "";
        int index = 0;
        for (CommunityAllRegionEntity regionEntity : regionList) {
            if (regionEntity == null || regionEntity.getType() != 3) {
                continue;
            }
            String curLetter = regionEntity.getLetter();
            if (index == 0) {
                regionEntity.setShowGroupLetter(true);
            } else {
                regionEntity.setShowGroupLetter(!curLetter.equals(preLetter));
            }
            index = (index == 0) ? 1 : index;
            preLetter = curLetter;
        }
    }

    /**
     * Rebuilds everything that depends on selectedTopics: each row's radio mark, the adapter data
     * with the current search text, one chip per chosen topic, and the count. Chips are recreated
     * from scratch, so this must run after any change to the selection.
     */
    private void refreshSelectedTopics() {
        for (CommunityAllRegionEntity communityAllRegionDataEntity : regionList) {
            CommunityTopicListBean registment_title = communityAllRegionDataEntity.getTopicListBean();
            if (registment_title != null) {
                registment_title.setRadioSelect(isTopicSelected(registment_title.getTitle(), false));
            }
        }
        adapter.setRegions(regionList, searchEdit.getText().toString());
        selectedTopicLayout.removeAllViews();
        for (SelectRegionTopicBean topicBean : selectedTopics) {
            View topicView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.topic_selected_item, null);
            final String topicName = topicBean.getTopicsName();
            TextView topicTextView = (TextView) topicView.findViewById(R.id.topic_item_name);
            topicTextView.setText(topicName);
            // Removing a chip matches by name through isTopicSelected with needRemove set, then
            // redraws and updates confirm the same way a list tap does.
            topicView.findViewById(R.id.topic_item_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isTopicSelected(topicName, true);
                    refreshSelectedTopics();
                    confirmView.setSelected(selectedTopics.size() > 0 ? true : false);
                }
            });
            selectedTopicLayout.addView(topicView);
        }
        // Shows the count as "(n/max)" with n in the given color; two chosen with a limit of 5
        // reads (2/5).
        Spanned spanned = Html.fromHtml("(<font color=\"#E6002D\">" + selectedTopics.size() + "</font>/" + maxTopicCount + ")");
        selectedTopicCount.setText(spanned);
    }
}
