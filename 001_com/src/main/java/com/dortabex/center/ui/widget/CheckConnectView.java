/*
 * Card that shows connection hints, a switch control and an expandable tutorial area filled from
 * the shared course data in AppState. Callers build it with chained setters that each return this.
 * showTutorial clears the expansion area and inflates one item view per chosen step, and Glide
 * loads each step's image. setSwitchState and setSelectedState both change the same switch text
 * and check image, so the last call decides what is visible.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.PhoneCourseBean;
import com.dortabex.center.common.util.ViewFinder;

import java.util.List;

public class CheckConnectView extends LinearLayout {
    private TextView hint1;
    private TextView hint2;
    private TextView hint3;
    private ImageView floatImage;
    private TextView switchText;
    private LinearLayout expansionLayout;
    private ImageView iconImage;
    private ImageView selectedImage;
    private ProgressBar switchProgress;
    private InterceptFrameLayout interceptLayout;

    public CheckConnectView(Context context) {
        this(context, null);
    }

    public CheckConnectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckConnectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates into this layout and then binds the children, and every setter assumes this has
     * run. The switch click reads listener at click time, so setOnViewClickListener may be called
     * later.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.check_connect_view,this);
        hint1 = (TextView) ViewFinder.findView(this,R.id.hint1);
        hint2 = (TextView) ViewFinder.findView(this,R.id.hint2);
        hint3 = (TextView) ViewFinder.findView(this,R.id.hint3);
        floatImage = (ImageView) ViewFinder.findView(this,R.id.float_image);
        switchText = (TextView) ViewFinder.findView(this,R.id.switch_text);
        expansionLayout = (LinearLayout)ViewFinder.findView(this,R.id.expansion_layout);
        iconImage = (ImageView)ViewFinder.findView(this, R.id.iv_icon);
        selectedImage = (ImageView) ViewFinder.findView(this,R.id.selected_image);
        interceptLayout = (InterceptFrameLayout) ViewFinder.findView(this,R.id.interceptFrameLayout);
        switchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onSwitchClick();
                }
            }
        });
        switchProgress = (ProgressBar) ViewFinder.findView(this,R.id.switch_progress);
    }

    /**
     * tab picks a tutorial, with 1, 2 and 3 mapping to index 0, 1 and 2, and step is used only for
     * tab 3. Any other tab value, or too few tutorials, leaves the area empty.
     */
    public CheckConnectView showTutorial(int tab, int step){
        // With no course data the existing items stay, because this return comes before
        // removeAllViews.
        if(AppState.phoneCourse==null||expansionLayout==null)
            return this;
        // The area is cleared before the remaining checks, so any later early return leaves it
        // empty rather than showing a previous tutorial.
        expansionLayout.removeAllViews();
        List<PhoneCourseBean.Tutorial> tutorials = AppState.phoneCourse.getTutorial();
        if(tutorials==null)
            return this;
        PhoneCourseBean.Tutorial tutorial = null;
        switch (tab){
            case 1:
                if(tutorials.size()>0){
                    tutorial = tutorials.get(0);
                }
                break;
            case 2:
                if(tutorials.size()>1){
                    tutorial = tutorials.get(1);
                }
                break;
            case 3:
                if(tutorials.size()>2){
                    tutorial = tutorials.get(2);
                }
                break;
        }
        if(tutorial==null)
            return this;
        List<PhoneCourseBean.Step> steps = tutorial.getStep();
        if(steps==null)
            return this;
        // Tabs 1 and 2 render every step in order. Tab 3 renders only the single step chosen
        // below.
        if(tab!=3){
            for(int i=0;i<steps.size();i++){
                PhoneCourseBean.Step step1 = steps.get(i);

                // The item is inflated without a parent, so its root's layout_ attributes are
                // dropped and addView applies this LinearLayout's default parameters.
                View stepView = LayoutInflater.from(getContext()).inflate(R.layout.check_connect_item_view,null);
               ((TextView)stepView.findViewById(R.id.tips)).setText(step1.getContent()+"");

                ImageView tipsImage = (ImageView) stepView.findViewById(R.id.tips_image);
                if(step1.getImage()!=null){
                    // A URL ending in ".gif" goes through asGif so that it animates, and other
                    // URLs load as a still image. SOURCE caches the downloaded original on disk.
                    if(step1.getImage().endsWith(".gif")){
                        Glide.with(getContext()).load(step1.getImage()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(tipsImage);
                    }else{
                        Glide.with(getContext()).load(step1.getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(tipsImage);
                    }
                }
                expansionLayout.addView(stepView);
            }

        }else{
            PhoneCourseBean.Step step1 = null;
            // Example: step 2 with three steps shows steps.get(1). Step 4, or step 3 with only two
            // steps, shows nothing.
            switch (step){
                case 1:
                    if(steps.size()>0){
                        step1 = steps.get(0);
                    }
                    break;
                case 2:
                    if(steps.size()>1){
                        step1 = steps.get(1);
                    }
                    break;
                case 3:
                    if(steps.size()>2){
                        step1 = steps.get(2);
                    }
                    break;
            }
            if(step1!=null){
                View stepView = LayoutInflater.from(getContext()).inflate(R.layout.check_connect_item_view,null);
                ((TextView)stepView.findViewById(R.id.tips)).setText(step1.getContent()+"");

                ImageView tipsImage = (ImageView) stepView.findViewById(R.id.tips_image);
                if(step1.getImage()!=null){
                    if(step1.getImage().endsWith(".gif")){
                        Glide.with(getContext()).load(step1.getImage()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(tipsImage);
                    }else{
                        Glide.with(getContext()).load(step1.getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(tipsImage);
                    }
                }
                expansionLayout.addView(stepView);
            }
        }
        return this;
    }
    public CheckConnectView setHint1(String hint){
        hint1.setText(hint);
        return this;
    }
    public CheckConnectView setHint2(String hint){
        hint2.setText(hint);
        return this;
    }
    public CheckConnectView setHint3(String hint){
        hint3.setText(hint);
        return this;
    }
    public CheckConnectView setSwitchText(String sw){
        switchText.setText(sw);
        return this;
    }
    public CheckConnectView setHint2Visibility(int visibility){
        hint2.setVisibility(visibility);
        return this;
    }
    /**
     * Returns true only when the area is VISIBLE, so INVISIBLE also counts as collapsed.
     */
    public boolean getExpansion(){
        return expansionLayout.getVisibility()==VISIBLE;
    }
    public CheckConnectView setExpansion(boolean isOn){

        if(isOn){
            expansionLayout.setVisibility(VISIBLE);
        }else{
            expansionLayout.setVisibility(GONE);
        }
        return this;
    }
    public CheckConnectView setSwitchTextVisibility(int visibility) {
        switchText.setVisibility(visibility);
        return this;
    }
    /**
     * A state of 0 shows the switch text and hides the check image. Any other value does the
     * reverse.
     */
    public CheckConnectView setSelectedState(int state){
        if(state==0){
            selectedImage.setVisibility(GONE);
            switchText.setVisibility(VISIBLE);
        }else{
            selectedImage.setVisibility(VISIBLE);
            switchText.setVisibility(GONE);
        }
        return this;
    }

    /**
     * A state of 1 means switching: the text and check image hide and the progress bar shows. Any
     * other value means done: the check image shows, and the text gets back its label, color and
     * background. The text stays hidden in both cases.
     */
    public CheckConnectView setSwitchState(int state) {
        if(1==state){
            // 切换中
            selectedImage.setVisibility(GONE);
            switchText.setVisibility(GONE);
            switchText.setText("切换中...");
            switchProgress.setVisibility(VISIBLE);
            switchText.setTextColor(getContext().getResources().getColor(R.color.color_6c6c6c));
            switchText.setBackground(null);
        }else{
            // 切换完成
            selectedImage.setVisibility(VISIBLE);
            switchText.setVisibility(GONE);
            switchProgress.setVisibility(GONE);
            switchText.setText("切换");
            switchText.setTextColor(getContext().getResources().getColor(R.color.color_038AFD));
            switchText.setBackgroundResource(R.drawable.bg_000000_stroke3_r10);
        }
        return this;
    }

    /**
     * Has the same effect as setSwitchText.
     */
    public CheckConnectView setSwitchLabel(String switchLabel){
        switchText.setText(switchLabel);
        return this;
    }

    /**
     * Sets the icon's background, not its image source.
     */
    public CheckConnectView setIconBackground(int resId){
        iconImage.setBackgroundResource(resId);
        return this;
    }

    private ClickListener listener;

    public void setOnViewClickListener(ClickListener clickListener){
        this.listener = clickListener;
    }
    public interface ClickListener{
        void onSwitchClick();
    }


}
