/*
 * Full-screen birthday gift dialog with two stages. The first layout shows an open button, and
 * pressing it swaps to the second layout; any close or ok button dismisses. The greeting name is
 * parsed with Gson from the account info JSON kept in default prefs. The points sentence is built
 * once, in onCreate, from giftPoints.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.bean.UserInfo;
import com.dortabex.center.common.prefs.DefaultPrefs;

/**
 * 描述: 生日礼物弹出框
 */
public class BirthdayGiftDialog extends Dialog implements View.OnClickListener {

    private TextView nameText;
    private TextView contentText;
    private RelativeLayout layout1;
    private RelativeLayout layout2;
    /**
     * Read only in initViews, so setGiftPoints has an effect only when it is called before the
     * dialog is first shown; otherwise the sentence shows no number.
     */
    private String giftPoints = "";

    private Context context;
    public BirthdayGiftDialog(Context context) {
        super(context, R.style.dialog_window_anim3);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.birthday_gift_dialog);
        setCanceledOnTouchOutside(false);
        initViews();
        adjustWindowSize();
    }

    private void initViews() {
        nameText = findViewById(R.id.birthday_dialog_name);
        contentText = findViewById(R.id.birthday_dialog_text1);
        layout1 = findViewById(R.id.birthday_dialog_layout1);
        layout2 = findViewById(R.id.birthday_dialog_layout2);
        findViewById(R.id.birthday_dialog_open).setOnClickListener(this);
        findViewById(R.id.birthday_dialog_ok).setOnClickListener(this);
        findViewById(R.id.birthday_dialog_close1).setOnClickListener(this);
        findViewById(R.id.birthday_dialog_close2).setOnClickListener(this);

        // Every build of the views starts on the first stage, whatever stage was visible before.
        layout1.setVisibility(View.VISIBLE);
        layout2.setVisibility(View.GONE);
        // An empty stored value leaves the layout's own name text. Malformed JSON throws inside
        // the try, is only printed, and the dialog still opens.
        try{
            String accountInfo = DefaultPrefs.getInstance().getString("key_account_info", "");
            if(!TextUtils.isEmpty(accountInfo)){
                Gson gson = new Gson();
                UserInfo.DataBean dataBean = gson.fromJson(accountInfo,UserInfo.DataBean.class);
                if(dataBean.getNickname()!=null){
                    nameText.setText(dataBean.getNickname());
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Html.fromHtml turns the font tag into a span, so only the points value is colored. For
        // example, giftPoints "50" gives the sentence with just 50 highlighted.
        String text = "获得<font color='#FF0025'>" + giftPoints + "</font>乐享积分，已存入账户";
        CharSequence sequence = Html.fromHtml(text);
        contentText.setText(sequence);
    }

    public void adjustWindowSize() {
        Window window = BirthdayGiftDialog.this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager manager = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        // These flags let the window lay out over the status bar and past the screen limits.
        // Together with MATCH_PARENT width and height, the dialog covers the whole display.
        lp.flags |= (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS|WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        BirthdayGiftDialog.this.setCanceledOnTouchOutside(false);
    }

    public void setGiftPoints(String giftPoints) {
        this.giftPoints = giftPoints;
    }

    @Override
    public void onClick(View v) {
        // The open button only switches stages. The two close buttons and ok all end in dismiss,
        // and any other id is ignored.
        switch (v.getId()){
            case R.id.birthday_dialog_open:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
                break;
            case R.id.birthday_dialog_close1:
            case R.id.birthday_dialog_close2:
            case R.id.birthday_dialog_ok:
                dismiss();
                break;
        }
    }
}
