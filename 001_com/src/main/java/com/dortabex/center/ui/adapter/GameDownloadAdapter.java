/*
 * Lists game entries in a chooser dialog, one row per GameInfo, each with a title, an optional
 * description and a single action button. getView picks the button label and style in a fixed
 * order of checks. It first checks the entry's repair flag, then whether the package is installed
 * and whether it needs an update or can be opened. Where it matters, it also checks whether
 * DownloadManager holds a task for the game id in state 4. Clicking the button checks the same
 * flag again. Flag 1 shows an error toast and flag 2 does nothing. Any other value hands the game
 * to the dialog's gameListener and dismisses the dialog. The dialog passed in is dereferenced on
 * every click, so it must not be null.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.dortabex.center.R;
import com.dortabex.center.application.ScreenUtils;
import com.dortabex.center.application.ThemeHelper;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.ui.widget.dialog.GameChooserDialog;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

public class GameDownloadAdapter extends BaseAdapter {

    private Context context;
    private List<GameInfo> games;
    private LayoutInflater inflater;
    private GameChooserDialog optionsDialog;
    private DownloadManager downloadManager;

    public GameDownloadAdapter(Context context, List<GameInfo> games, GameChooserDialog optionsDialog) {
        this.games = games;
        this.context = context;
        this.optionsDialog = optionsDialog;
        inflater = LayoutInflater.from(context);
        downloadManager = DownloadManager.getInstance();
    }


    @Override
    public int getCount() {
        // A null list counts as empty. getItem has no such guard, so it is reached only for
        // positions below a positive count.
        return games == null ? 0 : games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list order changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row gets its ViewHold and text size; recycled rows keep both from
        // when they were first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.download_item_btn, parent, false);
            ViewHold viewHold = new ViewHold();
            viewHold.tv_title = convertView.findViewById(R.id.tv_title);
            viewHold.btn_down = convertView.findViewById(R.id.btn_down);
            viewHold.tv_desc = convertView.findViewById(R.id.tv_dec);
            viewHold.item_rl = convertView.findViewById(R.id.iten);
            convertView.setTag(viewHold);
            // Screen type 1 gets the larger px40 dimension and any other type gets px34. Unit 0 is
            // TypedValue.COMPLEX_UNIT_PX, so the pixel size is applied unscaled.
            if(ScreenUtils.getScreenType(parent.getContext())==1){
                viewHold.btn_down.setTextSize(0,context.getResources().getDimensionPixelSize(R.dimen.px40));
            }else{
                viewHold.btn_down.setTextSize(0,context.getResources().getDimensionPixelSize(R.dimen.px34));
            }
        }
        ViewHold viewHold = (ViewHold) convertView.getTag();
        final GameInfo game = (GameInfo) getItem(position);
        if (game != null) {
            // A fresh listener is set on every bind so that a click on a recycled row refers to
            // the game now shown in it.
            viewHold.btn_down.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With no gameListener on the dialog, a click does nothing at all, not even
                    // the flag 1 toast.
                    if (optionsDialog.gameListener != null) {
                        if (game.getRepairflag() == 1) {
                            ToastUtils.showCustomToast(context.getString(R.string.game_error));
                        } else if (game.getRepairflag() == 2) {
                            //维护游戏不能打开
                        } else {
                            optionsDialog.gameListener.onGameSelected(v, game);
                            optionsDialog.dismiss();
                        }
                    }
                }
            });
            // GONE rather than INVISIBLE, so rows without a description take up no space.
            if (!TextUtils.isEmpty(game.getVdes())) {
                viewHold.tv_desc.setVisibility(View.VISIBLE);
                viewHold.tv_desc.setText(game.getVdes());
            } else {
                viewHold.tv_desc.setVisibility(View.GONE);
            }
            viewHold.tv_title.setText(game.getVersionname());
            // Branch order decides the label. Repair flag 1 comes first, then flag 2, then
            // installed, then not installed. For an installed game, a needed update is checked
            // before canOpenGame. For example, an installed game that needs an update and has a
            // state 4 task shows Install, never Open.
            if (game.getRepairflag() == 1) {
                // Flag 1 rows use the 12 border, a muted text colour and the retry background. The
                // entry's repairname is the label when it is set, otherwise a retry string.
                viewHold.item_rl.setBackgroundResource(R.drawable.bg_circle_border_black_12);
                if (!TextUtils.isEmpty(game.getRepairname())) {
                    viewHold.btn_down.setText(game.getRepairname());
                } else {
                    viewHold.btn_down.setText(R.string.btn_retry);
                }
                viewHold.btn_down.setTextColor(context.getResources().getColor(R.color.cl_decs_9));
                viewHold.btn_down.setBackgroundResource(R.drawable.bg_retry_down);
            } else if (game.getRepairflag() == 2) {
                if (!TextUtils.isEmpty(game.getRepairname())) {
                    viewHold.btn_down.setText(game.getRepairname());
                } else {
                    viewHold.btn_down.setText(R.string.btn_online);
                }
                viewHold.btn_down.setTextColor(context.getResources().getColor(R.color.cl_decs_9));
                // Flag 2 removes the button background entirely, leaving only the muted text; the
                // row still gets the 12 border.
                viewHold.btn_down.setBackground(null);
                viewHold.item_rl.setBackgroundResource(R.drawable.bg_circle_border_black_12);
            } else if (PackageUtils.isAppInstalled(context, game.getPackname())) {
                // needUpdate gets the package name, signature and version code from the entry, and
                // its result alone chooses between the update branch and the open check.
                if (PackageUtils.needUpdate(context, game.getPackname(), game.getSignature(), game.getVersioncode())) {
                    // The download task is looked up by game id, so an update that has already
                    // downloaded shows Install instead of Update.
                    DownloadInfo task = DownloadManager.getInstance().getDownloadInfo(game.getGameid());
                    // 4: 下载完成
                    if (task != null && task.getState() == 4) {
                        viewHold.btn_down.setText(R.string.btn_install);
                        applyButtonStyle(viewHold.btn_down,viewHold.item_rl);
                    } else {
                        viewHold.btn_down.setText(R.string.btn_update);
                        applyButtonStyle(viewHold.btn_down,viewHold.item_rl);
                    }
                } else if (canOpenGame(game)) {
                    viewHold.btn_down.setText(R.string.btn_open);
                    applyButtonStyle(viewHold.btn_down,viewHold.item_rl);
                } else {
                    // Installed but not openable per canOpenGame: falls back to the same
                    // install-or-download choice used for an uninstalled game.
                    DownloadInfo task = DownloadManager.getInstance().getDownloadInfo(game.getGameid());
                    if (task != null && task.getState() == 4) {
                        viewHold.btn_down.setText(R.string.btn_install);
                        applyButtonStyle(viewHold.btn_down,viewHold.item_rl);
                    } else {
                        viewHold.btn_down.setText(R.string.btn_down);
                        applyButtonStyle(viewHold.btn_down,viewHold.item_rl);
                    }
                }
            } else {
                // Not installed: a task in state 4 for this game id shows Install; no task, or any
                // other state, shows Download.
                DownloadInfo task = downloadManager.getDownloadInfo(game.getGameid());
                if (task != null && task.getState() == 4) {
                    viewHold.btn_down.setText(R.string.btn_install);
                    applyButtonStyle(viewHold.btn_down,viewHold.item_rl);
                } else {
                    viewHold.btn_down.setText(R.string.btn_down);
                    applyButtonStyle(viewHold.btn_down,viewHold.item_rl);
                }
            }
        }
        return convertView;
    }

    /**
     * Styles the button and row for every entry whose flag is neither 1 nor 2. Backgrounds are set
     * unconditionally, then the text colour follows the theme flag: 257 and 258 both give red, 259
     * blue and 260 pink. Any other flag value leaves the button's text colour as it was.
     */
    private void applyButtonStyle(TextView button,RelativeLayout itemRl) {
        int currentTheme = ThemeHelper.getFlagValue();
        button.setBackgroundResource(R.drawable.bg_circle_border_red_50);
        itemRl.setBackgroundResource(R.drawable.bg_circle_border_black_10);
        switch (currentTheme) {
            case 257:
            case 258:
                button.setTextColor(ZApplication.getInstance().getResources().getColor(R.color.main_primary_red));
                break;
            case 259:
                button.setTextColor(ZApplication.getInstance().getResources().getColor(R.color.main_primary_blue));
                break;
            case 260:
                button.setTextColor(ZApplication.getInstance().getResources().getColor(R.color.main_primary_pink));
                break;
        }
    }

    /**
     * Row view cache stored as the row's tag; its fields are filled once, at inflation.
     */
    private class ViewHold {
        private TextView tv_title;
        private Button btn_down;
        private TextView tv_desc;
        private RelativeLayout item_rl;
    }

    /**
     * Decides whether an installed game counts as openable from PackageUtils.checkPackage and the
     * signature field. Signature "1" returns the check result unchanged. Any other signature, or
     * null, returns its negation.
     */
    private Boolean canOpenGame(GameInfo data) {
        if (data.getSignature() != null) {
            if (data.getSignature().equals("1")) {
                return PackageUtils.checkPackage(context, data.getPackname());
            } else {
                return !PackageUtils.checkPackage(context, data.getPackname());
            }
        } else {
            return !PackageUtils.checkPackage(context, data.getPackname());
        }
    }
}
