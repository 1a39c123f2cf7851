/*
 * Lists a game's extension packs in a height-capped list inside a dialog that neither the back key
 * nor an outside tap can close; only the cancel icon dismisses it. The adapter receives the dialog
 * itself, and itemListener is a public field that the dialog stores but never calls.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.adapter.GameInfoAdapter;
import com.dortabex.center.ui.widget.MaxListView;

public class DownloadDialog extends Dialog implements View.OnClickListener{
    private ImageView cancelImage;
    private MaxListView listView;
    private GameInfoList gameList;
    private GameInfoAdapter gameAdapter;
    public ItemClickListener itemListener;

    public DownloadDialog(@NonNull Context context,GameInfoList gameList) {
        super(context, R.style.MyDialog);
        this.gameList = gameList;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        bindViews();
    }

    private void bindViews(){
        listView = (MaxListView) findViewById(R.id.listView);
        // The list height is passed as the px600 dimension in pixels before the adapter is
        // attached.
        listView.setListViewHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.px600));
        cancelImage = (ImageView) findViewById(R.id.action_cancel);
        cancelImage.setOnClickListener(this);
        // When the pack list is empty, the android.R.id.empty view from the layout is shown
        // instead.
        listView.setEmptyView(findViewById(android.R.id.empty));
        // gameList must be non-null by the time the dialog is created, since its packs are read
        // here.
        gameAdapter = new GameInfoAdapter(getContext(),gameList.getExtend_pack(),this);
        listView.setAdapter(gameAdapter);
    }

    public void setItemListener(ItemClickListener listener){
        itemListener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.action_cancel:
                dismiss();
                break;
        }
    }

    public interface ItemClickListener{
        void onItemClick(View view,GameInfo data);
    }
}
