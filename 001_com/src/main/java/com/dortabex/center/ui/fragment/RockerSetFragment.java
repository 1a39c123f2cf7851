/*
 * Runs the settings screen for one gamepad stick, left or right as picked by the "type" argument,
 * with a null or empty type treated as left everywhere. initViews fills three RecyclerViews from
 * MappingItemFactory lists keyed by AppState.userIdText, sets up the curve chart, and hands off to
 * setupRadioListener for the listeners and the two key grids. Stick input reaches the preview two
 * ways: Otto GattJoystickEvent posts go through dispatchGattEvent, and outside code calls
 * handleMotionEvent; both move the offsets on rockerView. The mapping type picked in a dialog
 * drives updateVisibility, and onResume, onPause and onDestroy switch GATT notifications and
 * inject mode on and off.
 */
package com.dortabex.center.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.MappingItemFactory;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.business.otto.FirNumChangeEvent;
import com.dortabex.center.business.otto.GattJoystickEvent;
import com.dortabex.center.business.otto.MyKeyEvent;
import com.dortabex.center.business.otto.SubClassChangeEvent;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.OnItemClickListener;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.widget.LineChartView;
import com.dortabex.center.ui.widget.PCRockerView;
import com.dortabex.center.ui.widget.dialog.ItemSelectCallback;
import com.dortabex.center.ui.widget.dialog.PcHandleDialog;
import com.dortabex.center.ui.widget.dialog.PcHandleSettingDialog;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * <摇杆设置的Fragment>
 */
public class RockerSetFragment extends BaseFragment implements InputManager.InputDeviceListener {

    /**
     * Curve editor for the stick response; when it is dragged, setupRadioListener forwards the
     * ratio and point index to rockerView's ring.
     */
    private LineChartView lineChart;

    private LinearLayout settingMoreLayout;
    private TextView titleText;
    private TextView titleText3;
    private TextView mappingText;

    private View topLayout;
    private View childLayout2;
    private View childLayout3;
    private View childLayout4;
    private View lineChartLayout;
    private View verifyLayout;
    private View keyMappingLayout;
    private ImageView mouseImage;
    private FrameLayout mouseMoveLayout;
    private PCRockerView rockerView;

    private RecyclerView radioRecycler;
    private SimpleAdapter radioAdapter;
    private List<BaseItemBean> radioItems;

    private RecyclerView directionRecycler;
    private SimpleAdapter directionAdapter;
    private List<BaseItemBean> directionItems;

    private RecyclerView distanceRecycler;
    private SimpleAdapter distanceAdapter;
    private List<BaseItemBean> distanceItems;

    /**
     * Position of the checked mode radio item. It starts at 0 to match the item that initViews
     * checks, so tapping the first item at the start does not redraw the chart.
     */
    private int currentIndex;
    /**
     * Copied from the arguments in setArguments. "left", null or empty selects left-stick
     * behaviour; any other value selects the right stick.
     */
    private String type;

    private GattManager gattManager;
    private InputManager inputManager;

    /**
     * Item type chosen in the input dialog. The default 1 falls under updateVisibility's case 1/2
     * layout, with the chart and rocker preview shown.
     */
    private int mappingType = 1;
    /**
     * One dialog serves both the direction and the distance grid. Each cell click replaces its
     * select listener, so only the cell tapped last gets the result.
     */
    private PcHandleDialog keyDialog;
    private List<BaseItemBean> itemList;
    private PcHandleSettingDialog itemDialog;
    /**
     * Whole-number progress last reported by seekBar's change listener.
     */
    private int seekProgress = 1;

    /**
     * Puts type under the "type" key. The setArguments override below copies it into the field
     * straight away, so it is set before initViews runs.
     */
    public static RockerSetFragment newInstance(String type) {
        RockerSetFragment rockerSetFragment = new RockerSetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        rockerSetFragment.setArguments(bundle);
        return rockerSetFragment;
    }

    private BubbleSeekBar seekBar;
    /**
     * Besides returning the layout id, this gets the GattManager singleton, syncs its inject
     * state, and registers this fragment for input device callbacks. The null handler means the
     * callbacks come on the calling thread's looper. onDestroy undoes the registration.
     */
    @Override
    protected int getLayoutRes() {
        gattManager = GattManager.getInstance();
        gattManager.syncInjectState();

        inputManager = (InputManager) getActivity().getSystemService(Context.INPUT_SERVICE);
        inputManager.registerInputDeviceListener(this, null);
        return R.layout.fragment_rocker_set;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        type = args.getString("type");
    }

