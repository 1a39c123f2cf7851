/*
 * Shows one saved gift entry: a game name, an expiry line with the value in the theme colour, and
 * a description clipped to two lines that can be expanded or collapsed with an animated arrow.
 * setData fills the views and keeps the GiftDetail. copyCode reads that GiftDetail and does
 * nothing until setData has stored one. The view is its own click listener, and onClick sends taps
 * on the copy button and the show-more arrow to copyCode and toggleExpand.
 */
package com.dortabex.center.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.GiftDetail;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.StringHelper;

public class GiftBoxItem extends RelativeLayout implements View.OnClickListener {

    private LinearLayout expensiveGiftLayout;
    private TextView showMoreView;
    private TextView gameName, onOffView, descView, copyView, validDateView;
    /**
     * Whether the description is currently expanded. toggleExpand flips it on every call, and
     * setData never resets it.
     */
    private boolean expanded;
    private GiftDetail giftDetail;
    private Context context;

    public GiftBoxItem(Context context) {
        this(context, null);
    }

    public GiftBoxItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftBoxItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept for the clipboard service and the dialog builder in copyCode.
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_giftbag_savebox, this);

        // The three-argument lookups pass this view as the listener, which is how taps reach
        // onClick. gameName and onOffView use the two-argument form.
        expensiveGiftLayout = (LinearLayout) ViewFinder.findView(this, R.id.expsive_gift, this);

        showMoreView = (TextView) ViewFinder.findView(this, R.id.tv_showmore, this);
        gameName = (TextView) ViewFinder.findView(this, R.id.tv_gamename);
        onOffView = (TextView) ViewFinder.findView(this, R.id.on_off);
        descView = (TextView) ViewFinder.findView(this, R.id.tv_giftbag_desc);
        copyView = (TextView) ViewFinder.findView(this, R.id.tv_copy, this);
        validDateView = (TextView) ViewFinder.findView(this, R.id.tv_valid_date, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_copy:
                copyCode();
                break;
            case R.id.tv_showmore:
                toggleExpand();
                break;

        }
    }

    public void setData(final GiftDetail giftDetail) {
        // Null input is ignored, so the views keep whatever the previous item put in them.
        if (giftDetail == null) return;
        this.giftDetail = giftDetail;
        gameName.setText(giftDetail.getBatchname());


        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String vTiem = StringHelper.getStringRes(R.string.expir);
        String vTime_day = StringHelper.getStringRes(R.string.day);
        // The expiry text is the expir prefix, then validtime, then the day suffix.
        ssb.append(vTiem).append(giftDetail.getValidtime()).append(vTime_day);
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.themeColor, tv, true);
        // Colours indices 4 up to 4 plus the validtime length. For validtime "30" the span is [4,
        // 6), which covers exactly the number only when the prefix string has four characters.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(tv.resourceId)), 4,
                giftDetail.getValidtime().length() + 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        validDateView.setText(ssb);
        // The trimmed description starts clipped to two lines.
        setDescText(2, giftDetail.getContent().trim());
    }

    private void toggleExpand() {
        // expanded flips first, so the branch below describes the target state.
        expanded = !expanded;
        // Stops any running height animation, so getHeight reflects where the last one left off.
        descView.clearAnimation();
        final int startHeight = descView.getHeight();
        final int delta;
        if (expanded) {
            // Expanding targets the full text height. With line height 40, 5 lines and a current
            // height of 80, delta is 120 and the view grows from 80 to 200.
            delta = descView.getLineHeight() * descView.getLineCount() - startHeight;
            RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF
                    , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(250);
            // setFillAfter keeps the arrow at its end angle once the 250 ms rotation finishes.
            animation.setFillAfter(true);
            showMoreView.startAnimation(animation);
        } else {
            // Collapsing returns to two lines. From 200 with line height 40, delta is 80 - 200 =
            // -120.
            delta = descView.getLineHeight() * 2 - startHeight;
            RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF
                    , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(250);
            animation.setFillAfter(true);
            showMoreView.startAnimation(animation);
        }

        // This animation applies no transform. Each frame sets the real height from the captured
        // start and delta, so the layout around the view moves too.
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                descView.setHeight((int) (startHeight + delta * interpolatedTime));
            }
        };
        animation.setDuration(250);
        descView.startAnimation(animation);
    }

    protected void setDescText(final int lines, final String content) {
        descView.setText(content);
        // Before layout getLineCount returns 0, so this clamp only takes effect when a layout
        // already exists.
        if (descView.getLineCount() > lines) {
            descView.setHeight(descView.getLineHeight() * lines);
        }
        // Runs after layout. It reapplies the two-line clamp and shows the arrow only when the
        // text has more lines than the limit.
        showMoreView.post(new Runnable() {
            @Override
            public void run() {
                if (descView.getLineCount() > lines) {
                    descView.setHeight(descView.getLineHeight() * lines);
                }
                showMoreView.setVisibility(descView.getLineCount() > lines
                        ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void copyCode() {
        if (giftDetail == null) return;
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService
                (Context.CLIPBOARD_SERVICE);
        // Copies batchno to the clipboard under the code_gift label, then confirms with a dialog
        // showing batchdesc.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(StringHelper.getStringRes(R.string.code_gift),
                giftDetail.getBatchno()));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.copy_ok_title);
        builder.setMessage(giftDetail.getBatchdesc());
        builder.setNegativeButton(R.string.btn_commit, null);
        builder.show();
        // The copy label switches to the copied text; setData does not change it back.
        copyView.setText(R.string.copy_number_ok);
    }
}
