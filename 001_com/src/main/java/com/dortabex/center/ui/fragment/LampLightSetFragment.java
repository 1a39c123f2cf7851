/*
 * Shows a light settings page with a switch, a six-column grid of colours and three rows, each of
 * which opens a choice dialog for light type, frequency or brightness. initViews wires the colour
 * grid and the switch, then buildOptionLists fills the three option lists, which are only read
 * when a row is clicked. onClick sends each row to showOptionDialog with a type key of "1", "2" or
 * "3". One PcHandleSettingDialog is reused, loaded each time with the matching list and the index
 * saved for it. Each callback stores the picked index and shows the picked name on its row.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.MappingItemFactory;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.business.otto.MyKeyEvent;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.SwitchButton;
import com.dortabex.center.ui.widget.dialog.ItemSelectCallback;
import com.dortabex.center.ui.widget.dialog.PcHandleSettingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LampLightSetFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LampLightSetFragment extends BaseFragment {

    /**
     * Each row's TextView shows the name last picked for that row.
     */
    private TextView typeText,frequencyText,luminanceText;
    /**
     * Indices into typeItems, frequencyItems and luminanceItems. They start at 0, matching the
     * first item of each list built checked, and are passed back in when the dialog reopens.
     */
    private int typeSelected,frequencySelected,luminanceSelected;
    private RecyclerView colorRecycler;
    private SwitchButton toggleButton;
    private SimpleAdapter colorAdapter;
    /**
     * Comes from MappingItemFactory for AppState.userIdText. Grid clicks flip its check flags
     * directly.
     */
    private List<BaseItemBean> colorItems;
    private List<BaseItemBean> typeItems;
    private List<BaseItemBean> frequencyItems;
    private List<BaseItemBean> luminanceItems;
    /**
     * Created on the first row click and reused for all three option lists.
     */
    private PcHandleSettingDialog optionDialog;

    public static LampLightSetFragment newInstance() {
        return new LampLightSetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void initViews(View view) {
        headerTitle(getString(R.string.pc_handle_text_light));
        typeText=(TextView) findViewWithListener(R.id.lights_set_type);
        frequencyText=(TextView)findViewWithListener(R.id.lights_set_frequency);
        luminanceText=(TextView) findViewWithListener(R.id.lights_set_luminance);

        toggleButton=(SwitchButton) findViewById(R.id.cb_toggle);
        colorRecycler=(RecyclerView)findViewById(R.id.lights_set_recycler);

        //颜色选择
        colorItems = MappingItemFactory.create().getLightItems(AppState.userIdText);
        colorAdapter=new SimpleAdapter<BaseItemBean>(getContext(),R.layout.item_pc_lamplight_color,colorItems) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, BaseItemBean item, final int position) {
                final ImageView imageView=holder.getImageView(R.id.item_pc_round_imageview);
                // Item type 1 means itemImg is a drawable used as the background. Any other type
                // treats itemImg as a colour resource and paints that colour.
                if (item.getItemType()==1){
                    imageView.setBackgroundResource(item.getItemImg());
                }else{
                    imageView.setBackgroundColor(LampLightSetFragment.this.getResources().getColor(item.getItemImg()));
                }

                // A checked colour shows its checked image on top. For an unchecked colour, 0
                // clears the image.
                imageView.setImageResource(item.isItemCheck()?item.getItemCheckedImg():0);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles rather than selects, so several colours can be checked at once.
                        // The image is updated on this view directly instead of rebinding the
                        // list.
                        BaseItemBean item1 = colorItems.get(position);
                        item1.setItemCheck(!item1.isItemCheck());
                        imageView.setImageResource(item1.isItemCheck()?item1.getItemCheckedImg():0);
                    }
                });
            }
        };
        // Six colours per row.
        GridLayoutManager manager1=new GridLayoutManager(getContext(),6);
        colorRecycler.setLayoutManager(manager1);
        colorRecycler.setAdapter(colorAdapter);


        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Here the switch only changes its own background: color_038AFD when on,
                // color_a7a7a7 when off.
                if (b){
                    toggleButton.setBackColorRes(R.color.color_038AFD);
                }else{
                    toggleButton.setBackColorRes(R.color.color_a7a7a7);
                }
            }
        });
        // Set after the listener is attached, so the on colour can be applied through it.
        toggleButton.setChecked(true);
        buildOptionLists();
    }

    /**
     * Each list has its first item built checked, matching the 0 start of its selected index.
     */
    private void buildOptionLists() {
        //灯光--亮度
        luminanceItems=new ArrayList<BaseItemBean>();
        luminanceItems.add(new BaseItemBean("较亮",1,true));
        luminanceItems.add(new BaseItemBean("正常",2,false));
        luminanceItems.add(new BaseItemBean("较暗",3,false));

        //灯光--频率
        frequencyItems=new ArrayList<BaseItemBean>();
        frequencyItems.add(new BaseItemBean("1档",1,true));
        frequencyItems.add(new BaseItemBean("2档",2,false));
        frequencyItems.add(new BaseItemBean("3档",3,false));

        //灯光--类型
        typeItems=new ArrayList<BaseItemBean>();
        typeItems.add(new BaseItemBean("常亮",1,true));
        typeItems.add(new BaseItemBean("呼吸",2,false));
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads via onLoadData, which in this class only defers to BaseFragment.
        onLoadData();
    }

    @com.squareup.otto.Subscribe
    public void refreshKey(MyKeyEvent event){
        onLoadData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
			case R.id.lights_set_type://灯光类型
                // Picking stores the index for the next opening and shows the picked name. The
                // frequency and brightness rows below follow the same pattern.
                showOptionDialog("1", new ItemSelectCallback() {
                    @Override
                    public void onItemSelected(BaseItemBean item, int i) {
                        typeSelected=i;
                        typeText.setText(item.getItemName());
                    }
                });
                break;
            case R.id.lights_set_frequency://灯光频率
                showOptionDialog("2", new ItemSelectCallback() {
                    @Override
                    public void onItemSelected(BaseItemBean item, int i) {
                        frequencySelected=i;
                        frequencyText.setText(item.getItemName());
                    }
                });
                break;
            case R.id.lights_set_luminance://灯光亮度
                showOptionDialog("3", new ItemSelectCallback() {
                    @Override
                    public void onItemSelected(BaseItemBean item, int i) {
                        luminanceSelected=i;
                        luminanceText.setText(item.getItemName());
                    }
                });
                break;
        }
    }

    /**
     * The type key picks which list, saved index and title go into the shared dialog. For example,
     * "2" loads frequencyItems with frequencySelected. A key other than "1", "2" or "3" leaves
     * whatever the dialog last held. The callback is set on every call, so only the row that
     * opened the dialog receives the pick.
     */
    private void showOptionDialog(String type,ItemSelectCallback callback){
        if (optionDialog == null) {
            optionDialog=new PcHandleSettingDialog(getActivity());
        }
        if ("1".equals(type)){
            optionDialog.setItemsAndSelect(typeItems,typeSelected);
            optionDialog.setTitle(getString(R.string.handle_lights_text1));
            optionDialog.setDetails(null);
        }else if ("2".equals(type)){
            optionDialog.setItemsAndSelect(frequencyItems,frequencySelected);
            optionDialog.setTitle(getString(R.string.handle_lights_text2));
            optionDialog.setDetails(null);
        }else if ("3".equals(type)){
            optionDialog.setItemsAndSelect(luminanceItems,luminanceSelected);
            optionDialog.setTitle(getString(R.string.handle_lights_text3));
            optionDialog.setDetails(null);
        }
        optionDialog.setOnItemSelectListener(callback);
        optionDialog.show(getActivity().getWindow().getDecorView());
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_lamplight_set;
    }
}
