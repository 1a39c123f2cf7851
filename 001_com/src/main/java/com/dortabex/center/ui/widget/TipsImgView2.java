/*
 * Builds a numbered firmware tip card like TipsImgView, but from tips_img_layout2, which also
 * holds a connection text and image. The constructor stores the bean and calls bindView, which
 * looks up every child view. bindView then fills the number, the language-selected text and the
 * optional image, and applies the theme colors to the number badge and the OK button. All child
 * views are public fields. bindView only looks up connectText and connectImage, so the creator
 * fills them after construction and also wires okButton.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.LocaleManager;
import com.dortabex.center.application.ThemeHelper;
import com.dortabex.center.bean.FirmwareTipsBean;
import com.dortabex.center.utils.GlideUtils;

public class TipsImgView2 extends LinearLayout {
    /**
     * Looked up in bindView but never filled here; the creator sets their content.
     */
    public TextView connectText;
    public ImageView connectImage;
    public TextView numText;
    public TextView contentText;
    public Button okButton;
    public ImageView imageView;
    private FirmwareTipsBean tipsBean;
    private int language;

    public TipsImgView2(Context context, int position,FirmwareTipsBean tipsBean) {
        super(context);
        this.tipsBean = tipsBean;
        bindView(position);
    }

    private void bindView(int position) {
        // Language 1 reads getContent and getImage; every other value reads getContentEn and
        // getImageEn.
        language = LocaleManager.getLanguageSetting(getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.tips_img_layout2,this);
        connectText = (TextView) this.findViewById(R.id.connect_tv);
        connectImage = (ImageView) this.findViewById(R.id.connect_img);
        okButton = (Button) this.findViewById(R.id.click_ok);
        numText = (TextView) this.findViewById(R.id.tips_num);
        imageView= (ImageView) this.findViewById(R.id.tips_img);
        contentText = (TextView) this.findViewById(R.id.tips_tv);
        numText.setText(position + "");
        String tips = "";
        if (language == 1) {
            tips = tipsBean.getContent();
        } else {
            tips = tipsBean.getContentEn();
        }
        // Guards the contains call below against a null bean field.
        if (tips == null) tips = "";
        // "Check A&&Check B" becomes two lines, "Check A" and "Check B".
        if (tips.contains("&&")) {
            tips = tips.replaceAll("&&", "\n");
        }
        contentText.setText(tips);
        String imageUrl = "";
        if (language == 1) {
            imageUrl = tipsBean.getImage();
        } else {
            imageUrl = tipsBean.getImageEn();
        }
        // TextUtils.isEmpty treats null and "" alike, so either one hides the image with GONE
        // instead of leaving an empty gap.
        if (!TextUtils.isEmpty(imageUrl)){
            imageView.setVisibility(VISIBLE);
            GlideUtils.loadImage(imageView, imageUrl);
        }else {
            imageView.setVisibility(GONE);
        }
        int flagValue = ThemeHelper.getFlagValue();
        // Flag values outside 257 to 260 keep the layout's default colors for the badge and the
        // button.
        switch (flagValue){
            case 257:
            case 258:
                numText.setTextColor(getResources().getColor(R.color.main_primary_red));
                numText.setBackgroundResource(R.drawable.tips_bg_red);

                okButton.setTextColor(getResources().getColor(R.color.main_primary_red));
                okButton.setBackgroundResource(R.drawable.bg_action_line);
                break;

            case 259:
                numText.setTextColor(getResources().getColor(R.color.main_primary_blue));
                numText.setBackgroundResource(R.drawable.tips_bg_w_blue);

                okButton.setTextColor(getResources().getColor(R.color.main_primary_blue));
                okButton.setBackgroundResource(R.drawable.bg_action_line_blue);
                break;

            case 260:
                numText.setTextColor(getResources().getColor(R.color.main_primary_pink));
                numText.setBackgroundResource(R.drawable.tips_bg_w_fen);

                okButton.setTextColor(getResources().getColor(R.color.main_primary_pink));
                okButton.setBackgroundResource(R.drawable.bg_action_line_pink);
                break;
        }
    }
}
