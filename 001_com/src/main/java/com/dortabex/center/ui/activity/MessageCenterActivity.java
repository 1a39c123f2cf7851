/*
 * Hosts the message center tab fragment. Callers use start to pass a jump type, and bindViews
 * reads it back (0 when absent) and places a MessageCenterTabFragment built from it into the onef
 * container.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.MessageCenterTabFragment;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;

public class MessageCenterActivity extends BaseImmersiveFragmentActivity{

    private int jumpType;

    /**
     * Launches from any Context; the type travels as the "jumpType" extra.
     */
    public static void start(Context context,int type){
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.putExtra("jumpType",type);
        context.startActivity(intent);
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersive(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        jumpType = getIntent().getIntExtra("jumpType",0);
        showFragment();
    }

    private void showFragment(){
        try{
            // commitAllowingStateLoss lets the replace go through even after state has been saved.
            // If it throws IllegalArgumentException, a plain commit of a fresh fragment is tried
            // instead.
            getSupportFragmentManager().beginTransaction().replace(R.id.onef,MessageCenterTabFragment.newInstance(jumpType)).commitAllowingStateLoss();
        }catch(IllegalArgumentException e){
            getSupportFragmentManager().beginTransaction().replace(R.id.onef,MessageCenterTabFragment.newInstance(jumpType)).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.message_center_activity;
    }
}
