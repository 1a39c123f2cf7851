/*
 * Shows a dialog-styled three-column picker of game categories loaded through OpenApiClient, with
 * an extra "全部分类" entry at the front whose category info is null. The category passed in the
 * intent preselects the entry with the same categoryId; with no category, the front entry is
 * preselected. The chosen bean is held in selectedType, while the highlight is kept on the views
 * listed in typeViews. OK posts a TcGameTypeEvent with the chosen category info, or null, and
 * closes; cancel closes without posting.
 */
package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.bean.GameTypeBean;
import com.dortabex.center.bean.OpenGameCategoryInfo;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.bean.TcGameCategoriesData;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.TcGameTypeEvent;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.utils.LogUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameTypeChangeActivity extends BaseFragmentActivity {

    private GridLayout gridLayout;
    // 游戏分类
    private List<GameTypeBean> typeBeans = new ArrayList<>();
    /**
     * Null means nothing is chosen; OK then posts null, the same as choosing the "all" entry.
     */
    private GameTypeBean selectedType;

    /**
     * Each array holds the name TextView at index 0 and the item layout at index 1, in the same
     * order as typeBeans.
     */
    private List<View[]> typeViews = new ArrayList<>();

    /**
     * The category passed in the intent, or null when the extra is absent.
     */
    private OpenGameCategoryInfo categoryInfo;

    /**
     * 更换分类
     */
    public static void start(Context context, OpenGameCategoryInfo info) {
        Intent intent = new Intent(context, GameTypeChangeActivity.class);
        intent.putExtra("categoryInfo", info);
        context.startActivity(intent);
        // The fade animation is applied only when the caller is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
        }
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
        // The dialog theme is set before the content view is created.
        setTheme(R.style.shareDialogStyle);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        readIntent();
        findViewAttachOnclick(R.id.cancel);
        gridLayout = (GridLayout) findViewById(R.id.grid_layout);

        // Three columns laid out horizontally, so entries fill each row left to right before
        // moving to the next row.
        gridLayout.setColumnCount(3);
        gridLayout.setOrientation(GridLayout.HORIZONTAL);
        gridLayout.setUseDefaultMargins(false);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event carries null both for the "all" entry and when no entry is chosen.
                BusProvider.post(new TcGameTypeEvent(
                        selectedType != null ? selectedType.getGameCategoryInfo() : null));
                GameTypeChangeActivity.this.finish();
            }
        });
        loadCategories();
    }

    /**
     * 加载游戏分类
     */
    private void loadCategories() {
        OpenApiClient.getInstance().getGameCategories(new TcDataCallback<TcBaseDataResponse<TcGameCategoriesData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcGameCategoriesData> response, boolean isCache) {
                TcGameCategoriesData gameCategoriesData = response.getBody();
                TcBaseDataResponse.Head head = response.getHead();
                List<OpenGameCategoryInfo> array = gameCategoriesData.getCategories();
                // The list is cleared and rebuilt on every success, so a second callback (for
                // example cached data and then network data) does not add duplicate entries.
                typeBeans.clear();
                // The front entry has null category info; it is selected only when no category was
                // passed in.
                GameTypeBean firstGameType = new GameTypeBean();
                if (categoryInfo == null) {
                    firstGameType.setSelect(true);
                    firstGameType.setGameCategoryInfo(null);
                    selectedType = firstGameType;
                }
                typeBeans.add(firstGameType);

                for (int i = 0; i < array.size(); i++) {
                    OpenGameCategoryInfo childObject = array.get(i);
                    // 分类Id;
                    int categoryId = childObject.getCategoryId();
                    GameTypeBean typeBean = new GameTypeBean();
                    typeBean.setGameCategoryInfo(childObject);
                    // 与传递过来的游戏分类相同则设为选中
                    if (categoryInfo != null) {
                        // The match is on categoryId alone; if no category matches, no entry is
                        // marked and only a selectedType set earlier remains.
                        if (categoryInfo.getCategoryId() == categoryId) {
                            typeBean.setSelect(true);
                            selectedType = typeBean;
                        }
                    }
                    typeBeans.add(typeBean);
                }
                renderTypes();
                LogUtils2.logDebugChecked("GameTypeChangeActivity-onSuccess-log", head.getErrorMsg());
            }

            @Override
            public void onRawResponse(String responseString) {
                LogUtils2.logDebugChecked("GameTypeChangeActivity-onResponse-log", responseString + "");
            }

            @Override
            public void onError(Exception error) {
                LogUtils2.logDebugChecked("GameTypeChangeActivity-onFailure-log", error.getMessage() + "");
                // Keep the passed-in category so that OK does not replace it with "all categories".
                if (typeBeans.isEmpty() && categoryInfo != null) {
                    GameTypeBean passedType = new GameTypeBean();
                    passedType.setGameCategoryInfo(categoryInfo);
                    passedType.setSelect(true);
                    selectedType = passedType;
                }
            }
        });
    }

    /**
     * 刷新游戏分类
     */
    private void renderTypes() {
        // The grid and the view index are rebuilt together so that each position in typeViews
        // matches a position in typeBeans.
        gridLayout.removeAllViews();
        typeViews.clear();
        // The index of the marked bean, 0 by default. Example: a passed categoryId that matches
        // the third category from the server marks bean 3, because index 0 is the "all" entry. If
        // several beans were marked, the last one wins.
        int selectedPostion = 0;
        for (int i = 0; i < typeBeans.size(); i++) {
            final GameTypeBean bean = typeBeans.get(i);
            final View root = LayoutInflater.from(GameTypeChangeActivity.this).inflate(R.layout.item_select_game_type, null);
            final View itemLayout = root.findViewById(R.id.item_layout);//分类容器
            final TextView typeName = (TextView) root.findViewById(R.id.type_name_text);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 当前分类如果被选中，点击后清空选中的分类
                    if (!itemLayout.isSelected()) {
                        selectedType = bean;
                    } else {
                        selectedType = null;
                    }
                    highlightSelected(typeName, itemLayout);
                }
            });
            OpenGameCategoryInfo openGameCategoryInfo = bean.getGameCategoryInfo();
            typeName.setText(openGameCategoryInfo == null ? "全部分类" : openGameCategoryInfo.getCategoryName());
            View[] viewPosition = new View[2];
            viewPosition[0] = typeName;
            viewPosition[1] = itemLayout;
            if (bean.isSelect()) {
                selectedPostion = i;
            }
            typeViews.add(viewPosition);
            gridLayout.addView(root);
        }
        // 如果初始化选中，设置选中selected=true,和字体颜色
        if (selectedType != null && typeViews.size() > selectedPostion) {
            View[] viewPosition = typeViews.get(selectedPostion);
            highlightSelected((TextView) viewPosition[0], viewPosition[1]);
        }
    }

    /**
     * Resets every entry to the normal color and unselected, then colors the given name and
     * selects its layout unless that layout was already selected.
     */
    private void highlightSelected(TextView name, View layout) {
        // The layout's state is read before the loop, because the loop unselects every layout,
        // including this one.
        boolean wasSelected = layout.isSelected();
        for (View[] views : typeViews) {
            View layoutView = views[1];
            layoutView.setSelected(false);
            TextView typeName = (TextView) views[0];
            typeName.setTextColor(getResources().getColor(R.color.color_252525));
        }
        if (!wasSelected) {
            name.setTextColor(getResources().getColor(R.color.color_ff0025));
            layout.setSelected(true);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves categoryInfo null, so the "all" entry is preselected.
            Serializable serializableExtra = intent.getSerializableExtra("categoryInfo");
            if (serializableExtra != null) {
                categoryInfo = (OpenGameCategoryInfo) serializableExtra;
            } else {
                categoryInfo = null;
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_game_type_change;
    }

    @Override
    public void finish() {
        super.finish();
        // The fade animation is applied after finish so the dialog fades out on close.
        overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cancel) {
            finish();
        }
    }
}
