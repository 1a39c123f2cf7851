/*
 * Shows a screen with a back button that closes it and a single image that Glide loads from a
 * fixed remote address. Callers start it through the static open method, which needs only a
 * Context.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;

public class WXKFActivity extends BaseImmersiveFragmentActivity {
    //打开界面
    public static void open(Context context) {
        // The intent carries no extras, so the screen always shows the same image.
        Intent intent = new Intent(context, WXKFActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        //返回键
        View iv_back = findView(R.id.ivBack);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //图片显示
        ImageView iv_wxkf = findView(R.id.iv_wxkf);
        // Glide is bound to the application context rather than to this activity, so the load is
        // not tied to this screen's lifecycle.
        Glide.with(ZApplication.getAppContext())
                .load("https://cdn.example/data/kfwx.jpg")
                .into(iv_wxkf);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_wxkf;
    }

    @Override
    public void onClick(View paramView) {
        super.onClick(paramView);
    }


}
