/*
 * Hosts the shared frame of a key-library editing panel (title line, tab strip, key container and
 * close, save, save-as, clear and rename controls) and leaves the panel-specific content and
 * actions to subclasses. The constructor registers the view with the KmpConfig editor and lets the
 * subclass bind to it. It then inflates the frame and calls initSubViews, initState and the title
 * refresh, in that order. The title is both shown here and written back to the editor through
 * setTitle.
 */
package com.dortabex.center.ui.widget.kmp.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.ui.widget.kmp.listener.OnStringCallback;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;
import com.dortabex.center.ui.widget.kmp.mapping.TemplateInfo;

import java.util.List;

public abstract class BaseKeyLibraryControlView extends RelativeLayout implements View.OnTouchListener, OnStringCallback {

    /**
     * Protected so subclasses can fill or restyle these views; they stay null until initViews
     * assigns them.
     */
    protected TextView templateNameView;
    protected View lineView;
    protected View secondLineView;

    private TextView saveText;
    private RelativeLayout keyContainer;
    private KmpConfig mappingEditor;
    private ImageView editNameIcon;

    /**
     * bindMapping runs from this super constructor before initViews and before any subclass field
     * initializers run, so an override must not touch views or rely on its own initialized fields.
     */
    public BaseKeyLibraryControlView(Context context, AttributeSet attrs, int defStyleAttr, KmpConfig mappingEditor) {
        super(context, attrs, defStyleAttr);
        this.mappingEditor = mappingEditor;
        this.mappingEditor.setWidgetListener(this);
        bindMapping(mappingEditor);
        initViews();
    }

    private void initViews() {
        // Inflates with the application context and attaches to this layout; the view from
        // getTabView is added right after, so it must be non-null and have no parent yet.
        LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.base_key_library_control_view, this);
        LinearLayout tabContainer = findViewById(R.id.key_type_tab_container);
        tabContainer.addView(getTabView());
        templateNameView = findViewById(R.id.templateNameTextView);
        editNameIcon = findViewById(R.id.edit_key_tmp_name_icon);
        // Renaming and save-as are hidden when the editor reports no login, but their click
        // listeners are still attached.
        if (!this.mappingEditor.isLoggedIn()) {
            editNameIcon.setVisibility(View.GONE);
        }
        editNameIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onEditNameClick(true);
            }
        });

        // Close asks the editor's drag listener to refresh, the same action the course page's
        // androidClose triggers.
        findViewById(R.id.close_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mappingEditor.getDragListener() != null) {
                    mappingEditor.getDragListener().onRefresh();
                }
            }
        });
        View saveAsLayout = findViewById(R.id.saveAs_layout);
        if (!this.mappingEditor.isLoggedIn()) {
            saveAsLayout.setVisibility(View.GONE);
        }
        saveAsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save-as is allowed while fewer than 30 cloud keys exist: 29 goes to onSaveAs, 30
                // or more opens the limit dialog, and a null list is treated as no limit.
                List<CloudKeyBean> cloudKeyBean = mappingEditor.getCloudKeys();
                if (cloudKeyBean != null) {
                    if (cloudKeyBean.size() < 30) {
                        onSaveAs();
                    } else {
                        mappingEditor.getDragListener().showDialog(null, "maxKeyCount");
                    }
                } else {
                    onSaveAs();
                }

            }
        });
        View saveLayout = findViewById(R.id.save_layout);
        saveText = findViewById(R.id.save_text);
        saveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSave();
            }
        });
        findViewById(R.id.clear_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mappingEditor.getDragListener() != null) {
                    mappingEditor.getDragListener().onHide();
                }
                // The panel is hidden through the drag listener first, and onClear runs 100 ms
                // later from this view's message queue, so the subclass clears only after the hide
                // has been requested.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onClear();
                    }
                }, 100);
            }
        });

        keyContainer = findViewById(R.id.key_container);
        lineView = findViewById(R.id.line);
        secondLineView = findViewById(R.id.line1);
        // Subclass hooks run only after every frame view is found, so initSubViews may call
        // addContentView and use lineView and secondLineView; the title refresh runs last, after
        // initState.
        initSubViews();
        initState();
        updateTemplateName();
    }

    /**
     * Valid only once initViews has set keyContainer, that is from initSubViews onward; a call
     * from bindMapping would find the container still null.
     */
    protected void addContentView(View view) {
        keyContainer.addView(view);
    }

    /**
     * Does nothing without template info; otherwise it picks the fixed label or the template name
     * and hands it to onText, which repeats the login and checked tests itself.
     */
    private void updateTemplateName() {
        TemplateInfo templateInfo = mappingEditor.getTemplateInfo();
        if (templateInfo != null) {
            if (!mappingEditor.isLoggedIn()) {
                onText("临时键位");
            } else {
                if (templateInfo.isChecked()) {
                    onText("临时键位");
                } else {
                    // A null or empty name becomes an empty string, which onText ignores, so the
                    // previous title stays.
                    String templateName = TextUtils.isEmpty(templateInfo.getTemplateName()) ? "" : templateInfo.getTemplateName();
                    onText(templateName);
                }
            }
        }
    }

    @Override
    public void onText(String text) {
        if (!mappingEditor.isLoggedIn()) {
            templateNameView.setText("临时键位");
        } else {
            TemplateInfo templateInfo = mappingEditor.getTemplateInfo();
            if (templateInfo != null && templateInfo.isChecked()) {
                templateNameView.setText("临时键位");
            } else {
                if (!TextUtils.isEmpty(text)) {
                    templateNameView.setText(text);
                }
            }
        }
        mappingEditor.setTitle(templateNameView.getText().toString());
    }

    protected abstract void initSubViews();

    protected abstract void bindMapping(KmpConfig mappingEditor);

    /**
     * Called with true when the rename icon is tapped.
     */
    protected abstract void onEditNameClick(boolean isTouch);

    protected abstract void onSaveAs();

    protected abstract void onSave();

    protected abstract void initState();

    protected abstract void onClear();

    /**
     * Called once during initViews; the returned view is added to the tab container.
     */
    protected abstract View getTabView();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
