/*
 * Lists medal groups in a RecyclerView. Each row shows its type name, an optional
 * remaining-duration text and a three-column grid of medal icons. loadMedals fetches the list on
 * every resume, and again whenever a wear dialog opened from a medal closes; it replaces the
 * adapter's items and the header count. Within a row, an in-use badge is moved over the worn medal
 * once layout is done, or hidden when no medal is worn.
 */
package com.dortabex.center.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.MedalListData;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.widget.LinearLayoutManagerWithSmoothScroller;
import com.dortabex.center.ui.widget.MedalItemView;
import com.dortabex.center.ui.widget.dialog.MedalWearDialog;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ScreenUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 奖章页面
 */
public class MedalAchievementActivity extends BaseImmersiveFragmentActivity {

    private RecyclerView recyclerView;
    private TextView countView;
    private SimpleAdapter adapter;
    private LinearLayout headView;
    /**
     * Starts as an empty list for the adapter; loadMedals later points it at the server rows and
     * hands those rows to the adapter.
     */
    private List<MedalListData.MedalListDataRow> medalList;

    @Override
    protected void bindViews() {
        super.bindViews();
        findViewAttachOnclick(R.id.comment_back);
        recyclerView = (RecyclerView) findView(R.id.list_medal);
        countView = (TextView) findView(R.id.tv_medal_count);
        headView = (LinearLayout) findView(R.id.head_view);
        ViewGroup.LayoutParams params = headView.getLayoutParams();
        // Header height keeps a 1080:738 ratio to screen width. A 1080 px screen gives 738, and a
        // 720 px screen gives 492, because integer division truncates.
        params.height = ScreenUtils.getScreenWidth(this) * 738 / 1080;
        headView.setLayoutParams(params);

        medalList = new ArrayList<>();
        LinearLayoutManagerWithSmoothScroller linearLayoutManagerWithSmoothScroller = new LinearLayoutManagerWithSmoothScroller(this);

        recyclerView.setLayoutManager(linearLayoutManagerWithSmoothScroller);

        // Each row rebuilds its medal grid from scratch in bindViewHolder.
        adapter = new SimpleAdapter<MedalListData.MedalListDataRow>(this, R.layout.medal_list_layout, medalList) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, MedalListData.MedalListDataRow data, int position) {
                holder.setText(R.id.tv_medal_type, data.getMedalTypeName());
                String runningDays = data.getResidueDuration();
                TextView tvRunningDays = (TextView) holder.getView(R.id.tv_medal_desc);
                RelativeLayout layout = (RelativeLayout) holder.getView(R.id.in_use_layout);
                // The duration text is hidden when the server sends null or an empty string.
                if (TextUtils.isEmpty(runningDays)) {
                    tvRunningDays.setVisibility(View.GONE);
                } else {
                    tvRunningDays.setVisibility(View.VISIBLE);
                    tvRunningDays.setText(runningDays);
                }

                List<MedalListData.MedalListDTO> data1 = data.getMedalList();
                int medalType = data.getMedalType();
                GridLayout flexboxLayout = (GridLayout) holder.getView(R.id.medal_grid_layout);
                flexboxLayout.setColumnCount(3);
                flexboxLayout.setOrientation(GridLayout.HORIZONTAL);
                flexboxLayout.setUseDefaultMargins(false);
                // Recycled holders still contain the previous row's medal views, so those are
                // cleared first; otherwise medals from different groups would pile up in one grid.
                if (flexboxLayout.getChildCount() > 0)
                    flexboxLayout.removeAllViews();
                boolean isHasInUseMedal = false;
                for (int i = 0; i < data1.size(); i++) {

                    MedalItemView itemView = new MedalItemView(MedalAchievementActivity.this);
                    MedalListData.MedalListDTO dto = data1.get(i);
                    // A medal counts as obtained only when getIsObtain is exactly 1.
                    itemView.setMedal(dto.getTitle(), dto.getIcon(), dto.getIsObtain() == 1);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog receives this medal and its group type. When it closes,
                            // the whole list is reloaded so wear changes show up.
                            MedalWearDialog wearDialog = new MedalWearDialog(dto, medalType, false);
                            wearDialog.show(getSupportFragmentManager(), "MedalWearDialog");
                            wearDialog.setDismissListener(new MedalWearDialog.WearDismissListener() {
                                @Override
                                public void onDismiss() {
                                    loadMedals();
                                }
                            });
                        }
                    });
                    flexboxLayout.addView(itemView);

                    // getIsWear of 1 marks a worn medal. The badge move is posted because the
                    // item's x, y and width are only set after the grid has laid it out.
                    if (data1.get(i).getIsWear() == 1) {
                        isHasInUseMedal = true;
                        itemView.post(new Runnable() {
                            @Override
                            public void run() {
                                float y = flexboxLayout.getY();
                                float defaultMargin = getResources().getDimensionPixelSize(R.dimen.px100);
                                float newMargin;
                                // HarmonyOS devices use the px20 inset instead of px100 for the
                                // badge's horizontal offset.
                                if(DeviceInfo2.isHarmonyOs()){
                                    newMargin = getResources().getDimensionPixelSize(R.dimen.px20);
                                }else{
                                    newMargin = defaultMargin;
                                }

                                float margin1 = getResources().getDimensionPixelSize(R.dimen.px8);
                                // The badge goes to the item's right edge minus the inset.
                                // Vertically it sits at the item's y inside the grid plus the
                                // grid's own y, less a px8 margin.
                                layout.setTranslationX(itemView.getX() + itemView.getWidth() - newMargin);
                                layout.setTranslationY(itemView.getY() - margin1 + y);
                            }
                        });
                    }
                }
                // Set synchronously, so a recycled row with no worn medal hides the badge left
                // over from its previous use.
                layout.setVisibility(isHasInUseMedal ? View.VISIBLE : View.GONE);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from other screens.
        loadMedals();
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.comment_back) {
            finish();
        }
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_medal_achievement;
    }

    private void loadMedals() {
        ApiClient.getInstance().getMedalList(new ResponseCallback<BaseDataResult<MedalListData>>() {
            @Override
            public void onSuccess(BaseDataResult<MedalListData> medalListDataBaseDataResult, boolean isCache) {
                // The field and the adapter both switch to the new rows; a failure leaves the old
                // list on screen and only shows a toast.
                medalList = medalListDataBaseDataResult.getData().getRows();
                countView.setText(String.valueOf(medalListDataBaseDataResult.getData().getCount()));
                adapter.setItems(medalList);
            }

            @Override
            public void onFailed(BaseDataResult<MedalListData> result) {
                ToastUtils.showReplacingToast("数据请求失败");
            }

            @Override
            public void onErrorCode(int errorCode) {
                ToastUtils.showReplacingToast("数据请求错误");
            }
        });
    }

}
