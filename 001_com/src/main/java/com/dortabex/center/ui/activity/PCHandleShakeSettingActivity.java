/*
 * Builds a vibration settings screen with one overall intensity slider, four per-zone sliders
 * (trigger left/right, grip left/right) and a single-choice list of vibration options. The five
 * BubbleSeekBars run from 0 to 5, and their latest values are cached in the mProgress fields by
 * each bar's onProgressChanged callback. When a drag ends, the overall bar copies its value to the
 * four zone bars. A zone bar's release instead moves the overall bar to the largest zone value
 * whenever that differs from the current overall value. bindViews must build the views and adapter
 * before initDatas seeds the slider values and attaches the list click handler.
 */
package com.dortabex.center.ui.activity;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.MappingItemFactory;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.OnItemClickListener;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;

import java.util.List;

@SuppressLint("NewApi")
@SuppressWarnings("all")
public class PCHandleShakeSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View shakeTriggerLayout;
    private EditText shakeTriggerEdit;

    /**
     * Cached slider values, kept current by each bar's onProgressChanged and read by the release
     * handlers; initDatas overwrites these starting values before the screen is shown.
     */
    private int mProgress1=1,mProgress2=3,mProgress3=2,mProgress4=4,mProgress5=5;
    private BubbleSeekBar mSeekBar1,mSeekBar2,mShakeSeekbar3,mShakeSeekbar4,mShakeSeekbar5;


    private RecyclerView mRadioRecycler;
    /**
     * Starts at 0, which agrees with the first item being pre-checked in initViews.
     */
    private int mCurrentPosition;// 当前点击的item
    private List<BaseItemBean> mData;//震动选项列表
    private SimpleAdapter mRadioAdapter;

    @Override
    protected int getLayoutRes() {
        // ADJUST_PAN pans the window so a focused field such as shakeTriggerEdit stays visible
        // above the soft keyboard, instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return R.layout.activity_shake_setting;
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // initDatas uses the seek bars and mRadioAdapter, so initViews has to run first or those
        // fields are still null.
        initViews();
        initDatas();

    }
    private void initViews() {

        shakeTriggerLayout = findView(R.id.shake_trigger_layout);
        shakeTriggerEdit = findView(R.id.shake_trigger_edit);
        findViewAttachOnclick(R.id.handler_details_back);

        // All five included layouts reuse the same inner ids, so each one is searched separately:
        // its label text is hidden, and its seek bar is fetched and capped at 5.
        View mLayout1 = findView(R.id.include_shake_intension);
        mLayout1.findViewById(R.id.pc_handle_seek_text).setVisibility(View.GONE);
        mSeekBar1 = mLayout1.findViewById(R.id.pc_handle_seekbar);
        mSeekBar1.setMax(5);

        View mLayout2 = findView(R.id.include_shake_trigger_l);
        mLayout2.findViewById(R.id.pc_handle_seek_text).setVisibility(View.GONE);
        mSeekBar2 = mLayout2.findViewById(R.id.pc_handle_seekbar);
        mSeekBar2.setMax(5);

        View mLayout3 = findView(R.id.include_shake_trigger_r);
        mLayout3.findViewById(R.id.pc_handle_seek_text).setVisibility(View.GONE);
        mShakeSeekbar3 = mLayout3.findViewById(R.id.pc_handle_seekbar);
        mShakeSeekbar3.setMax(5);

        View mLayout4 = findView(R.id.include_shake_grip_l);
        mLayout4.findViewById(R.id.pc_handle_seek_text).setVisibility(View.GONE);
        mShakeSeekbar4 = mLayout4.findViewById(R.id.pc_handle_seekbar);
        mShakeSeekbar4.setMax(5);

        View mLayout5 = findView(R.id.include_shake_grip_r);
        mLayout5.findViewById(R.id.pc_handle_seek_text).setVisibility(View.GONE);
        mShakeSeekbar5 = mLayout5.findViewById(R.id.pc_handle_seekbar);
        mShakeSeekbar5.setMax(5);

        mRadioRecycler = findView(R.id.shake_radio_recycler);
        mData = MappingItemFactory.create().getVibrationItems(AppState.userIdText);
        // Requires a non-empty list, since get(0) throws on an empty one; the first option starts
        // out selected.
        mData.get(0).setItemCheck(true);
        mRadioAdapter = new SimpleAdapter<BaseItemBean>(getApplicationContext(),R.layout.item_pc_radio_button,mData) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, BaseItemBean item,final int position) {
                holder.setText(R.id.item_radio_text,item.getItemName());
                holder.getImageView(R.id.item_radio_button).setSelected(item.isItemCheck());
                // Hides the divider only on the last row, for example on position 2 when there are
                // 3 items.
                holder.setVisible(R.id.item_radio_line, getItemCount() - 1 != position);
            }
        };

        LinearLayoutManager mRadioLayoutManager = new LinearLayoutManager(getApplicationContext()) {
            @Override
            public boolean canScrollVertically() {
                // Returning false stops the radio list from scrolling vertically.
                return false;
            }
        };
        mRadioRecycler.setLayoutManager(mRadioLayoutManager);
        mRadioRecycler.setAdapter(mRadioAdapter);

        mSeekBar1.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                mProgress1=progress;
            }

            @Override
            public void onProgressIdle(int progress, float progressFloat) {

            }

            // Releasing the overall bar sets all four zone bars to the same whole-number value.
            @Override
            public void onProgressFinished(int progress, float progressFloat) {
                // When the thumb stops between steps, the float differs from the integer progress,
                // so the bar is set back to the integer to sit on a step.
                if((float)progress!=progressFloat){
                    mSeekBar1.setProgress(progress);
                }
                mSeekBar2.setProgress(progress);
                mShakeSeekbar3.setProgress(progress);
                mShakeSeekbar4.setProgress(progress);
                mShakeSeekbar5.setProgress(progress);
            }
        });

        mSeekBar2.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                mProgress2=progress;
            }

            @Override
            public void onProgressIdle(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinished(int progress, float progressFloat) {
                if((float)progress!=progressFloat){
                    mSeekBar2.setProgress(progress);
                }
                // Keeps the overall bar equal to the highest zone value; for example, with the
                // overall bar at 4, dragging this bar to 5 raises the overall bar to 5.
                if(progress>mProgress1){
                    mSeekBar1.setProgress(progress);
                }else if(progress<mProgress1){
                    // The largest of the four zone values (this bar's own value already sits in
                    // mProgress2); for example, with zones 1,1,4,2 and the overall bar at 4,
                    // moving the third zone from 4 to 1 gives max(1,1,1,1,2)=2, so the overall bar
                    // drops to 2.
                    int mMinProgress=Math.max(Math.max(Math.max(Math.max(progress,mProgress2),mProgress3),mProgress4),mProgress5);
                    // The overall bar is only lowered here, and only when no zone bar still holds
                    // a value equal to it.
                    if(mMinProgress<mProgress1){
                        mSeekBar1.setProgress(mMinProgress);
                    }
                }
            }
        });

        mShakeSeekbar3.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                mProgress3=progress;
            }

            @Override
            public void onProgressIdle(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinished(int progress, float progressFloat) {
                if((float)progress!=progressFloat){
                    mShakeSeekbar3.setProgress(progress);
                }
                // Same rule as the left-trigger bar: raise the overall bar past a higher value, or
                // lower it to the largest zone value.
                if(progress>mProgress1){
                    mSeekBar1.setProgress(progress);
                }else if(progress<mProgress1){
                    int mMinProgress=Math.max(Math.max(Math.max(Math.max(progress,mProgress2),mProgress3),mProgress4),mProgress5);
                    if(mMinProgress<mProgress1){
                        mSeekBar1.setProgress(mMinProgress);
                    }
                }
            }
        });
        mShakeSeekbar4.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                mProgress4=progress;
            }

            @Override
            public void onProgressIdle(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinished(int progress, float progressFloat) {
                if((float)progress!=progressFloat){
                    mShakeSeekbar4.setProgress(progress);
                }
                // Same raise-or-lower rule applied to the left-grip bar's value.
                if(progress>mProgress1){
                    mSeekBar1.setProgress(progress);
                }else if(progress<mProgress1){
                    int mMinProgress=Math.max(Math.max(Math.max(Math.max(progress,mProgress2),mProgress3),mProgress4),mProgress5);
                    if(mMinProgress<mProgress1){
                        mSeekBar1.setProgress(mMinProgress);
                    }
                }
            }
        });
        mShakeSeekbar5.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                mProgress5=progress;
            }

            @Override
            public void onProgressIdle(int progress, float progressFloat) {

            }

            @Override
            public void onProgressFinished(int progress, float progressFloat) {
                if((float)progress!=progressFloat){
                    mShakeSeekbar5.setProgress(progress);
                }
                // Same raise-or-lower rule applied to the right-grip bar's value.
                if(progress>mProgress1){
                    mSeekBar1.setProgress(progress);
                }else if(progress<mProgress1){
                    int mMinProgress=Math.max(Math.max(Math.max(Math.max(progress,mProgress2),mProgress3),mProgress4),mProgress5);
                    if(mMinProgress<mProgress1){
                        mSeekBar1.setProgress(mMinProgress);
                    }
                }
            }
        });
    }
    private void initDatas() {

        mProgress1=3;
        mProgress2=2;
        mProgress3=1;
        mProgress4=4;
        mProgress5=2;
        // Makes the overall value start at the largest zone value: max(3, max(max(2,1), max(4,2)))
        // = 4.
        mProgress1=Math.max(mProgress1,Math.max(Math.max(mProgress2,mProgress3),Math.max(mProgress4,mProgress5)));
        // Each bar is given its starting value after the listeners already exist, so every field
        // holds the value it was seeded with.
        mSeekBar1.setProgress(mProgress1);
        mSeekBar2.setProgress(mProgress2);
        mShakeSeekbar3.setProgress(mProgress3);
        mShakeSeekbar4.setProgress(mProgress4);
        mShakeSeekbar5.setProgress(mProgress5);


        mRadioAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Single selection: only the clicked position stays checked, and every other item
                // is cleared.
                for(int i=0;i<mData.size();i++){
                    mData.get(i).setItemCheck(position==i);
                }
                mCurrentPosition = position;
                // Rebinds all rows so each radio icon's selected state matches its item's check
                // flag.
                mRadioAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean getLightStatusBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the back control is routed here, via findViewAttachOnclick in initViews, and it
        // closes the screen.
        switch (v.getId()){
            case R.id.handler_details_back:
                finish();
                break;
                default:
                    break;
        }
    }
}
