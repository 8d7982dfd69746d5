/*
 * A TextView that, while held down, calls a LongPressListener once right away and then again and
 * again until it is released. It also swaps its background between a pressed drawable and a normal
 * one. onTouchEvent starts the repeat by posting message 1 to the handler, and the handler posts
 * that message again each time it runs. ACTION_UP or ACTION_CANCEL removes the pending message.
 */
package com.cytatra.View;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cytatra.R;
import com.cytatra.Utils.AppConfig;

public class LongPressTimeTextView extends TextView {

    private String tag = "LongPressTimeTextView";
    // Delay before the first repeat, and between the later repeats, while the view is held.
    private static final int FIRST_REPEAT_DELAY = 300;
    private static final int REPEAT_INTERVAL = 100;
    private LongPressListener listener;
    private Context context;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the view. Each message calls the listener and queues the next one. Clearing the
     * listener ends the chain at the next message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                listener.onLongPress();
                sendEmptyMessageDelayed(1, REPEAT_INTERVAL);
            }
        }
    };

    public void setLongPressOperation(LongPressListener listener) {
        this.listener = listener;
    }


    public LongPressTimeTextView(Context context) {
        this(context, null);
    }

    public LongPressTimeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongPressTimeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Being clickable makes super.onTouchEvent consume ACTION_DOWN, so the view also receives
        // the ACTION_UP or ACTION_CANCEL that stops the repeat.
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (AppConfig.DEBUG)
            Log.e(tag, "action：" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundResource(R.drawable.tv_backgroup);
                if (listener != null) {
                    listener.onLongPress();
                    // Example: held for 600 ms, the listener runs at about 0, 300, 400, 500 and
                    // 600 ms.
                    handler.sendEmptyMessageDelayed(1, FIRST_REPEAT_DELAY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    handler.removeMessages(1);
                }
                setBackgroundResource(R.drawable.tv_border);
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface LongPressListener {
        void onLongPress();
    }
}
