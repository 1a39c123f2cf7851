/*
 * Renders one topic row in a topic search result list. bind copies a CommunityTopicListBean into
 * the inflated child views, highlights every case-insensitive match of the search keyword inside
 * the "#title#" text, and installs a click handler on the whole row. The int type given to bind
 * decides both layout and click action: type 1 hides the radio image and fills the post count, and
 * on click type 0 hands the topic to the listener while any other type opens SubjectTalkActivity
 * for the topic id. The two bindXxx helpers only fix some of bind's arguments and delegate to it.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import com.dortabex.center.R;
import com.dortabex.center.bean.CommunityTopicListBean;
import com.dortabex.center.bean.SelectRegionTopicBean;
import com.dortabex.center.ui.adapter.CommunityRegionAdapter;
import com.dortabex.center.ui.activity.SubjectTalkActivity;

public class SearchRegionTopicView extends RelativeLayout {

    private final int defaultType;
    private TextView gameName;
    private TextView describeText;
    private TextView regionTitle;
    private TextView countText;
    private ImageView radioImage;
    private View wholeLayout;
    private View bottomLine;
    /**
     * Last type passed to bind; the click handler reads this field at click time rather than the
     * parameter.
     */
    private int type;

    public SearchRegionTopicView(Context context) {
        this(context, null);
    }

    public SearchRegionTopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRegionTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultType = 0;
        initViews();
    }

    /**
     * Inflates the row layout into this view itself and caches its children; runs once from the
     * constructor, so every later bind reuses these references.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_search_region_topic, this);
        gameName = (TextView) findViewById(R.id.tv_game_name);
        describeText = (TextView) findViewById(R.id.tv_describe);
        regionTitle = (TextView) findViewById(R.id.tv_region_title);
        wholeLayout = findViewById(R.id.whole_layout);
        radioImage = (ImageView) findViewById(R.id.iv_radio);
        countText = (TextView) findViewById(R.id.tv_count);
        bottomLine = findViewById(R.id.bottomLine);
    }

    /**
     * A null bean leaves the row untouched. keyWord must not be null, since it is lower-cased
     * before any check.
     */
    public void bind(CommunityTopicListBean bean, CommunityRegionAdapter.OnRegionClickListener listener,
                     int type, String keyWord) {
        this.type = type;
        if (bean != null) {
            if (bean.isShowBottomLine()) {
                bottomLine.setVisibility(VISIBLE);
            } else {
                bottomLine.setVisibility(INVISIBLE);
            }
            // Only type 1 touches the radio and count views; for other types they keep whatever
            // state the layout or an earlier bind left.
            if (type == 1) {
                radioImage.setVisibility(GONE);
                countText.setText(bean.getPostNum());
            }
            regionTitle.setVisibility(bean.isShowTitle() ? VISIBLE : GONE);
            String name = "#" + bean.getTitle() + "#";
            // Example: title "Apex" and keyWord "ap" give name "#Apex#"; the quoted pattern
            // (?iu)\Qap\E matches "Ap", and $0 keeps that original casing inside the font tag, so
            // only the matched letters get the color.
            if (name.toLowerCase().contains(keyWord.toLowerCase())) {
                String replaceString = "<font color=\"#E6002D\">$0</font>";
                // Pattern.quote keeps regex characters in the keyword literal, and the (?iu) flags
                // make matching case-insensitive across Unicode, in line with the toLowerCase
                // check above.
                String processedString = name.replaceAll("(?iu)" + Pattern.quote(keyWord), replaceString);
                Spanned styledName = Html.fromHtml(processedString);
                gameName.setText(styledName);
            } else
                gameName.setText(name);

            describeText.setText(bean.getViewNum());
            radioImage.setSelected(bean.isRadioSelect());
            wholeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With type 0 and no listener the click does nothing.
                    if (SearchRegionTopicView.this.type == 0) {
                        if (listener != null) {
                            SelectRegionTopicBean topicBean = new SelectRegionTopicBean();
                            topicBean.setTopicsName(bean.getTitle());
                            topicBean.setTopicsId(bean.getTopicId());
                            listener.onTopicClick(topicBean);
                        }
                    } else {
                        SubjectTalkActivity.start(getContext(), bean.getTopicId());
                    }
                }
            });
        }
    }

    public void bindNoListener(CommunityTopicListBean bean, int type, String keyWord) {
        bind(bean, null, type, keyWord);
    }

    public void bindWithListener(CommunityTopicListBean bean, String keyWord, CommunityRegionAdapter.OnRegionClickListener listener) {
        bind(bean, listener, 0, keyWord);
    }
}
