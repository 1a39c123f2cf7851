/*
 * Fills a list inside a DownloadDialog with the versions of a game, one row per GameInfo with a
 * title, an optional description and an action button. getView reuses rows through a tag holder.
 * It picks the button text and style from the entry's repair flag, whether its package is
 * installed and matches, and the download manager's record for the game id. Tapping the button
 * either shows a toast or passes the entry to the dialog's item listener and dismisses the dialog.
 * For the normal states, ThemeHelper picks the button text colour.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.dortabex.center.application.LocaleManager;
import com.dortabex.center.application.ThemeHelper;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.ui.widget.dialog.DownloadDialog;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

/**
 * 游戏列表适配器
 */
public class GameInfoAdapter extends BaseAdapter {
    /**
     * Taken once in the constructor; only the not-installed branch of getView reads it, the other
     * branches call DownloadManager.getInstance() again.
     */
    private DownloadManager downloadManager;
    private Context context;
    private List<GameInfo> gameInfos;
    private LayoutInflater inflater;
    /**
     * Supplies the click target: its itemListener receives the chosen entry, and the dialog is
     * dismissed afterwards.
     */
    private DownloadDialog dialog;

    public GameInfoAdapter(Context context, List<GameInfo> gameInfos, DownloadDialog dialog) {
        this.gameInfos = gameInfos;
        this.context = context;
        this.dialog = dialog;
        this.inflater = LayoutInflater.from(context);
        downloadManager = DownloadManager.getInstance();
    }

