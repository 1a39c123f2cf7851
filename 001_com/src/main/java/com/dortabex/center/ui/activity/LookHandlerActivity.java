package com.dortabex.center.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.bean.CustomKeyTemplate;
import com.dortabex.center.bean.KeyMappingData;

import java.util.List;

/**
 * Read-only look at a handle key template, the handle counterpart of LookKeyboardActivity. The
 * template JSON (a CustomKeyTemplate) comes as "keydata" in the "lookkey" bundle; each mapped key
 * and stick is shown as a label at its saved screen position.
 */
public class LookHandlerActivity extends AppCompatActivity {

    private FrameLayout keyLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.look_key_fragment);
        keyLayout = (FrameLayout) findViewById(R.id.key_layout);
        findViewById(R.id.look_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bundle bundle = getIntent().getBundleExtra("lookkey");
        if (bundle == null || TextUtils.isEmpty(bundle.getString("keydata"))) {
            return;
        }
        CustomKeyTemplate template = new Gson().fromJson(bundle.getString("keydata"), CustomKeyTemplate.class);
        KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
        if (keyTemplate == null) {
            return;
        }
        List<KeyMappingData.NormalKey> normalKeys = keyTemplate.getNormalKeyList();
        if (normalKeys != null) {
            for (KeyMappingData.NormalKey normalKey : normalKeys) {
                addKeyLabel(normalKey.getKeyName(), normalKey.getPosition());
                if (normalKey.getMultiFunctionKeyList() != null) {
                    for (KeyMappingData.MultiFunctionKey key : normalKey.getMultiFunctionKeyList()) {
                        addKeyLabel(key.getKeyName(), key.getPosition());
                    }
                }
            }
        }
        List<KeyMappingData.Rocker> rockers = keyTemplate.getRockerList();
        if (rockers != null) {
            for (KeyMappingData.Rocker rocker : rockers) {
                addKeyLabel(rocker.getRockerType(), rocker.getPosition());
            }
        }
        KeyMappingData.OrientationKey orientationKey = keyTemplate.getOrientationKey();
        if (orientationKey != null) {
            addKeyLabel("+", orientationKey.getPosition());
        }
    }

    /**
     * A key without a position is not mapped on screen and gets no label. The label is centred on
     * the position.
     */
    private void addKeyLabel(String name, KeyMappingData.Position position) {
        if (position == null || TextUtils.isEmpty(name)) {
            return;
        }
        final TextView label = new TextView(this);
        label.setText(name);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(0xFFFFFFFF);
        label.setBackgroundResource(R.drawable.bg_translucency_round);
        int padding = getResources().getDimensionPixelSize(R.dimen.px36);
        label.setPadding(padding, padding, padding, padding);
        final float x = position.getX();
        final float y = position.getY();
        keyLayout.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        label.post(new Runnable() {
            @Override
            public void run() {
                label.setX(x - label.getWidth() / 2f);
                label.setY(y - label.getHeight() / 2f);
            }
        });
    }
}
