/*
 * Lets the user pick a region or topic from a list fetched from the server, and returns the choice
 * to the caller. bindViews wires the views, builds CommunityRegionAdapter over the shared
 * regionEntities list and starts the first load. Startup, every edit in the search box and the
 * search button all call loadRegions, which clears the current choice, requests the list and
 * rebuilds regionEntities. Tapping an item runs updateSelection and stores selectedTopic, which
 * enables the confirm button. Confirm then returns selectedTopic as the "selectRegionTopicBean"
 * extra with RESULT_OK, and a global layout listener keeps the bottom bar above the soft keyboard.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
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
import com.dortabex.center.ui.widget.WrapContentLinearLayoutManager;
import com.dortabex.center.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectRegionActivity extends BaseImmersiveFragmentActivity{
    private EditText searchEditText;
    private RecyclerView recyclerView;
    private TextView confirmButton;
    private CommunityRegionAdapter adapter;
    /**
     * Backing list given to the adapter at construction. loadRegions clears and refills it, and
     * updateSelection changes flags on its items, so both hand it back through adapter.setRegions
     * afterwards.
     */
    private List<CommunityAllRegionEntity> regionEntities = new ArrayList<>();
    /**
     * Holds the item the user last tapped. It is null until a tap and is set back to null by every
     * loadRegions call, so a choice made on an older result set cannot be confirmed.
     */
    private SelectRegionTopicBean selectedTopic;
    private ScrimInsetsFrameLayout rootView;
    private RelativeLayout bottomLayout;
    private boolean hideTopic;
    /**
     * Incremented on every loadRegions call; a response whose captured number no longer matches
     * this field is dropped.
     */
    private int requestSeq;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_select_region;
    }

    @Override
    protected void bindViews() {
        findViewAttachOnclick(R.id.iv_back);
        findViewAttachOnclick(R.id.tv_search);
        confirmButton = ((TextView) findViewAttachOnclick(R.id.tv_confirm));
        searchEditText = (EditText)findView(R.id.et_search);
        // Every change in the search box starts a new request, so fast typing sends one request
        // per change and relies on requestSeq to keep only the latest.
        searchEditText.addTextChangedListener(new SimpleTextWatcher(){

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                loadRegions();
            }
        });
        bottomLayout =(RelativeLayout) findView(R.id.bottom_layout);
        rootView = ((ScrimInsetsFrameLayout) findView(R.id.root_view));
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = ScreenUtils.getScreenHeightForOrientation(SelectRegionActivity.this);
                // keypadHeight is the screen height minus the bottom of the visible window frame;
                // for example, a 1920 px screen with a frame ending at 1100 gives 820.
                int keypadHeight = screenHeight - rect.bottom;
                // Above 100 px the keyboard is taken as shown, and the bottom bar is laid out to
                // end at the frame bottom (from 1100 minus its height up to 1100 in the example).
                // Otherwise it is pinned to the screen bottom.
                if (keypadHeight > 100){
                    bottomLayout.layout(0,rect.bottom - bottomLayout.getHeight(),ScreenUtils.getScreenWidth(SelectRegionActivity.this),rect.bottom);
                } else {
                    bottomLayout.layout(0,screenHeight - bottomLayout.getHeight(),ScreenUtils.getScreenWidth(SelectRegionActivity.this),screenHeight);
                }

            }
        });
        recyclerView = ((RecyclerView) findView(R.id.recycler_view));
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new CommunityRegionAdapter(regionEntities,this, new CommunityRegionAdapter.OnRegionClickListener() {
            @Override
            public void onTopicClick(SelectRegionTopicBean topic) {
                updateSelection(topic);
                selectedTopic = topic;
                confirmButton.setSelected(selectedTopic != null);
            }
        });
        recyclerView.setAdapter(adapter);
        // Read from the "isHideTopic" extra before the first loadRegions call, so the first result
        // already leaves out topic rows when it is true.
        hideTopic = getIntent().getBooleanExtra("isHideTopic", false);
        loadRegions();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.tv_confirm:
                // A tap on confirm with nothing chosen does nothing, because the button only
                // becomes selected through onTopicClick.
                if (confirmButton.isSelected()) {
                    Intent intent = new Intent();
                    intent.putExtra("selectRegionTopicBean", selectedTopic);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.tv_search:
                loadRegions();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
    /**
     * Fetches the list for the current search text and rebuilds regionEntities. With an empty key
     * the list holds an optional single type 1 entry with all followed regions, then one entry per
     * region. With a key it holds the topic entries (type 4, skipped when hideTopic is set), then
     * the region entries (type 5). A failure leaves the current list as it was.
     */
    private void loadRegions(){
        selectedTopic = null;
        confirmButton.setSelected(false);
        final String searchKey = searchEditText.getText().toString();
        // Captured by the callback so that a slower, older response cannot overwrite results for
        // newer text. For example, typing "a" and then "ab" gives seq 1 and 2, and a late reply
        // for 1 returns early because requestSeq is already 2.
        final int seq = ++requestSeq;
        String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name",""));
        ApiClient.getInstance().getBbsRegionFollowList(accountName, searchKey, new ResponseCallback<BaseDataResult<CommunityAllRegionDataEntity>>() {
            @Override
            public void onSuccess(BaseDataResult<CommunityAllRegionDataEntity> response, boolean isCache) {
                if (seq != requestSeq) {
                    return;
                }
                CommunityAllRegionDataEntity data = response.getData();
                List<CommunityAllRegionDataEntity.FollowRegionListBean> followRegionListBeen = data.getFollowRegionList();
                List<CommunityAllRegionDataEntity.RegionListBean> regionListBeen = data.getRegionList();
                List<CommunityTopicListBean> topicListBeen = data.getTopicList();
                regionEntities.clear();
                if (TextUtils.isEmpty(searchKey)){
                    if (followRegionListBeen != null && followRegionListBeen.size() > 0){
                        CommunityAllRegionEntity regionEntity = new CommunityAllRegionEntity();
                        regionEntity.setFollowRegionList(followRegionListBeen);
                        regionEntity.setType(1);
                        regionEntities.add(regionEntity);
                    }
                    if (regionListBeen != null){
                        for (CommunityAllRegionDataEntity.RegionListBean regionListBean:regionListBeen){
                            CommunityAllRegionEntity regionEntity = new CommunityAllRegionEntity();
                            regionEntity.setRegionListBean(regionListBean);
                            regionEntities.add(regionEntity);
                        }
                    }
                } else {
                    if (topicListBeen != null && topicListBeen.size() > 0 && !hideTopic){
                        for (CommunityTopicListBean topicListBean:topicListBeen){
                            CommunityAllRegionEntity regionEntity = new CommunityAllRegionEntity();
                            // Only the first topic, found via indexOf, is flagged to show a title.
                            if (topicListBeen.indexOf(topicListBean) == 0){
                                topicListBean.setShowTitle(true);
                            }
                            regionEntity.setTopicListBean(topicListBean);
                            regionEntity.setType(4);
                            regionEntities.add(regionEntity);
                        }
                    }

                    if (regionListBeen != null){
                        for (CommunityAllRegionDataEntity.RegionListBean regionListBean:regionListBeen){
                            CommunityAllRegionEntity regionEntity = new CommunityAllRegionEntity();
                            // In the same way, only the first region in search results is flagged
                            // to show its group letter.
                            if (regionListBeen.indexOf(regionListBean) == 0){
                                regionEntity.setShowGroupLetter(true);
                            }
                            regionEntity.setRegionListBean(regionListBean);
                            regionEntity.setType(5);
                            regionEntities.add(regionEntity);
                        }
                    }
                }
                // Recomputes the group-letter flags for type 3 entries, then hands the list to the
                // adapter together with the search key.
                markGroupLetters();
                adapter.setRegions(regionEntities, searchKey);
            }

            @Override
            public void onFailed(BaseDataResult<CommunityAllRegionDataEntity> response) {

            }
        });
    }
    /**
     * Walks regionEntities in order and looks only at entries of type 3. It sets showGroupLetter
     * on the first such entry and on each one whose letter differs from the previous type 3
     * entry's letter. For example, letters A, A, B, B, C give true, false, true, false, true. Null
     * entries and other types are skipped and do not change lastLetter.
     */
    private void markGroupLetters() {
        String letter, lastLetter = "";
        boolean isFirst = false;
        for (CommunityAllRegionEntity region : regionEntities) {
            if (region == null)
                continue;
            if (3 != region.getType()) {
                continue;
            }
            letter = region.getLetter();
            if (!isFirst) {
                region.setShowGroupLetter(true);
            } else {
                region.setShowGroupLetter(!letter.equals(lastLetter));
            }
            if (!isFirst) {
                isFirst = true;
            }
            lastLetter = letter;
        }
    }
    /**
     * Sets the radio flag on every row against the tapped item: on each followed region inside a
     * follow-list entry, otherwise on the topic of a topic entry, otherwise on the entry itself. A
     * match needs both name and id to be equal, so items with the same name but different ids stay
     * unselected. The whole list is then pushed back to the adapter with the current search text.
     */
    private void updateSelection(SelectRegionTopicBean regionTopicBean) {
        for (CommunityAllRegionEntity regionEntity : regionEntities) {
            List<CommunityAllRegionDataEntity.FollowRegionListBean> followRegionListBeen = regionEntity.getFollowRegionList();
            if (followRegionListBeen != null && !followRegionListBeen.isEmpty()) {
                for (CommunityAllRegionDataEntity.FollowRegionListBean region : followRegionListBeen) {
                    region.setRadioSelect(region.getRegionName().equals(regionTopicBean.getRegionName()) && region.getRegionId().equals(regionTopicBean.getRegionId()));
                }
            } else {
                if (regionEntity.getTopicListBean() != null){
                    CommunityTopicListBean topicListBean = regionEntity.getTopicListBean();
                    topicListBean.setRadioSelect(topicListBean.getTitle().equals(regionTopicBean.getTopicsName()) && topicListBean.getTopicId().equals(regionTopicBean.getTopicsId()));
                } else {
                    regionEntity.setRadioSelect(regionEntity.getRegionName().equals(regionTopicBean.getRegionName()) && regionEntity.getRegionId().equals(regionTopicBean.getRegionId()));
                }
            }
        }
        adapter.setRegions(regionEntities, searchEditText.getText().toString());
    }
}