    @Override
    public void initViews(final View view) {
        headerTitle(getString(R.string.my_key));
        titleText = findViewById(R.id.rocker_text);
        titleText3 = findViewById(R.id.rocker_text3);
        topLayout = findViewById(R.id.rocker_top_layout);
        childLayout2 = findViewById(R.id.rocker_set_child2);
        childLayout3 = findViewById(R.id.rocker_set_child3);
        childLayout4 = findViewById(R.id.rocker_set_child4);
        verifyLayout = findViewById(R.id.rocker_verify_layout);
        lineChartLayout = findViewById(R.id.rocker_line_chart_layout);
        keyMappingLayout = findViewById(R.id.rocker_key_mapping_layout);
        mappingText = findViewWithListener(R.id.rocker_mapping_text);
        seekBar = findViewById(R.id.rocker_seekbar);
        mouseImage = findViewById(R.id.verify_mouse_img);
        mouseMoveLayout = findViewById(R.id.verify_mouse_move_layout);
        rockerView = findViewById(R.id.rocker_verify_view);
        lineChart = findViewById(R.id.lineChartView);
        settingMoreLayout = findViewWithListener(R.id.rocker_setting_more);
        radioRecycler = findViewById(R.id.rocker_radio_recycler);
        directionRecycler = findViewById(R.id.rocker_direction_mapping_recycler);
        distanceRecycler = findViewById(R.id.rocker_distance_mapping_recycler);
        // The first mode is pre-checked, which matches currentIndex starting at 0.
        radioItems = MappingItemFactory.create().getModeItems(AppState.userIdText);
        radioItems.get(0).setItemCheck(true);

        directionItems = MappingItemFactory.create().getRockerDirectionItems(AppState.userIdText);
        distanceItems = MappingItemFactory.create().getRockerLevelItems(AppState.userIdText);

        keyDialog = new PcHandleDialog(getActivity());
        keyDialog.show(AppState.userIdText);

        radioAdapter = new SimpleAdapter<BaseItemBean>(getContext(), R.layout.item_pc_radio_button, radioItems) {
            @Override
            protected void bindViewHolder(final CommonViewHolder holder, final BaseItemBean bean,
                                          final int position) {
                // Each row hides its divider only if it is the last row. With 6 items, only
                // position 5 (6 - 1) hides item_radio_line.
                holder.setText(R.id.item_radio_text, bean.getItemName());
                holder.getImageView(R.id.item_radio_button).setSelected(bean.isItemCheck());
                holder.setVisible(R.id.item_radio_line, getItemCount() - 1 != position);
            }
        };

        // With vertical scrolling off, the list does not scroll on its own and just lays out all
        // its rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        radioRecycler.setLayoutManager(linearLayoutManager);
        radioRecycler.setAdapter(radioAdapter);


        // Picks the title, subtitle and rocker background for the stick side, using the same
        // left/right test as the input handlers.
        if (TextUtils.isEmpty(type) || type.equals("left")) {
            //标题：左摇杆
            titleText.setText("这是是左摇杆的Fragment");
            titleText3.setText(R.string.handler_rocker_text5);
            rockerView.setBackgroundResource(R.mipmap.rocker_check_left);
        } else {
            //标题：右摇杆
            titleText.setText("这是是右摇杆的Fragment");
            titleText3.setText(R.string.handler_rocker_text6);
            rockerView.setBackgroundResource(R.mipmap.rocker_check_right);
        }

        // Starting curve of three points, shown before the user picks any mode.
        List<PointF> pointFS = new ArrayList<>();
        pointFS.add(new PointF(95, 130));
        pointFS.add(new PointF(54, 79));
        pointFS.add(new PointF(255, 255));
        lineChart.setPoints(pointFS, true);
        setupRadioListener();

        // Applies the layout for the default mappingType of 1.
        updateVisibility(mappingType);
    }

