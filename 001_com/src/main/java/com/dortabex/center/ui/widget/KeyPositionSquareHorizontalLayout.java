/*
 * Builds one horizontal section of the key-position square: a header with a title and type icon,
 * an optional "more" link, and a row of item views. Each of the three fill methods sets the header
 * for its kind and appends one child per entry to containerLayout. Nothing is removed first, so a
 * second call on the same instance adds a second set of children.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.BbsKeyIndexBean;
import com.dortabex.center.bean.KeyPositionSquareBean;
import com.dortabex.center.ui.activity.KeyPositionHottestSharingActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;

import java.util.List;

/**
 * 自定义的Horizontal LinearLayout，可以添加游戏专题
 */
public class KeyPositionSquareHorizontalLayout extends LinearLayout {
    /**
     * Holds the appended item views; the header views come from the same inflated layout.
     */
    private LinearLayout containerLayout;
    private TextView titleText;
    private ImageView typeIcon;
    private LinearLayout moreLayout;
    public KeyPositionSquareHorizontalLayout(Context context) {
        this(context, null);
    }

    public KeyPositionSquareHorizontalLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public KeyPositionSquareHorizontalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.key_position_square_horizontal_layout, this);
        containerLayout = findViewById(R.id.container_layout);
        titleText = findViewById(R.id.tv_title);
        typeIcon = findViewById(R.id.iv_type);
        moreLayout = findViewById(R.id.more_layout);
    }

    //添加游戏专题的条目
    public void setSpecialData(List<BbsKeyIndexBean.SpecialListBean> specialList ){
         String title = "游戏专题";
         titleText.setText(title);
         typeIcon.setBackground(getResources().getDrawable(R.mipmap.icon_special));
         // The special list has no "more" link, so the link is hidden and gets no listener.
         moreLayout.setVisibility( GONE);
        // A for-each loop throws on a null list, and an empty list leaves the row empty.
        for(BbsKeyIndexBean.SpecialListBean bean : specialList){
            KeyPositionSquareTotalSpecialGameItemView largeGameIcon = new KeyPositionSquareTotalSpecialGameItemView(getContext());
            largeGameIcon.setData(bean);
            containerLayout.addView(largeGameIcon);
        }
    }

    public void setHotData(List<KeyPositionSquareBean> hotDataList){
        String title = "热门分享";
        titleText.setText(title);
        typeIcon.setBackground(getResources().getDrawable(R.mipmap.icon_hot));
        moreLayout.setVisibility(VISIBLE);
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyPositionHottestSharingActivity.start(getContext());
            }
        });

        // The index is written back into each bean as i+1 and the item is bound with its rank
        // shown. For example, three entries get ranks 1, 2 and 3 and produce six children, since a
        // px20-wide Space follows every item, the last one included.
        for(int i=0;i<hotDataList.size();i++){
            KeyPositionSquareBean bean = hotDataList.get(i);
            bean.setIndex(i+1);
            KeyPositionSquareItemView hot_item = new KeyPositionSquareItemView(getContext());

            hot_item.bindData(bean,true);
            containerLayout.addView(hot_item);
            Space space = new Space(getContext());
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px20), LayoutParams.WRAP_CONTENT);
            space.setLayoutParams(spaceParams);
            containerLayout.addView(space);
        }
    }

    public void setRecommendSpecialData(BbsKeyIndexBean.RecommendSpecialBean body ){
        final String title = body.getName();
        // Name and id are held in finals so the "more" click opens the special with the values
        // from this call.
        final int gameId = body.getId();
        titleText.setText(title);
        typeIcon.setBackground(getResources().getDrawable(R.mipmap.icon_recommend_special));
        moreLayout.setVisibility(VISIBLE);
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentLauncher.openSpecial(getContext(),gameId,title);
            }
        });
        // Uses the smaller item view, unlike setSpecialData's large one, and adds no spacers
        // between items.
        for(KeyPositionSquareBean recommendSpecialBean : body.getPostList()){
            KeyPositionSquareSpecialGameItemView smallGameIcon = new KeyPositionSquareSpecialGameItemView(getContext());
            smallGameIcon.setData(recommendSpecialBean);
            containerLayout.addView(smallGameIcon);
        }
    }
}
