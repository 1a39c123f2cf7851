package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.ui.adapter.GameDownloadAdapter;
import com.dortabex.center.ui.widget.MaxListView;

import java.util.List;

/**
 * Lists the versions of a game, each with its download, install or open button
 * (GameDownloadAdapter). The adapter reports the game picked to gameListener and closes the dialog;
 * the cancel image closes it too.
 */
public class GameChooserDialog extends Dialog implements View.OnClickListener {
    private final List<GameInfo> games;
    public GameSelectListener gameListener;

    public GameChooserDialog(Context context, List<GameInfo> games) {
        super(context, R.style.MyDialog);
        this.games = games;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        MaxListView listView = (MaxListView) findViewById(R.id.listView);
        listView.setListViewHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.px600));
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setAdapter(new GameDownloadAdapter(getContext(), games, this));
        findViewById(R.id.action_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_cancel) {
            dismiss();
        }
    }

    public interface GameSelectListener {
        void onGameSelected(View view, GameInfo game);
    }
}
