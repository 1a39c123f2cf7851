/*
 * Shows the user's themes in a two-column grid, with a locally built default theme always placed
 * first. On load it shows the list held by ThemeManager when an account name is stored, then
 * fetches the server list through ApiClient, saves it to ThemeManager and rebuilds the grid from
 * there. The same fetch runs again when the fragment resumes after a pause and when an
 * ObtainedThemeEvent arrives; a FinishThemeListEvent closes the hosting activity. Tapping a theme
 * opens ThemeApplyActivity for it.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.ThemeBean;
import com.dortabex.center.bean.ThemeBeanList;
import com.dortabex.center.business.manager.ThemeManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.FinishThemeListEvent;
import com.dortabex.center.business.otto.ObtainedThemeEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.activity.ThemeApplyActivity;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.giftbag.decoration.PositionOffsetDecoration;
import com.dortabex.center.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemeListFragment extends RecyclerFragment<ThemeBean, RecyclerView.Adapter> {

    /**
     * Built in buildAdapter with load-more turned off, since the whole theme list arrives in one
     * response.
     */
    private CommonAdapter adapter;

    /**
     * Set in onPause and consumed in onResume, so coming back to this page refetches the themes.
     * It starts false, so the first resume does not fetch; onLoadData covers that.
     */
    private boolean needsRefresh = false;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return buildAdapter();
    }

    protected CommonAdapter buildAdapter() {
        adapter = new CommonAdapter(getContext(), items);
        adapter.setLoadMoreEnabled(false);
        return adapter;
    }

    @com.squareup.otto.Subscribe
    public void finishPage(FinishThemeListEvent event) {
        getActivity().finish();
    }

    public static ThemeListFragment newInstance() {
        ThemeListFragment fragment = new ThemeListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Every item takes one of the two spans, giving two themes per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        int topMargin = getResources().getDimensionPixelSize(R.dimen.px32);
        int space = getResources().getDimensionPixelSize(R.dimen.px10);
        PositionOffsetDecoration itemDecoration = new PositionOffsetDecoration(2, space, 0, topMargin, topMargin);
        recyclerView.addItemDecoration(itemDecoration);
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int viewType, ViewGroup parent) {
                // Only type 2001 is inflated, the type refreshThemeList assigns to every theme.
                LayoutInflater inflater;
                switch (viewType) {
                    case 2001:
                        inflater = LayoutInflater.from(parent.getContext());
                        return inflater.inflate(R.layout.theme_list_item_view, null);
                }
                return null;
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType itemType, int position) {
                final ThemeBean theme = (ThemeBean) itemType;
                View itemView = holder.itemView;
                ImageView imageView = itemView.findViewById(R.id.img);
                TextView name = itemView.findViewById(R.id.name);
                TextView tag = itemView.findViewById(R.id.tag);
                TextView inUseText = itemView.findViewById(R.id.in_use_textview);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThemeApplyActivity.start(getActivity(), theme);
                    }
                });

                // inUse depends only on whether ThemeManager's current theme id is 0 (the default
                // theme), not on the row being bound.
                boolean inUse = false;
                if (ThemeManager.getInstance().getThemeId() == 0) {
                    inUse = true;
                }


                // The id must be a numeric string; Integer.parseInt throws NumberFormatException
                // otherwise. Id "0" is the row built by createDefaultTheme.
                String skinTimeType = theme.getId();
                if (Integer.parseInt(skinTimeType) == 0) {
                    // The default row uses a bundled image and shows the in-use label only while
                    // theme id 0 is current.
                    Glide.with(getContext()).load(R.mipmap.bg_theme_def).into(imageView);
                    if (inUse) {
                        inUseText.setVisibility(View.VISIBLE);
                    } else {
                        inUseText.setVisibility(View.GONE);
                    }
                } else {
                    // Other rows load their cover from the server. The label shows on a row
                    // flagged isDefaultSkin 1 only when the default theme is not current. Example:
                    // current id 5 makes inUse false, so such a row shows the label; current id 0
                    // hides it on every server row and shows it on the default row instead.
                    GlideUtils.loadImageWithDrawable(imageView, theme.getSkinCover(), null);
                    if (theme.getIsDefaultSkin()==1&&!inUse){
                        inUseText.setVisibility(View.VISIBLE);
                    }else {
                        inUseText.setVisibility(View.GONE);
                    }
                }


                name.setText(theme.getTitle());

                // For time type 1, only the default row ("0") shows its tag; other such rows hide
                // it but keep its space (INVISIBLE). Every other time type shows the tag.
                // createDefaultTheme uses type 1, so the default row's tag is visible.
                if(theme.getSkinTimeType()==1){
                    if("0".equals(theme.getId())){
                        tag.setVisibility(View.VISIBLE);
                    }else{
                        tag.setVisibility(View.INVISIBLE);
                    }
                }else{
                    tag.setVisibility(View.VISIBLE);
                }
                tag.setText(theme.getSpecialTag());
            }
        });
    }

    /**
     * Does nothing when no account is stored. On success it stores the rows in ThemeManager and
     * rebuilds the grid from that store; a failure leaves the grid unchanged.
     */
    private void fetchThemes() {
        if (!isLoggedIn()) {
            return;
        }
        ApiClient.getInstance().getUserSkinList(new ResponseCallback<BaseDataResult<ThemeBeanList>>() {
            @Override
            public void onSuccess(BaseDataResult<ThemeBeanList> data, boolean fromCache) {
                ThemeBeanList result = data.getData();
                List<ThemeBean> themeBeanList = result.getRows();
                ThemeManager.getInstance().saveThemeBeanList(themeBeanList);
                refreshThemeList();
            }

            @Override
            public void onFailed(BaseDataResult<ThemeBeanList> data) {

            }
        });
    }

    @com.squareup.otto.Subscribe
    public void obtainedTheme(ObtainedThemeEvent event) {
        fetchThemes();
    }

    /**
     * Takes the list from ThemeManager, or a new empty list when it has none, inserts a freshly
     * built default theme at index 0 and tags every theme 2001 so createView can inflate it.
     */
    private void refreshThemeList() {
        items = ThemeManager.getInstance().getThemeBeanList();
        if (items == null) {
            items = new ArrayList<>();
        }
        ThemeBean defaultTheme = createDefaultTheme();
        items.add(0, defaultTheme);
        // Add rec item type for each item
        for (CommonItemType itemType : items) {
            if (itemType instanceof ThemeBean) {
                ((ThemeBean) itemType).setRecItemType(2001);
            }
        }
        adapter.setData(items);
        showContentState();
    }

    /**
     * Id "0" is what bindView checks to use the bundled image and the default-row tag rule. The
     * three preview images come from bundled resources, and the two colours are hex strings for
     * the theme's start and end colours.
     */
    private ThemeBean createDefaultTheme() {
        ThemeBean defaultTheme = new ThemeBean();
        defaultTheme.setId("0");
        defaultTheme.setTitle("星辰经典皮肤");
        defaultTheme.setSpecialTag("默认皮肤");
        defaultTheme.setIsExpire(2);
        defaultTheme.setIsObtain(1);

        List<ThemeBean.PreviewImage> images = new ArrayList<>();
        ThemeBean.PreviewImage previewImage1 = new ThemeBean.PreviewImage();
        previewImage1.setResId(R.mipmap.bg_theme_def3);
        previewImage1.setTitle("首页");
        images.add(previewImage1);
        ThemeBean.PreviewImage previewImage2 = new ThemeBean.PreviewImage();
        previewImage2.setResId(R.mipmap.bg_theme_def1);
        previewImage2.setTitle("我的");
        images.add(previewImage2);
        ThemeBean.PreviewImage previewImage3 = new ThemeBean.PreviewImage();
        previewImage3.setResId(R.mipmap.bg_theme_def2);
        previewImage3.setTitle("个人主页");
        images.add(previewImage3);
        defaultTheme.setPreviewImageList(images);

        defaultTheme.setSkinStartColor("#E60012");
        defaultTheme.setSkinEndColor("#FFABAC");
        defaultTheme.setSkinTimeType(1);

        defaultTheme.setRemark("星辰红默认经典皮肤");

        return defaultTheme;
    }

    /**
     * Logged in means the stored account name, after StringUtils.normalize, is non-empty.
     */
    private boolean isLoggedIn() {
        String user = StringUtils.normalize(DefaultPrefs.getInstance().getString(
                "key_account_name", ""));
        return !TextUtils.isEmpty(user);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            fetchThemes();
        }
        needsRefresh = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        needsRefresh = true;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        if (isLoggedIn()) {
            refreshThemeList();
        }
        fetchThemes();
    }

    @Override
    protected boolean useStateView() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_theme_list;
    }
}
