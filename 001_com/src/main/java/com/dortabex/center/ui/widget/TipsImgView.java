/*
 * Builds one numbered firmware tip card in code from a FirmwareTipsBean. The constructor stores
 * the bean and calls bindView, which inflates the layout and fills in the number, the text and an
 * optional image. It then tints the number badge and the OK button by the current theme flag. The
 * text and the image each come from one of two bean fields, chosen by the stored language setting.
 * The OK button is public so the caller can attach its own click handling, and this class sets
 * none.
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

public class TipsImgView extends LinearLayout {
    public Button okButton;
    private TextView numText;
    private TextView contentText;
    private FirmwareTipsBean tipsBean;
    private ImageView imageView;

    /**
     * Read once in bindView from LocaleManager; the value 1 selects getContent and getImage, and
     * any other value selects the En variants.
     */
    private int language;

    public TipsImgView(Context context, int position,FirmwareTipsBean tipsBean) {
        super(context);
        this.tipsBean = tipsBean;
        bindView(position);
    }

    private void bindView(int position) {
        language = LocaleManager.getLanguageSetting(getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.tips_img_layout,this);
        okButton = (Button) this.findViewById(R.id.click_ok);
        numText = (TextView) this.findViewById(R.id.tips_num);
        imageView= (ImageView) this.findViewById(R.id.tips_img);
        contentText = (TextView) this.findViewById(R.id.tips_tv);
        // Concatenating with an empty string turns the int into text, so position 3 shows "3".
        numText.setText(position + "");
        String tips = "";
        if (language == 1) {
            tips = tipsBean.getContent();
        } else {
            tips = tipsBean.getContentEn();
        }
        // A null field would otherwise fail at the contains call below; an empty string shows a
        // blank text line.
        if (tips == null) tips = "";
        // Each "&&" marks a line break, so "Step one&&Step two" shows on two lines. "&&" has no
        // special meaning in a regex, so replaceAll matches it literally.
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
        // Both null and empty URLs hide the image with GONE, so it takes no space; any other URL
        // is loaded into the view.
        if (!TextUtils.isEmpty(imageUrl)){
            imageView.setVisibility(VISIBLE);
            GlideUtils.loadImage(imageView, imageUrl);
        }else {
            imageView.setVisibility(GONE);
        }
        int flagValue = ThemeHelper.getFlagValue();
        // 257 and 258 share the red styling; flag values other than 257 to 260 keep the colors the
        // layout defines.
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
