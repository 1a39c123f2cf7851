// A small replacement of lzy imagepicker: the pop-up list of image folders.
package com.lzy.imagepicker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class FolderPopUpWindow extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
    }

    private final ListView listView;
    private OnItemClickListener onItemClickListener;

    public FolderPopUpWindow(Context context, BaseAdapter adapter) {
        super(context);
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(context.getResources().getDisplayMetrics().heightPixels / 2);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setSelection(int selection) {
        listView.setSelection(selection);
    }

    /** Keeps the list clear of a bar of this height at the bottom of the screen. */
    public void setMargin(int margin) {
        listView.setPadding(0, 0, 0, margin);
    }
}