    /**
     * Wires the mode radio list, the chart callbacks and the seek bar, then builds the direction
     * and distance grids. It depends on radioAdapter, directionItems and distanceItems already
     * being created by initViews.
     */
    private void setupRadioListener() {
        radioAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //选中被点击的选项
                for (int i = 0; i < radioItems.size(); i++) {
                    radioItems.get(i).setItemCheck(position == i);
                }

                // The chart changes only when the selection moves; tapping index 3 twice loads its
                // points once. Indexes 0 and 5 only switch dragging off or on and keep the current
                // points, and index 2 loads an empty point list.
                if (currentIndex != position) {
                    currentIndex = position;
                    if (currentIndex == 0) {
                        lineChart.setCanDrag(false);
                    } else if (currentIndex == 1) {
                        List<PointF> pointFS = new ArrayList<>();
                        pointFS.add(new PointF(0, 0));
                        pointFS.add(new PointF(60, 60));
                        pointFS.add(new PointF(255, 100));
                        lineChart.setPoints(pointFS, false);
                    } else if (currentIndex == 2) {
                        ArrayList<PointF> mPoints = new ArrayList<>();
                        lineChart.setPoints(mPoints, true);
                    } else if (currentIndex == 3) {
                        List<PointF> pointFS = new ArrayList<>();
                        pointFS.add(new PointF(35, 72));
                        pointFS.add(new PointF(70, 260));
                        pointFS.add(new PointF(100, 255));
                        lineChart.setPoints(pointFS, false);
                    } else if (currentIndex == 4) {
                        List<PointF> pointFS1 = new ArrayList<>();
                        pointFS1.add(new PointF(60, 32));
                        pointFS1.add(new PointF(129, 51));
                        pointFS1.add(new PointF(255, 100));
                        lineChart.setPoints(pointFS1, false);
                    } else if (currentIndex == 5) {
                        lineChart.setCanDrag(true);
                    }
                }
                // Runs on every click, even a repeat, so the radio buttons redraw from the
                // itemCheck flags set above.
                radioAdapter.notifyDataSetChanged();
            }
        });

        lineChart.setDateChangeListener(new LineChartView.DateChangeListener() {
            @Override
            public void onDateChanged(float ratio, int index) {
                rockerView.setRingRatio(ratio, index);
                System.out.println("------ onMove ratio-= " + ratio + " --index-= " + index);
            }

            @Override
            public void onPointsChanged(List<PointF> path) {
                for (int i = 0; i < path.size(); i++) {
                    System.out.println("------ onDataChange x-= " + path.get(i).x + " --y-= " + path.get(i).y);

                }
            }
        });

        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Fires while the thumb moves; only the integer part is kept.
                seekProgress = progress;
            }

            @Override
            public void onProgressActionUp(int progress, float progressFloat) {
                // snap the thumb to the whole-number progress
                if (progress != progressFloat) {
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void onProgressFinally(int progress, float progressFloat) {
            }
        });

        // Each cell shows its checked key image when bound to a key and its text otherwise.
        // Tapping a cell opens keyDialog on the cell's current type; a choice copies the key's
        // type and image into the cell at that position and rebinds the grid.
        directionAdapter = new SimpleAdapter<BaseItemBean>(getContext(), R.layout.item_kinect_key, directionItems) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, final BaseItemBean bean, final int position) {
                holder.setImageResource(R.id.item_kinect_img, bean.getItemImg());
                holder.setImageResource(R.id.item_kinect_key_img, bean.getItemCheckedImg());
                holder.setVisible(R.id.item_kinect_key_img, bean.isItemCheck());
                holder.setVisible(R.id.item_kinect_text, !bean.isItemCheck());

                // Read at bind time. notifyDataSetChanged after a selection rebinds the cell, so
                // the next tap opens the dialog on the new type.
                final int itemType = bean.getItemType();
                holder.setOnClickListener(R.id.item_kinect_relative, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        keyDialog.selectItemByType(itemType);
                        keyDialog.setSelectListener(new ItemSelectCallback() {
                            @Override
                            public void onItemSelected(BaseItemBean bean, int key) {
                                // A null choice leaves the cell as it was.
                                if (bean != null) {
                                    BaseItemBean item = directionItems.get(position);
                                    item.setItemCheck(true);
                                    item.setItemType(bean.getItemType());
                                    item.setItemCheckedImg(bean.getItemCheckedImg());
                                    directionAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        keyDialog.show(getActivity().getWindow().getDecorView());
                    }
                });
            }
        };
        // Two-column grid with its own scrolling turned off, like the radio list.
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        directionRecycler.setLayoutManager(gridLayoutManager1);
        directionRecycler.setAdapter(directionAdapter);

        // Same cell binding and dialog flow as the direction grid, but writes into distanceItems
        // and refreshes distanceAdapter.
        distanceAdapter = new SimpleAdapter<BaseItemBean>(getContext(), R.layout.item_kinect_key, distanceItems) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, final BaseItemBean bean, final int position) {
                holder.setImageResource(R.id.item_kinect_img, bean.getItemImg());
                holder.setImageResource(R.id.item_kinect_key_img, bean.getItemCheckedImg());
                holder.setVisible(R.id.item_kinect_key_img, bean.isItemCheck());
                holder.setVisible(R.id.item_kinect_text, !bean.isItemCheck());

                final int itemType = bean.getItemType();
                holder.setOnClickListener(R.id.item_kinect_relative, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        keyDialog.selectItemByType(itemType);
                        keyDialog.setSelectListener(new ItemSelectCallback() {
                            @Override
                            public void onItemSelected(BaseItemBean bean, int key) {
                                if (bean != null) {
                                    BaseItemBean item = distanceItems.get(position);
                                    item.setItemCheck(true);
                                    item.setItemType(bean.getItemType());
                                    item.setItemCheckedImg(bean.getItemCheckedImg());
                                    distanceAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        keyDialog.show(getActivity().getWindow().getDecorView());
                    }
                });
            }
        };
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        distanceRecycler.setLayoutManager(gridLayoutManager2);
        distanceRecycler.setAdapter(distanceAdapter);
    }

    /**
     * The mode sections show only when userIdText contains "T9"; otherwise only the top and key
     * mapping layouts are hidden, and the rest keep their current state. Modes 1 and 2 show the
     * curve and rocker preview. Modes 3 and 4 swap in child layout 4 and the mouse preview. Mode 5
     * shows key mapping with no curve. Any other mode only makes topLayout visible.
     */
    private void updateVisibility(int mode) {
        if (AppState.userIdText.contains("T9")) {
            topLayout.setVisibility(View.VISIBLE);
            switch (mode) {
                case 1:
                case 2:
                    childLayout2.setVisibility(View.VISIBLE);
                    childLayout3.setVisibility(View.VISIBLE);
                    childLayout4.setVisibility(View.GONE);
                    lineChartLayout.setVisibility(View.VISIBLE);
                    keyMappingLayout.setVisibility(View.GONE);
                    lineChart.setVisibility(View.VISIBLE);
                    settingMoreLayout.setVisibility(View.VISIBLE);
                    verifyLayout.setVisibility(View.VISIBLE);
                    mouseMoveLayout.setVisibility(View.GONE);
                    rockerView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                case 4:
                    childLayout2.setVisibility(View.GONE);
                    childLayout3.setVisibility(View.GONE);
                    childLayout4.setVisibility(View.VISIBLE);
                    verifyLayout.setVisibility(View.VISIBLE);
                    lineChart.setVisibility(View.VISIBLE);
                    lineChartLayout.setVisibility(View.VISIBLE);
                    keyMappingLayout.setVisibility(View.GONE);
                    settingMoreLayout.setVisibility(View.VISIBLE);
                    mouseMoveLayout.setVisibility(View.VISIBLE);
                    rockerView.setVisibility(View.GONE);
                    // This overrides the VISIBLE set a few lines up: mode 3 keeps the verify
                    // layout and mode 4 hides it.
                    verifyLayout.setVisibility(mode == 3 == true ? View.VISIBLE : View.GONE);
                    break;
                case 5:
                    childLayout2.setVisibility(View.GONE);
                    childLayout3.setVisibility(View.GONE);
                    childLayout4.setVisibility(View.GONE);
                    lineChart.setVisibility(View.GONE);
                    lineChartLayout.setVisibility(View.GONE);
                    keyMappingLayout.setVisibility(View.VISIBLE);
                    settingMoreLayout.setVisibility(View.GONE);
                    verifyLayout.setVisibility(View.VISIBLE);
                    mouseMoveLayout.setVisibility(View.GONE);
                    rockerView.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            topLayout.setVisibility(View.GONE);
            keyMappingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onLoadData();
    }

    @Subscribe
    public void refreshKey(MyKeyEvent event) {
        onLoadData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rocker_mapping_text:
                showItemDialog(new ItemSelectCallback() {
                    @Override
                    public void onItemSelected(BaseItemBean bean, int key) {
                        // The chosen item's type becomes mappingType and its name the label, and
                        // the visible sections are rebuilt for that mode.
                        mappingType = bean.getItemType();
                        mappingText.setText(bean.getItemName());
                        updateVisibility(mappingType);
                    }
                });
                break;
            case R.id.rocker_setting_more:
                // Forwards the current stick side to the next screen under the same "type" key.
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                FragmentLauncher.startFragment(getContext(), 4217, bundle);
                break;
        }
    }

    /**
     * Builds the dialog and its item list once and reuses them later. Each call re-selects the
     * current mappingType and replaces the select listener, so only the latest callback gets the
     * result.
     */
    private void showItemDialog(ItemSelectCallback callback) {
        if (itemDialog == null) {
            itemDialog = new PcHandleSettingDialog(getActivity());
            itemList = MappingItemFactory.create().getInputItems(AppState.userIdText);
            itemDialog.setItems(itemList);
            itemDialog.setTitle(getString(R.string.handler_rocker_text8));
            itemDialog.setDetails(null);
        }
        itemDialog.selectItemByType(mappingType);
        itemDialog.setOnItemSelectListener(callback);
        itemDialog.show(getActivity().getWindow().getDecorView());
    }

    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    /**
     * Does nothing unless the device is in direction mode. Showing (true) sends an inject flag of
     * false and clears AppState.featureEnabled; hiding (false) sends a mode reset and sets
     * featureEnabled again. Each call is logged with its flag.
     */
    private void switchGattMode(boolean isShow) {
        if (BluetoothDeviceUtils.isDirectionMode()) {
            LogUtils2.writeMappingLog("checkDIR " + isShow);
            if (isShow) {
                GattManager.getInstance().sendInjectFlag(false);
                AppState.featureEnabled = false;
            } else {
                GattManager.getInstance().sendModeReset();
                AppState.featureEnabled = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GattManager.getInstance().refreshNotification(false);
        switchGattMode(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        GattManager.getInstance().refreshNotification(true);
        switchGattMode(true);
    }

    @Override
    public void onDestroy() {
        if (inputManager != null) {
            inputManager.unregisterInputDeviceListener(this);
        }
        super.onDestroy();
        GattManager.getInstance().refreshNotification(false);
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
    }

    @Subscribe
    public void subClassChange(SubClassChangeEvent subClassChangeEvent) {
    }

    @Subscribe
    public void FirNumChange(FirNumChangeEvent event) {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                switchGattMode(true);
                GattManager.getInstance().refreshNotification(true);
            }
        }, 1000);
    }

    @Subscribe
    public void dispatchGattEvent(GattJoystickEvent event) {
        GamepadBean gamepadBean = event.getGamepadBean();
        if (gamepadBean == null)
            return;

        if (TextUtils.isEmpty(type) || type.equals("left")) {
            if (gamepadBean.getKeyCode() == 106) {
                rockerView.setPrimaryOffset(gamepadBean.getMotion().getX(), gamepadBean.getMotion().getY());
                // At exact centre the secondary offset is left unshifted, so both markers rest at
                // (0, 0).
                if (gamepadBean.getMotion().getX() == 0f && gamepadBean.getMotion().getY() == 0) {
                    rockerView.setSecondaryOffset(gamepadBean.getMotion().getX(), gamepadBean.getMotion().getY());
                } else {
                    rockerView.setSecondaryOffset(gamepadBean.getMotion().getX() - 0.15f, gamepadBean.getMotion().getY() - 0.09f);
                }
            }
        } else {
            if (gamepadBean.getKeyCode() == 106) {
                rockerView.setPrimaryOffset(gamepadBean.getMotion().getX(), gamepadBean.getMotion().getY());
            }
            if (gamepadBean.getKeyCode() == 107) {
                rockerView.setSecondaryOffset(gamepadBean.getMotion().getX(), gamepadBean.getMotion().getY());
            }
        }
    }

    /**
     * Public entry point for motion events. The left stick reads AXIS_X/AXIS_Y and drives both
     * offsets, with the secondary one shifted by (+0.2, -0.1), so (0.3, 0.4) becomes (0.5, 0.3).
     * The right stick reads AXIS_Z/AXIS_RZ and drives only the secondary offset.
     */
    public void handleMotionEvent(MotionEvent event) {
        if (TextUtils.isEmpty(type) || type.equals("left")) {
            float currentX = event.getAxisValue(MotionEvent.AXIS_X);
            float currentY = event.getAxisValue(MotionEvent.AXIS_Y);
            rockerView.setPrimaryOffset(currentX, currentY);
            if (currentX == 0f && currentY == 0) {
                rockerView.setSecondaryOffset(currentX, currentY);
            } else {
                rockerView.setSecondaryOffset(currentX + 0.2f, currentY - 0.1f);
            }
            // Android reports joystick axes from -1 to 1, so the mouse icon moves up to half the
            // layout size either way; x = 0.5 in a 400 px wide layout moves it 100 px.
            mouseImage.setTranslationX(currentX * mouseMoveLayout.getWidth() / 2);
            mouseImage.setTranslationY(currentY * mouseMoveLayout.getHeight() / 2);
        } else {
            // The right stick is read from the Z and RZ axes and moves only the secondary marker
            // and the mouse icon.
            float currentX = event.getAxisValue(MotionEvent.AXIS_Z);
            float currentY = event.getAxisValue(MotionEvent.AXIS_RZ);
            rockerView.setSecondaryOffset(currentX, currentY);
            mouseImage.setTranslationX(currentX * mouseMoveLayout.getWidth() / 2);
            mouseImage.setTranslationY(currentY * mouseMoveLayout.getHeight() / 2);
        }
    }
}