    @Override
    public int getCount() {
        return gameInfos == null ? 0 : gameInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this has no null guard, so it is only reached for positions below a
        // non-zero count.
        return gameInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the row index, not the entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated and their holder tagged only when no recycled view is supplied; later
        // calls reuse the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.download_item_btn, parent, false);
            GameItemViewHolder holder = new GameItemViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_down);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_dec);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.iten);
            convertView.setTag(holder);
            // 按语言设置调整按钮字号
            if (LocaleManager.getLanguageSetting(parent.getContext()) == 1) {
                holder.downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.px40));
            } else {
                holder.downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.px34));
            }
        }
        GameItemViewHolder tag = (GameItemViewHolder) convertView.getTag();

        final GameInfo gameInfo = (GameInfo) getItem(position);
        if (gameInfo != null) {
            // A new listener is set on every bind because the row may be recycled for another
            // entry; the captured gameInfo is the one shown now.
            tag.downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Nothing happens while the dialog has no item listener. Flag 1 shows the
                    // game_error toast and flag 2 is ignored. Any other flag forwards the tap and
                    // closes the dialog.
                    if (dialog.itemListener != null) {
                        if (gameInfo.getRepairflag() == 1) {
                            ToastUtils.showCustomToast(context.getString(R.string.game_error));
                        } else if (gameInfo.getRepairflag() == 2) {
                        } else {
                            dialog.itemListener.onItemClick(arg0, gameInfo);
                            dialog.dismiss();
                        }
                    }
                }
            });
            if (!TextUtils.isEmpty(gameInfo.getVdes())) {
                tag.descView.setVisibility(View.VISIBLE);
                tag.descView.setText(gameInfo.getVdes());
            } else {
                // GONE rather than INVISIBLE, so a row without a description takes no space for
                // it.
                tag.descView.setVisibility(View.GONE);
            }
            tag.titleView.setText(gameInfo.getVersionname());
            // Repair flags 1 and 2 set their own text, colour and backgrounds and skip
            // applyButtonStyle. The entry's repair name replaces the default label when present.
            if (gameInfo.getRepairflag() == 1) {
                tag.itemLayout.setBackgroundResource(R.drawable.bg_circle_border_black_12);
                if (TextUtils.isEmpty(gameInfo.getRepairname()))
                    tag.downloadButton.setText(R.string.btn_retry);
                else
                    tag.downloadButton.setText(gameInfo.getRepairname());
                tag.downloadButton.setTextColor(context.getResources().getColor(R.color.cl_decs_9));
                tag.downloadButton.setBackgroundResource(R.drawable.bg_retry_down);
            } else if (gameInfo.getRepairflag() == 2) {
                if (TextUtils.isEmpty(gameInfo.getRepairname()))
                    tag.downloadButton.setText(R.string.btn_online);
                else
                    tag.downloadButton.setText(gameInfo.getRepairname());
                tag.downloadButton.setTextColor(context.getResources().getColor(R.color.cl_decs_9));
                // Flag 2 removes the button background, so the button shows only its text.
                tag.downloadButton.setBackground(null);
                tag.itemLayout.setBackgroundResource(R.drawable.bg_circle_border_black_12);
            } else {

                // Other flags label the button from install state. An installed package that
                // passes isPackageVersionMatch shows update. One that fails it shows open when
                // isAppInstalled is true, and download otherwise. A missing package shows
                // download. A download record in state 4 for the game id turns update or download
                // into install; open is shown without checking it.
                if (PackageUtils.isPackageInstalled(context, gameInfo.getPackname())) {
                    if (PackageUtils.isPackageVersionMatch(context, gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode())) {
                        DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(gameInfo.getGameid());
                        if (downloadInfo != null && downloadInfo.getState() == 4) {
                            tag.downloadButton.setText(R.string.btn_install);
                            applyButtonStyle(tag.downloadButton,tag.itemLayout);
                        }else {
                            tag.downloadButton.setText(R.string.btn_update);
                            applyButtonStyle(tag.downloadButton,tag.itemLayout);
                        }
                    } else {
                        boolean appInstalled = isAppInstalled(gameInfo);
                        if (appInstalled){
                            tag.downloadButton.setText(R.string.btn_open);
                            applyButtonStyle(tag.downloadButton,tag.itemLayout);
                        }else {
                            DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadInfo(gameInfo.getGameid());
                            if (downloadInfo != null && downloadInfo.getState() == 4) {
                                tag.downloadButton.setText(R.string.btn_install);
                                applyButtonStyle(tag.downloadButton,tag.itemLayout);
                            }else {
                                tag.downloadButton.setText(R.string.btn_down);
                                applyButtonStyle(tag.downloadButton,tag.itemLayout);
                            }
                        }
                    }
                } else {
                    DownloadInfo downloadInfo = downloadManager.getDownloadInfo(gameInfo.getGameid());
                    if (downloadInfo != null && downloadInfo.getState() == 4) {
                        tag.downloadButton.setText(R.string.btn_install);
                        applyButtonStyle(tag.downloadButton,tag.itemLayout);
                    }else {
                        tag.downloadButton.setText(R.string.btn_down);
                        applyButtonStyle(tag.downloadButton,tag.itemLayout);
                    }
                }
            }
        }
        return convertView;
    }

    private void applyButtonStyle(TextView downloadButton, RelativeLayout itemLayout) {
        // Resets both backgrounds to the normal style, then colours the text by theme flag: 257
        // and 258 red, 259 blue, 260 pink. Any other flag leaves the text colour as it was, which
        // on a recycled row can be the grey set for a repair flag.
        int flagValue = ThemeHelper.getFlagValue();
        int color=0;
        downloadButton.setBackgroundResource(R.drawable.bg_circle_border_red_50);
        itemLayout.setBackgroundResource(R.drawable.bg_circle_border_black_10);
        // 按主题设置按钮文字颜色
        switch (flagValue) {
            case 257:
                color = ZApplication.getAppContext().getResources().getColor(R.color.main_primary_red);
                downloadButton.setTextColor(color);
                break;
            case 258:
                color = ZApplication.getAppContext().getResources().getColor(R.color.main_primary_red);
                downloadButton.setTextColor(color);
                break;
            case 259:
                color = ZApplication.getAppContext().getResources().getColor(R.color.main_primary_blue);
                downloadButton.setTextColor(color);
                break;
            case 260:
                color = ZApplication.getAppContext().getResources().getColor(R.color.main_primary_pink);
                downloadButton.setTextColor(color);
                break;
        }
    }

    /**
     * True when PackageUtils.hasOfficialSignature agrees with the entry's signature. Signature "1"
     * needs it to return true; any other value, null included, needs it to return false. For
     * example, signature "0" with a package for which it returns true gives false, so the row
     * shows download or install instead of open.
     */
    private Boolean isAppInstalled(GameInfo gameInfo) {
        boolean isInstalled =false;
        String signature = gameInfo.getSignature();
        if (signature!=null&&signature.equals("1")){
            isInstalled = PackageUtils.hasOfficialSignature(context, gameInfo.getPackname());
        }else {
            isInstalled = !PackageUtils.hasOfficialSignature(context, gameInfo.getPackname());
        }
        return isInstalled;
    }

    /**
     * Child views of a row, stored as the row's tag so findViewById runs once per created row.
     */
    private class GameItemViewHolder {
        private TextView titleView;
        private TextView descView;
        private Button downloadButton;
        private RelativeLayout itemLayout;
    }
}
