/*
 * Builds an emoji picker panel: a horizontal strip of category icons above a four-column grid of
 * the emojis in the chosen category, with a done button. The constructors inflate the views, set
 * up both lists and start one network request for the emoji list. When that reply arrives, the
 * categories are shown in the strip and the first category fills the grid. Tapping a category icon
 * swaps in a new grid adapter for that category. The caller's EmojiClickListener is kept in a
 * field so it can be handed to each new grid adapter, and the done button reports to the same
 * listener.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.EmojiChildrenData;
import com.dortabex.center.bean.EmojiDataBean;
import com.dortabex.center.bean.EmojiDataCategory;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.EmojiAdapter;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.utils.LogUtils2;

import java.util.List;

public class CommonEmojiLayout extends RelativeLayout implements View.OnClickListener {

    private RecyclerView emojiRecyclerView;
    private TextView doneView;
    private EmojiAdapter emojiAdapter;
    private EmojiClickListener clickListener;
    private RecyclerView categoryRecyclerView;
    private SimpleAdapter<EmojiDataCategory> categoryAdapter;
    /**
     * Null until the emoji list request succeeds, then replaced by the rows of the reply; the
     * category adapter and every grid adapter are built from this list.
     */
    private List<EmojiDataCategory> categories;

    public CommonEmojiLayout(Context context) {
        this(context, null);
    }

    public CommonEmojiLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEmojiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so the views exist and the network load has started before
        // the caller can call setClickListener.
        init(context);
    }

    /**
     * Can be called before or after the data has loaded: the listener is stored for adapters built
     * later and, if a grid adapter already exists, passed to it at once.
     */
    public void setClickListener(EmojiClickListener clickListener) {
        this.clickListener = clickListener;
        if (emojiAdapter != null) {
            emojiAdapter.setEmojiListener(clickListener);
        }
    }

    private void init(final Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.common_emoji_layout, this);
        emojiRecyclerView = (RecyclerView) layout.findViewById(R.id.list_emoji);
        categoryRecyclerView = (RecyclerView) layout.findViewById(R.id.emoji_recycler_view);
        doneView = (TextView) layout.findViewById(R.id.tv_done);
        doneView.setOnClickListener(this);
        // Four emojis per row in the grid.
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        emojiRecyclerView.setLayoutManager(manager);
        LinearLayoutManager horizontal = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(horizontal);
        // Each category row shows its icon from the server, or the default emoji icon if loading
        // fails, and opening that category replaces the grid adapter.
        categoryAdapter = new SimpleAdapter<EmojiDataCategory>(getContext(), R.layout.item_emoji_list_view, categories) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, EmojiDataCategory item, final int position) {
                ImageView imageView = holder.getImageView(R.id.item_emoji_list_img);
                Glide.with(ZApplication.getAppContext()).load(item.getCategoryIcon()).
                        error(R.mipmap.icon_emoji).into(imageView);
                // The category name is stored on the image under its own view id as the tag key.
                imageView.setTag(R.id.item_emoji_list_img, item.getCategoryName());
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A fresh adapter is built on every tap, using the position captured at
                        // bind time, so the grid shows the tapped category.
                        emojiAdapter = new EmojiAdapter(CommonEmojiLayout.this.getContext(), categories, position);
                        emojiRecyclerView.setAdapter(emojiAdapter);
                        // The stored listener is only attached when the new adapter reports no
                        // listener of its own.
                        if (emojiAdapter.getEmojiListener() == null) {
                            emojiAdapter.setEmojiListener(clickListener);
                        }
                    }
                });
            }
        };
        categoryRecyclerView.setAdapter(categoryAdapter);
        loadEmojiList(context);
    }

    /**
     * 加载表情数据
     */
    private void loadEmojiList(final Context context) {
        // The request carries only the device id and goes to the "emotionList" endpoint on the
        // public URL.
        ParamBuilder params = new ParamBuilder().addDeviceId();
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "emotionList", params);
        new RequestBuilder().
                setRequestUrl(url).
                setTag("emotionList").
                build().
                executeWithTag(new ResponseCallback<BaseDataResult<EmojiDataBean>>() {
                    @Override
                    public void onSuccess(BaseDataResult<EmojiDataBean> dataResult, boolean isCache) {
                        // A null reply or a reply without data leaves the strip and the grid as
                        // they were.
                        if (dataResult != null && dataResult.getData() != null) {
                            categories = dataResult.getData().getRows();
                            categoryAdapter.setItems(categories);
                            // Index 0 selects the first category, so the grid is filled as soon as
                            // the data arrives, before any category tap.
                            emojiAdapter = new EmojiAdapter(context, categories, 0);
                            emojiRecyclerView.setAdapter(emojiAdapter);
                            if (emojiAdapter.getEmojiListener() == null) {
                                emojiAdapter.setEmojiListener(clickListener);
                            }
                        }
                    }

                    @Override
                    public void onFailed(BaseDataResult<EmojiDataBean> bean) {

                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                    }

                    @Override
                    public void onResponse(String json, int type) {
                        super.onResponse(json, type);
                        // The raw reply is decoded and written to the response log under its own
                        // label.
                        LogUtils2.writeResLog(StringUtils.decode(json), "onResponseXXbm");
                    }
                }, "emotionList");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the done view is registered with this listener; the category icons use their own
        // listeners.
        if (id == R.id.tv_done) {
            if (clickListener != null) {
                clickListener.onDone();
            }
        }
    }

    /**
     * Implemented by the host: onEmojiSelected is handed to the grid adapters, and onDone is
     * called when the done button is pressed.
     */
    public interface EmojiClickListener {

        void onEmojiSelected(EmojiChildrenData data);

        void onDone();
    }
}
