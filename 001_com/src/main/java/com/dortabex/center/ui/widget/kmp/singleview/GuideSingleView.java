/*
 * Shows a paged walkthrough built from a list of drawable resource IDs, with one ImageView per
 * page in a ViewPager and a circle indicator. Back and next buttons step the pager. A page change
 * listener swaps next for the finish button on the last page and hides back on the first.
 * Finishing, either from the finish button or by tapping the last image, hides this view through
 * onContentCreate and then notifies the OnGuideFinishListener if one is set.
 */
package com.dortabex.center.ui.widget.kmp.singleview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.widget.CircleIndicator;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingSingleView;

import java.util.ArrayList;
import java.util.List;

public class GuideSingleView extends BaseMappingSingleView {
    /**
     * Replaced by the constructor argument; the empty list only lasts until then, so a null
     * argument makes initViews throw on size().
     */
    private List<Integer> imageResIds = new ArrayList<>();

    private ArrayList<View> pageViews ;
    
    private GuidePagerAdapter pageAdapter ;

    private ViewPager viewPager ;

    private ImageView backButton ;
    private ImageView nextButton ;
    private TextView finishButton ;
    private CircleIndicator pageIndicator ;

    /**
     * Public and also set through setOnItemClickListener; while null, finishing only hides the
     * view.
     */
    public OnGuideFinishListener itemClickListener;

    public interface OnGuideFinishListener{
        void onGuideFinished();
    }

    public GuideSingleView(Context context, String name, List<Integer> imageResIds) {
        this(context,null,name,imageResIds);
    }

    public GuideSingleView(Context context, AttributeSet attrs,String name, List<Integer> imageResIds) {
        this(context, attrs, 0,name, imageResIds);
    }
    public GuideSingleView(Context context, AttributeSet attrs, int defStyleAttr,String name, List<Integer> imageResIds) {
        super(context, attrs, defStyleAttr, name);
        // Must be assigned before initViews, which builds one page per entry.
        this.imageResIds = imageResIds ;
        initViews();
    }

    private void initViews(){
        // Inflating into this view must come first, because every findViewById lookup below
        // depends on it.
        LayoutInflater.from(getContext()).inflate(R.layout.guide_inject_view,this) ;
        finishButton = (TextView) this.findViewById(R.id.inject_knwo);
        pageViews = new ArrayList<>();
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onContentCreate();
                if (itemClickListener!=null){
                    itemClickListener.onGuideFinished();
                }
            }
        });
        backButton = (ImageView) this.findViewById(R.id.back_imgs);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager clamps out-of-range indexes, so back on page 0 or next on the last
                // page leaves the page unchanged.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        nextButton = (ImageView) this.findViewById(R.id.next_imgs);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        viewPager = (ViewPager) this.findViewById(R.id.guide_viewpager2);
        pageIndicator = (CircleIndicator) this.findViewById(R.id.guide_indicator2);

        for (int i = 0 ; i < imageResIds.size() ; i++){
            ImageView imageView = new ImageView(getContext()) ;
            imageView.setImageResource(imageResIds.get(i));
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the last image finishes the same way as the finish button; any other
                    // image advances one page.
                    if (position == imageResIds.size()-1){
                        onContentCreate();
                        if (itemClickListener!=null){
                            itemClickListener.onGuideFinished();
                        }
                    }else{
                        // Example with three images on page 0: 0 + 1 is not above 3, so the pager
                        // moves to page 1.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1 > imageResIds.size() ? viewPager.getCurrentItem() : viewPager.getCurrentItem() + 1);
                    }

                }
            });
            pageViews.add(imageView) ;
        }
        // The adapter serves the prebuilt views from pageViews, so each page view is created once
        // here and afterwards only added to or removed from the pager.
        pageAdapter = new GuidePagerAdapter() ;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setPageMargin(0);
        pageIndicator.setViewPager(viewPager);
        // A single page never fires a page change, so its buttons are set here: finish shown, next
        // and indicator hidden.
        if (pageViews.size() == 1){
            finishButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }

        // Registered after setCurrentItem(0), so it does not set the first page's state; the
        // single-page branch above and the check below do that.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example with four pages: position 3 shows finish and hides next, while positions
                // 0 to 2 do the reverse.
                if (position == pageViews.size() - 1) {
                    finishButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                }else{ 
                    finishButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                }
                backButton.setVisibility(View.VISIBLE);
                if (position == 0) {
                    backButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager starts on page 0, so back is hidden here, which also overrides the single-page
        // branch that made it visible.
        if (viewPager.getCurrentItem() == 0){
            backButton.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(OnGuideFinishListener listener){
        itemClickListener = listener;
    }
    @Override
    protected void onContentCreate() {
        hide();
        dispatchPageTag();
    }

    @Override
    protected void onContentBind() {

    }

    @Override
    protected void onContentRecycle() {

    }

    class GuidePagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // The null check covers calls made before initViews has created the list; an empty
            // image list gives zero pages.
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt page view and returns that same view as the page key, which
            // isViewFromObject then matches by identity.
            container.addView(pageViews.get(position), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return pageViews.get(position);
        }
    }
}
