/*
 * Shows a dialog-styled three-column grid of game type names taken from the "gameTypeListEntity"
 * intent extra. Every item starts unselected. Tapping a name marks only that item, posts a
 * GameTypeSelectEvent with its position and closes the screen; the close image closes it without
 * posting.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.bean.GameTypeListEntity;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GameTypeSelectEvent;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class GameTypeSelectActivity extends BaseFragmentActivity {
    private RecyclerView recyclerView;
    private SimpleAdapter<GameTypeItem> adapter;
    private List<GameTypeItem> items;
    private GameTypeListEntity listEntity;

    @Override protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
        setTheme(R.style.shareDialogStyle);
    }

    @Override protected void bindViews() {
        super.bindViews();
        readIntent();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Three columns, and every item spans exactly one of them.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                return 1;
            }
        });
        findViewById(R.id.close_image).setOnClickListener(this);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        items = new ArrayList<>();
        // Without the extra the list stays empty and the grid shows nothing.
        GameTypeListEntity typeListEntity = listEntity;
        if (typeListEntity != null) {
            List<GameTypeListEntity.GameTypeEntity> rows = typeListEntity.getRows();
            // Items are built in the same order as the rows, so an adapter position is also an
            // index into getRows().
            for (int i = 0; i < rows.size(); i++) {
                GameTypeListEntity.GameTypeEntity gameTypeEntity = rows.get(i);
                GameTypeItem gameTypeItem = new GameTypeItem();
                gameTypeItem.setSelected(false);
                gameTypeItem.setName(gameTypeEntity.getName());
                items.add(gameTypeItem);
            }
        }
        adapter = new SimpleAdapter<GameTypeItem>(this, R.layout.item_game_type_select, items) {

            // A selected item gets the red stroke background and red text; every other item gets
            // the grey stroke and dark text.
            @Override protected void bindViewHolder(CommonViewHolder holder, final GameTypeItem item,
                                                    final int position) {
                holder.setText(R.id.tagName, item.getName());
                if (item.isSelected()) {
                    holder.setBackgroundResource(R.id.tagName, R.drawable.bg_stroke_e60012_solid_fef6f6);
                    holder.setTextColor(R.id.tagName, GameTypeSelectActivity.this.getResources().getColor(R.color.color_ff0025));
                } else {
                    holder.setBackgroundResource(R.id.tagName, R.drawable.bg_cccccc_stroke_r100);
                    holder.setTextColor(R.id.tagName, GameTypeSelectActivity.this.getResources().getColor(R.color.color_252525));
                }

                holder.setOnClickListener(R.id.tagName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unselect every item, then mark only the tapped one so that exactly one
                        // is selected.
                        for (int i = 0; i < items.size(); i++) {
                            GameTypeItem gameTypeItem = items.get(i);
                            gameTypeItem.setSelected(false);
                        }
                        items.get(position).setSelected(true);
                        adapter.notifyDataSetChanged();
                        // The posted position is the adapter index, which matches the row index in
                        // the entity.
                        BusProvider.post(new GameTypeSelectEvent(position));
                        GameTypeSelectActivity.this.finish();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves listEntity null, and bindViews then builds no items.
            listEntity = (GameTypeListEntity) intent.getSerializableExtra("gameTypeListEntity");
        }
    }

    @Override protected int getLayoutRes() {
        return R.layout.activity_game_type_select;
    }

    @Override public void finish() {
        super.finish();
        // The fade animation is applied after finish so the dialog fades out on close.
        overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.close_image) {
            finish();
        }
    }

    /**
     * A display name and a selection flag for one grid cell; as an inner class, each instance also
     * holds a reference to the activity.
     */
    class GameTypeItem {
        private String name;
        private boolean selected;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
