/*
 * Shows one image from an AlertPageBean as a full-screen dialog and turns a tap on it into a
 * navigation or shop action chosen by the bean's action type string. The constructor only stores
 * the context and bean. onCreate sets the layout, wires the close icon and the image, then sizes
 * the window. Closing through the icon dismisses and posts CommonEvent(8) on the bus. The shop
 * actions write static AppConfig fields and then post bus events that other screens react to.
 */
package com.dortabex.center.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.AlertPageBean;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.ShopJumpEvent;
import com.dortabex.center.business.otto.ToShopEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.activity.ActivePageActivity;
import com.dortabex.center.ui.activity.CommunityWebviewActivity;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.YouzanWebActivity;
import com.dortabex.center.ui.fragment.SubPageLauncher;
import com.dortabex.center.utils.ClipboardUtils;

public class AlertPageDialog extends Dialog {

    /**
     * Kept for most of the launches, although cases 1, 3, 4 and 8 use getContext() and case 7 uses
     * the application instance instead.
     */
    private Context context;
    private AlertPageBean alertPage;

	public AlertPageDialog(Context context, AlertPageBean alertPage) {
		super(context, R.style.dialog_window_anim2);
        this.context = context;
        this.alertPage = alertPage;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ad_layout_dialog);
        // Touches outside the picture do not close the dialog, so the close icon and the image's
        // shop actions are the ways it dismisses itself.
        setCanceledOnTouchOutside(false);
        bindViews();

        // The window is resized on each onCreate, after the content view is set, so the
        // full-display size applies to the window that holds this layout.
        adjustWindowSize();
    }

    private void bindViews() {
        ((ImageView) findViewById(R.id.iv_close_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                // Only the close icon posts this event; cases 13 and 14 also dismiss but do not
                // post it.
                BusProvider.post(new CommonEvent(8));
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.image);
        // The image is loaded through the application instance rather than the dialog's context.
        Glide.with(ZApplication.getInstance())
                .load(alertPage.getImg())
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing action type, like an unknown code, reaches default and does nothing.
                // Only cases 13 and 14 dismiss the dialog; every other case leaves it open.
                switch (alertPage.getActionType() == null ? "" : alertPage.getActionType()) {
                    case "1": {
                        // The action string is passed on as the game identifier together with the
                        // fixed "game_detail" value and false.
                        SubPageLauncher.openGamePage(getContext(), alertPage.getAction(), "game_detail", false);
                        break;
                    }

                    case "2": {
                        // A subjectType of 1 opens a post page; any other value opens page 4121
                        // with the action as "id" and the enter_type "From Banner".
                        if (alertPage.getSubjectType() == 1) {
                            SubPageLauncher.openPostPage(context, alertPage.getAction());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", alertPage.getAction());
                            bundle.putString("enter_type", "From Banner");
                            SubPageLauncher.openPage4121(context, bundle);
                        }
                        break;
                    }

                    case "3": {
                        CommunityWebviewActivity.start(getContext(), alertPage.getAction());
                        break;
                    }

                    case "4": {
                        GameInfoList.SayGame sayGame = alertPage.getSayGame();
                        ShuoyouDetail shuoyouDetail = new ShuoyouDetail();
                        // Appending "" turns each SayGame field into a String, so a null field
                        // becomes the text "null" rather than a null extra.
                        shuoyouDetail.setAuthor(sayGame.getAuthor() + "");
                        shuoyouDetail.setBackground(sayGame.getBackground() + "");
                        shuoyouDetail.setDesc(sayGame.getDesc() + "");
                        shuoyouDetail.setTitle(sayGame.getTitle() + "");
                        shuoyouDetail.setId(sayGame.getId() + "");
                        shuoyouDetail.setUrl(sayGame.getUrl() + "");

                        Intent i_say = new Intent();
                        i_say.setClass(getContext(), ShuoyouWebActivity.class);
                        i_say.putExtra("shuoyou_data", shuoyouDetail);
                        getContext().startActivity(i_say);

                        break;
                    }

                    case "5": {
                        // Cases 5 and 10 do the same thing: the action is parsed as a URI and
                        // handed to any activity that can view it.
                        Uri uri = Uri.parse(alertPage.getAction());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the stored
                        // context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    }

                    case "6": {
                        Intent intent = new Intent();
                        intent.setClass(context, ActivePageActivity.class);
                        intent.putExtra("url", alertPage.getAction());
                        context.startActivity(intent);
                        break;
                    }

                case "7": {
                    Bundle bundle = new Bundle();
                    bundle.putString("vid", alertPage.getAction());
                    SubPageLauncher.openVideoPlay(ZApplication.getInstance(), bundle);
                    break;
                }

                case "8": {
                    // Case 8 opens the same community web page as case 3.
                    CommunityWebviewActivity.start(getContext(), alertPage.getAction());
                    break;
                }

                case "9": {
                    YouzanWebActivity.start(
                            context,
                            alertPage.getAction());
                    break;
                }

                case "10": {
                    Uri uri = Uri.parse(alertPage.getAction());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                }

                case "11": {
                    // Case 11 copies the action through the context, while case 12 passes only the
                    // action string to a different clipboard helper.
                    ClipboardUtils.copyText(context, alertPage.getAction());
                    break;
                }

                case "12": {
                    ClipboardUtils.copyAction(alertPage.getAction());
                    break;
                }

                case "13": {
                    BusProvider.post(new ToShopEvent());
                    dismiss();
                    break;
                }

                case "14": {
                    // The shop detail id and sort order must be stored before the events are
                    // posted, because the subscribers that handle ToShopEvent and ShopJumpEvent(1)
                    // read them from AppConfig.
                    AppConfig.shopDetailId = alertPage.getAction();
                    AppConfig.sortOrder = 1;
                    BusProvider.post(new ToShopEvent());
                    BusProvider.post(new ShopJumpEvent(1));
                    dismiss();
                    break;
                }

                default: {
                    break;
                }
                }
            }
        });
    }
	
    
    
    /**
	 * 设置dialog的大小
	 */
    public void adjustWindowSize()  {  
        // The window's layout width and height are set to the default display's pixel size, so a
        // 1080 by 1920 display gives a 1080 by 1920 dialog window.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams  lp = dialogWindow.getAttributes();
        WindowManager m = dialogWindow.getWindowManager();  
        Display d = m.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        lp.width = dm.widthPixels;
        lp.height  = dm.heightPixels;
        dialogWindow.setAttributes(lp);   
    } 

}
