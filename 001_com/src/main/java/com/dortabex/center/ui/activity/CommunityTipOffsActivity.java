package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

/**
 * Report dialog for a post. The user picks one of four reason tags and submits it with the
 * operation id and type from the launch intent.
 */
public class CommunityTipOffsActivity extends BaseFragmentActivity {

    private TextView tag1, tag2, tag3, tag4;
    private TextView okButton;

    public static void open(Context context, String operationId) {
        Intent intent = new Intent(context, CommunityTipOffsActivity.class);
        intent.putExtra("operationId", operationId);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
        }
    }

    /**
     * type is sent as a number, so it must be a decimal integer string. open() leaves it unset,
     * which reports with type 1.
     */
    public static void openWithType(Context context, String operation_id, String type) {
        Intent intent = new Intent(context, CommunityTipOffsActivity.class);
        intent.putExtra("operationId", operation_id);
        intent.putExtra("type", type);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
        }
    }

    private String operation_id;
    private String type;

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
        setTheme(R.style.shareDialogStyle);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_tip_offs;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        readIntent();
        // Tapping the outer area dismisses the dialog.
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null listener still marks the panel clickable, so taps inside it are consumed and
        // never reach the outer layout's dismiss.
        findViewById(R.id.bg_layout).setOnClickListener(null);
        tag1 = findView(R.id.tag1);
        tag1.setSelected(false);
        tag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTag(tag1);
            }
        });
        tag2 = findView(R.id.tag2);
        tag2.setSelected(false);
        tag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTag(tag2);
            }
        });
        tag3 = findView(R.id.tag3);
        tag3.setSelected(false);
        tag3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTag(tag3);
            }
        });
        tag4 = findView(R.id.tag4);
        tag4.setSelected(false);
        tag4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTag(tag4);
            }
        });
        findView(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okButton = findView(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = "";
                // At most one tag can be selected. With none selected, an empty reason is sent.
                if (tag1.isSelected()) {
                    tag = tag1.getText().toString();
                } else if (tag2.isSelected()) {
                    tag = tag2.getText().toString();
                } else if (tag3.isSelected()) {
                    tag = tag3.getText().toString();
                } else if (tag4.isSelected()) {
                    tag = tag4.getText().toString();
                }
                // An empty or null type defaults to 1; a non-numeric type throws
                // NumberFormatException here.
                ApiClient.getInstance().reportBbsPost(operation_id, tag, TextUtils.isEmpty(type) ? 1 : Integer.valueOf(type), new ResponseCallback<BaseRowResult<List<Object>>>() {
                    @Override
                    public void onSuccess(BaseRowResult<List<Object>> data, boolean first) {
                        // The dialog closes only on success. On failure it stays open and shows no
                        // message.
                        ToastUtils.showReplacingToast(data.getMsg());
                        finish();
                    }

                    @Override
                    public void onFailed(BaseRowResult<List<Object>> data) {

                    }
                });
            }
        });
    }

    /**
     * Clears all four tags before marking t, so at most one stays selected. From the first pick
     * on, the ok button keeps the highlighted background.
     */
    private void selectTag(TextView t) {
        tag1.setSelected(false);
        tag2.setSelected(false);
        tag3.setSelected(false);
        tag4.setSelected(false);
        tag1.setTextColor(getResources().getColor(R.color.color_252525));
        tag2.setTextColor(getResources().getColor(R.color.color_252525));
        tag3.setTextColor(getResources().getColor(R.color.color_252525));
        tag4.setTextColor(getResources().getColor(R.color.color_252525));
        if (t.isSelected()) {
            t.setSelected(false);
            t.setTextColor(getResources().getColor(R.color.color_252525));
        } else {
            t.setSelected(true);
            t.setTextColor(getResources().getColor(R.color.color_e6002d));
        }
        okButton.setBackgroundResource(R.drawable.bg_e6002d_circular);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent is not read, so operation_id and type keep the values from creation.
        super.onNewIntent(intent);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        operation_id = intent.getStringExtra("operationId");
        type = intent.getStringExtra("type");
    }

}
