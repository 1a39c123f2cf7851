/*
 * Left-side menu with four selectable items and a feedback button. Clicking one of the four
 * reports its index, 1 to 4, to the OnIntCallback, stores that index in DefaultPrefs under a key
 * built from the current template's id and name, and marks that item's text, image and layout as
 * the only selected ones. selectTab repeats the highlighting and storing from code but does not
 * call the listener. Feedback reports index 5 at most once per 1.5 seconds and touches neither
 * selection nor preferences.
 */
package com.dortabex.center.ui.widget.kmp.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;
import com.dortabex.center.ui.widget.kmp.listener.OnIntCallback;

public class LeftControllerView extends RelativeLayout {
    private LinearLayout keyLibraryLayout;
    private ImageView keyLibraryImg;
    private LinearLayout keyTmpLayout;
    private ImageView keyTmpImg;
    private LinearLayout settingLayout;
    private ImageView settingImg;
    private LinearLayout courseLayout;
    private ImageView courseImg;
    private LinearLayout feedbackLayout;
    private TextView keyLibraryText;
    private TextView keyTmpText;
    private TextView settingText;
    private TextView courseText;
    /**
     * May stay null; every click checks it before reporting.
     */
    private OnIntCallback listener;

    /**
     * Starts at construction time, so feedback clicks within the first 1.5 seconds after the view
     * is created are dropped.
     */
    private long lastFeedbackTime = System.currentTimeMillis();
    /**
     * Supplies the template id and name for the preference key; it is dereferenced without a null
     * check on every item click and in selectTab.
     */
    private KmpConfig keyLayoutConnector;

    public LeftControllerView(Context context) {
        this(context, null);
    }

    public LeftControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        final Context context = ZApplication.getAppContext();
        // Inflation attaches the layout to this view, so the findViewById calls below search
        // inside it.
        LayoutInflater.from(context).inflate(R.layout.left_controller_view, this);
        keyLibraryText = this.findViewById(R.id.key_library_text);
        keyLibraryImg = this.findViewById(R.id.key_library_img);
        keyLibraryLayout = this.findViewById(R.id.key_library);
        keyLibraryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Indices 1 to 4 match selectTab's cases, so a stored value can be passed back
                    // to selectTab to restore the highlight.
                    listener.onIndexChanged(1);
                }

                // The key is per template: with id 7 and name "abc" it is "kmpLeftController7abc",
                // so each template remembers its own last item.
                DefaultPrefs.getInstance().putInt("kmpLeftController" + keyLayoutConnector.getTemplateId() + keyLayoutConnector.getTemplateName(), 1);

                highlightText(keyLibraryText);
                highlightImage(keyLibraryImg);
                highlightLayout(keyLibraryLayout);
            }
        });

        keyTmpText = this.findViewById(R.id.key_tmp_text);
        keyTmpImg = this.findViewById(R.id.key_tmp_img);
        keyTmpLayout = this.findViewById(R.id.key_tmp);
        // Same sequence as the first item (notify, store, highlight), with index 2.
        keyTmpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onIndexChanged(2);
                }

                DefaultPrefs.getInstance().putInt("kmpLeftController" + keyLayoutConnector.getTemplateId() + keyLayoutConnector.getTemplateName(), 2);

                highlightText(keyTmpText);
                highlightImage(keyTmpImg);
                highlightLayout(keyTmpLayout);
            }
        });

        settingText = this.findViewById(R.id.setting_text);
        settingImg = this.findViewById(R.id.setting_img);
        settingLayout = this.findViewById(R.id.setting);
        settingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onIndexChanged(3);
                }

                final DefaultPrefs prefs = DefaultPrefs.getInstance();
                // Stores 3 under the same per-template key as the other items.
                prefs.putInt("kmpLeftController" + keyLayoutConnector.getTemplateId() + keyLayoutConnector.getTemplateName(), 3);

                highlightText(settingText);
                highlightImage(settingImg);
                highlightLayout(settingLayout);
            }
        });

        courseText = this.findViewById(R.id.course_text);
        courseImg = this.findViewById(R.id.course_img);
        courseLayout = this.findViewById(R.id.course);
        courseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onIndexChanged(4);
                }
                final DefaultPrefs prefs = DefaultPrefs.getInstance();
                // Stores 4; this is the last of the four selectable items.
                prefs.putInt("kmpLeftController" + keyLayoutConnector.getTemplateId() + keyLayoutConnector.getTemplateName(), 4);

                highlightText(courseText);
                highlightImage(courseImg);
                highlightLayout(courseLayout);
            }
        });
        feedbackLayout = this.findViewById(R.id.feedback);
        // Feedback is not a selectable item: it changes no highlight and writes nothing to
        // preferences.
        feedbackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Strictly greater than 1500 ms: with the last report at 2000 ms, a click at 3500
                // is dropped and one at 3501 passes; dropped clicks leave the timestamp unchanged.
                if (System.currentTimeMillis() - lastFeedbackTime > 1500) {
                    // Updated even when the listener is null, so the throttle applies either way.
                    lastFeedbackTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onIndexChanged(5);
                    }
                }
            }
        });
    }

    /**
     * Restores a highlight without notifying the listener. Values outside 1 to 4 leave the
     * highlight as it is but are still stored; for example, tab 0 writes 0 to preferences.
     */
    public void selectTab(int tab) {
        switch (tab) {
            case 1:
                highlightText(keyLibraryText);
                highlightImage(keyLibraryImg);
                highlightLayout(keyLibraryLayout);
                break;
            case 2:
                highlightText(keyTmpText);
                highlightImage(keyTmpImg);
                highlightLayout(keyTmpLayout);
                break;
            case 3:
                highlightText(settingText);
                highlightImage(settingImg);
                highlightLayout(settingLayout);
                break;
            case 4:
                highlightText(courseText);
                highlightImage(courseImg);
                highlightLayout(courseLayout);
                break;
        }

        DefaultPrefs.getInstance().putInt("kmpLeftController" + keyLayoutConnector.getTemplateId() + keyLayoutConnector.getTemplateName(), tab);
    }

    /**
     * Clears all four and then selects the given one, so exactly one text stays selected when the
     * argument is one of the four.
     */
    private void highlightText(TextView selected) {
        keyLibraryText.setSelected(false);
        keyTmpText.setSelected(false);
        settingText.setSelected(false);
        courseText.setSelected(false);
        selected.setSelected(true);
    }

    /**
     * Same clear-then-select rule as highlightText, applied to the icons.
     */
    private void highlightImage(ImageView selected) {
        keyLibraryImg.setSelected(false);
        keyTmpImg.setSelected(false);
        settingImg.setSelected(false);
        courseImg.setSelected(false);
        selected.setSelected(true);
    }

    /**
     * Same rule for the item containers, whose selected state drives their backgrounds through the
     * view state.
     */
    private void highlightLayout(LinearLayout selected) {
        keyLibraryLayout.setSelected(false);
        keyTmpLayout.setSelected(false);
        settingLayout.setSelected(false);
        courseLayout.setSelected(false);
        selected.setSelected(true);
    }

    /**
     * Replaces any earlier listener; passing null turns reporting off.
     */
    public void setListener(OnIntCallback listener) {
        this.listener = listener;
    }

    /**
     * Must be called before any item click or selectTab, because both build the preference key
     * from it.
     */
    public void setKeyLayoutAssociationConnector(KmpConfig keyLayoutConnector) {
        this.keyLayoutConnector = keyLayoutConnector;
    }
}
