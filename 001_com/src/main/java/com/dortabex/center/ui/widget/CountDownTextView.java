/*
 * Shows a five-second skip countdown that starts as soon as the view is constructed. It ticks once
 * per second through a Handler and calls the listener when the label reaches zero. cancel removes
 * the pending tick.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountDownTextView extends TextView {

    /**
     * tick counts runs of tickRunnable starting from 1. The label shows 5 - tick, so runs 1 to 5
     * show 4 down to 0.
     */
    private int tick = 1;
    private Handler handler = new Handler();
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (tick <= 5) {
                scheduleTick();
                CountDownTextView.this.setText("跳过 " + (5 - tick));
            }
            // At tick 5 the listener fires and the run just scheduled above is removed, which ends
            // the loop. With no listener set, one extra run happens at tick 6; it changes nothing
            // and schedules nothing more.
            if (tick == 5 && finishListener != null) {
                finishListener.onCountDownFinish();
                handler.removeCallbacks(this);
            }
            tick++;
        }
    };

    private CountDownFinishListener finishListener;

    public CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("跳过 5");
        scheduleTick();
    }

    private void scheduleTick() {
        handler.postDelayed(tickRunnable, 1000);
    }

    public void cancel() {
        handler.removeCallbacks(tickRunnable);
    }

    public void setCountDownFinishListener(CountDownFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface CountDownFinishListener {
        void onCountDownFinish();
    }
}
