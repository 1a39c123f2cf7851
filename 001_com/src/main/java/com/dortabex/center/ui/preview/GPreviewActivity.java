package com.dortabex.center.ui.preview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.preview.enitity.ThumbViewInfo;
import com.dortabex.center.ui.preview.wight.BezierBannerView;
import com.dortabex.center.ui.preview.wight.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

public class GPreviewActivity extends FragmentActivity {
    private PhotoViewPager viewPager;
    private TextView indicatorText;
    private BezierBannerView bannerView;
    private int currentPosition;
    private List<PreviewFragment> fragments = new ArrayList<>();
    private List<ThumbViewInfo> thumbInfos;
    private boolean enabled = false;
    private GPreviewBuilder.IndicatorType indicatorType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() == 0){
            setContentView(R.layout.activity_image_preview_photo);
        }else{
            setContentView(getLayoutId());
        }
        readIntent();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        EventBusManager.getInstance().getLoader().clearMemory(this);
        if (this.viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.clearOnPageChangeListeners();
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (this.fragments != null) {
            fragments.clear();
            fragments = null;
        }
        if (this.thumbInfos != null) {
            thumbInfos.clear();
            thumbInfos = null;
        }
        super.onDestroy();
    }

    private void readIntent() {
        thumbInfos = getIntent().getParcelableArrayListExtra("imagePaths");
        currentPosition = getIntent().getIntExtra("position", -1);
        indicatorType = (GPreviewBuilder.IndicatorType) getIntent().getSerializableExtra("type");
        if (thumbInfos != null) {
            for (int i = 0; i < thumbInfos.size(); i++) {
                ThumbViewInfo thumbInfo = thumbInfos.get(i);
                fragments.add(PreviewFragment.newInstance(thumbInfo.getUrl(),
                        thumbInfo.getBounds(), thumbInfo.getVideoUrl(), currentPosition == i,
                        getIntent().getBooleanExtra("isSingleFling", false)));
            }
        } else {
            GPreviewActivity.this.finish();
        }
    }

    private void setupViews() {
        viewPager = (PhotoViewPager) findViewById(R.id.viewPager);
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOffscreenPageLimit(3);
        if (indicatorType == GPreviewBuilder.IndicatorType.Dot) {
            bannerView =  findViewById(R.id.bezierBannerView);
            bannerView.setVisibility(View.VISIBLE);
            bannerView.attachToViewPager(viewPager);
        } else {
            indicatorText = findViewById(R.id.ltAddDot);
            indicatorText.setVisibility(View.VISIBLE);
            indicatorText.setText((currentPosition + 1) + "/" + thumbInfos.size());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (indicatorText != null) {
                        indicatorText.setText((position + 1) + "/" + thumbInfos.size());
                    }
                    currentPosition = position;
                    viewPager.setCurrentItem(currentPosition, true);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    fragments.get(currentPosition).startEnterTransition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void exitPreview() {
        finishPreview();
    }

    private void finishPreview() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        GPreviewActivity.this.exitPreview();
    }

    public int getLayoutId() {
        return 0;
    }

    private class PreviewPagerAdapter extends FragmentPagerAdapter {

        PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
