/*
 * Lets the user tune mouse-style controller settings: three stepped seek bars for move, idle and
 * sensitivity, plus a key picker for each of the left and right buttons. bindViews runs initViews,
 * which looks up the views, builds the picker dialog and attaches the listeners, and then
 * initProgress, which sets each bar's starting step. Each seek bar listener copies the bar's
 * integer progress into its matching field. Both key buttons share one dialog. Each click installs
 * a fresh callback, so a pick updates only the side that opened the dialog.
 */
package com.dortabex.center.ui.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.BaseItemBean;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.widget.dialog.ItemSelectCallback;
import com.dortabex.center.ui.widget.dialog.PcHandleDialog;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;

@SuppressLint("NewApi")
public class PCHandleMouseSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Latest integer progress of the move bar. The initial 1 is replaced by 3 in initProgress
     * during bindViews.
     */
    private int moveValue = 1;
    private BubbleSeekBar moveSeekBar;

    private int idleValue = 3;
    private BubbleSeekBar idleSeekBar;


    private int sensitivityValue = 2;
    private BubbleSeekBar sensitivitySeekBar;

    /**
     * Shared by both key buttons. Its select listener is replaced on every click, so it must be
     * set again before each show.
     */
    private PcHandleDialog keyPopup;
    private ImageView leftKeyImage;
    private ImageView rightKeyImage;
    /**
     * Item types of the current left and right picks. They are passed to selectItemByType to
     * preselect the entry and are overwritten from the chosen bean.
     */
    private int leftKeyType = 96;
    private int rightKeyType = 99;


    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // initViews must come first, because it assigns the seek bar fields that initProgress
        // dereferences.
        initViews();
        initProgress();
    }

    private void initViews(){
        keyPopup= new PcHandleDialog(this);
        // Items are loaded once, when the activity binds, using the controller id current at that
        // moment.
        keyPopup.loadItems(AppState.userIdText, 1000);
        findViewAttachOnclick(R.id.mouse_left_change_text);
        findViewAttachOnclick(R.id.mouse_right_change_text);
        leftKeyImage=(ImageView) findView(R.id.mouse_left_change_img);
        rightKeyImage=(ImageView) findView(R.id.mouse_right_change_img);
        findViewAttachOnclick(R.id.handler_details_back);

        // The three included layouts share the same child ids, so each lookup is scoped to its
        // include root. Each hides its caption and caps its bar at 5.
        View move= findView(R.id.include_mouse_move);
        View moveText= move.findViewById(R.id.pc_handle_seek_text);
        moveText.setVisibility(View.GONE);
        moveSeekBar=(BubbleSeekBar)move.findViewById(R.id.pc_handle_seekbar);
        moveSeekBar.setMax(5);

        View idle= findView(R.id.include_mouse_idler);
        View idleText= idle.findViewById(R.id.pc_handle_seek_text);
        idleText.setVisibility(View.GONE);
        idleSeekBar=(BubbleSeekBar)idle.findViewById(R.id.pc_handle_seekbar);
        idleSeekBar.setMax(5);

        View sensitivity= findView(R.id.include_mouse_sensitivity);
        View sensitivityText= sensitivity.findViewById(R.id.pc_handle_seek_text);
        sensitivityText.setVisibility(View.GONE);
        sensitivitySeekBar=(BubbleSeekBar)sensitivity.findViewById(R.id.pc_handle_seekbar);
        sensitivitySeekBar.setMax(5);

        moveSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                moveValue=progress;


            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                // Snaps the thumb onto the whole step on release. For example, progress 2 with
                // progressFloat 2.4 resets the bar to exactly 2.
                if (progressFloat != progress) {
                    moveSeekBar.setProgress(progress);
                }
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        idleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                idleValue=progress;


            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                if (progressFloat != progress) {
                    idleSeekBar.setProgress(progress);
                }
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        sensitivitySeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                sensitivityValue=progress;


            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                if (progressFloat != progress) {
                    sensitivitySeekBar.setProgress(progress);
                }
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
    }

    private void initProgress(){
        // Replaces the field defaults (1, 3, 2) with 3, 2 and 1, and moves each thumb to match.
        moveValue =3;
        moveSeekBar.setProgress(moveValue);

        idleValue =2;
        idleSeekBar.setProgress(idleValue);

        sensitivityValue =1;
        sensitivitySeekBar.setProgress(sensitivityValue);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mouse_left_change_text:
                // Preselects the current left type, then installs a callback. A null bean is
                // ignored, so the previous type and image stay.
                keyPopup.selectItemByType(leftKeyType);
                keyPopup.setSelectListener(new ItemSelectCallback() {
                    @Override
                    public void onItemSelected(BaseItemBean bean, int id) {
                        if (bean!=null){
                            leftKeyType=bean.getItemType();
                            leftKeyImage.setImageResource(bean.getItemImg());
                        }
                    }
                });
                // The dialog is shown against the window's decor view, not the clicked text.
                keyPopup.show(getWindow().getDecorView());
                break;
            case R.id.mouse_right_change_text:
                // Same flow as the left button, but the callback writes rightKeyType and
                // rightKeyImage.
                keyPopup.selectItemByType(rightKeyType);
                keyPopup.setSelectListener(new ItemSelectCallback() {
                    @Override
                    public void onItemSelected(BaseItemBean bean, int id) {
                        if (bean!=null){
                            rightKeyType=bean.getItemType();
                            rightKeyImage.setImageResource(bean.getItemImg());
                        }
                    }
                });
                keyPopup.show(getWindow().getDecorView());
                break;
            case R.id.handler_details_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
	protected int getLayoutRes() {
        return R.layout.activity_mouse_setting;
    }

    @Override
    protected boolean getLightStatusBar() {
        return true;
    }
}
