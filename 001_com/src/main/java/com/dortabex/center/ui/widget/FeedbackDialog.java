/*
 * Shows a floating dialog with an image loaded from the given URL and two text actions. onCreate
 * inflates the layout, wires the views in initViews and then positions the window in adjustWindow.
 * The image is fetched asynchronously and sizes its view when it arrives. The feedback action
 * opens a file-path screen when an account name is stored; otherwise it opens the main page and
 * the dialog stays open. The contact action launches a view intent or shows a toast, then
 * dismisses.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

public class FeedbackDialog extends Dialog {
    /**
     * Kept so that getActivity can cast it; the cast only succeeds when the dialog was built with
     * an Activity context.
     */
    private Context context;
    private TextView feedbackQuestionsText, contactServiceText;

    private String imageUrl;
    private ImageView imageView;

    public FeedbackDialog(Context context, String imageUrl) {
        super(context, R.style.dialog_window_anim3);
        this.imageUrl=imageUrl;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.feed_back_view);
        // Touches outside the window don't cancel the dialog; the layout_all click handler is what
        // dismisses it.
        setCanceledOnTouchOutside(false);
        initViews();
        adjustWindow();
    }

    private void initViews() {

        // Any tap on layout_all that no child consumes dismisses the dialog.
        findViewById(R.id.layout_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Setting a null listener still marks the view clickable, so taps on the inner panels are
        // consumed there and never reach layout_all's dismiss handler.
        findViewById(R.id.layout).setOnClickListener(null);
        findViewById(R.id.layout);
        findViewById(R.id.layout1).setOnClickListener(null);


        contactServiceText=((TextView)findViewById(R.id.contact_customer_service_text));
        contactServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactCustomerService();
                dismiss();
            }
        });



        feedbackQuestionsText=((TextView)findViewById(R.id.feedback_questions_text));
        feedbackQuestionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the logged-in branch dismisses; in the other branch the dialog remains
                // showing behind the opened page.
                if(isLoggedIn()){
                    FragmentLauncher.openFilePathForResult(getActivity(), 4104, imageUrl);
                    dismiss();
                }else{
                    FragmentLauncher.openMainPageForResult(getActivity(), 8209);
                }
            }
        });




        imageView= (ImageView) findViewById(R.id.image);

        // Both the memory cache and the disk cache are bypassed, so every creation of the dialog
        // fetches imageUrl again. The bitmap goes to an anonymous target rather than straight into
        // imageView so that its size can drive the view's size.
        Glide.with(getContext()).load(imageUrl).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE ).into(
                new com.bumptech.glide.request.target.SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        Log.i("XXXXXXXXXX","2");
                        if(resource!=null){
                            Log.i("XXXXXXXXXX","3");
                            BitmapDrawable drawable = new BitmapDrawable(resource);
                            imageView.setImageDrawable(drawable);
                            imageView.setImageBitmap(resource);
                            // The view is sized to a quarter of the bitmap on each axis. For
                            // example, 800x400 gives 200x100, and integer division drops any
                            // remainder.
                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            layoutParams.width = resource.getWidth()/4;
                            layoutParams.height = resource.getHeight()/4;
                        }

                    }
                });
    }

    /**
     * Returns true only when the decoded key_account_name preference is non-empty.
     */
    private boolean isLoggedIn(){
        String accName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        if (TextUtils.isEmpty(accName)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 手动设置一些对话框的参数，
     */
    public void adjustWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = dialogWindow.getWindowManager();
        DisplayMetrics d = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(d);

        // NOT_FOCUSABLE leaves key focus with the window underneath. The layout flags position the
        // window against the whole screen without clipping it to the usual bounds.
        lp.flags |=
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With BOTTOM gravity, y is measured upward from the bottom edge. The wrap-content window
        // therefore sits at the left edge, 180 pixels above the bottom.
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.x = 0;
        lp.y = 180;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns null for a non-Activity context, and that value is passed straight to
     * FragmentLauncher.
     */
    public Activity getActivity() {
        if (context instanceof Activity) {
            return (Activity)context;
        } else {
            return null;
        }
    }

    /**
     * The app check through SystemUtils.isQqInstalled comes first, because startActivity with no
     * handler for the URI throws ActivityNotFoundException. Without the app, a replacing toast is
     * shown instead.
     */
    public void contactCustomerService(){
        if(SystemUtils.isQqInstalled(ZApplication.getAppContext())){

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=123456789&version=1&src_type=web&web_src=http:://wpa.b.qq.com"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("android.intent.action.VIEW");
            getContext().startActivity(intent);

        }else{
            ToastUtils.showReplacingToast("请先安装QQ再试!");
        }

    }
}
