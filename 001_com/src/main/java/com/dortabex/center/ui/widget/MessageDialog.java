package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * A short message shown over one activity, in the colour and on the background its sender picks.
 * DialogQueue shows these one at a time and dismisses each after two seconds.
 */
public class MessageDialog extends Dialog {
    private final Activity hostActivity;
    private final String content;
    private final int color;
    private final int backgroundRes;

    public MessageDialog(Activity host, String content, int color, int backgroundRes) {
        super(host, R.style.MyDialog);
        this.hostActivity = host;
        this.content = content;
        this.color = color;
        this.backgroundRes = backgroundRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        setCanceledOnTouchOutside(true);
        TextView messageText = (TextView) findViewById(R.id.tv_message);
        messageText.setText(content);
        messageText.setTextColor(color);
        // 0 keeps the layout's own background.
        if (backgroundRes != 0) {
            findViewById(R.id.message_layout).setBackgroundResource(backgroundRes);
        }
    }

    /** The activity the message belongs to; DialogQueue drops it once another one is on top. */
    public Activity getHostActivity() {
        return hostActivity;
    }
}
