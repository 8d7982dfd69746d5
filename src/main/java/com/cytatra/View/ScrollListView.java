/*
 * A ListView whose measured height is capped at maxHeight, a pixel limit worked out once in the
 * constructor from XML attributes and the screen height. readAttributes reads an optional screen
 * ratio and an optional pixel height, and applyMaxHeight combines the two. onMeasure then lowers
 * any height spec above the cap while keeping the spec's mode.
 */
package com.cytatra.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ListView;

import com.cytatra.R;

public class ScrollListView extends ListView{

    /**
     * maxHeightRatio defaults to 0.6 of the screen height. A maxHeight of 0 means no pixel limit
     * was given.
     */
    private float maxHeightRatio = 0.6f, maxHeight = 0f;

    public ScrollListView(Context context) {
        this(context, null);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        applyMaxHeight();
    }

    private void readAttributes(Context context, AttributeSet attrs){
        if (attrs!=null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
            for (int i = 0,size = a.getIndexCount(); i < size; i++) {
                int attr = a.getIndex(i);
                // index 1: height ratio of the screen, index 0: height in pixels
                if (attr == R.styleable.MaxHeightView_maxHeightRatio){
                    maxHeightRatio = a.getFloat(attr, 0.6f);
                } else if (attr == R.styleable.MaxHeightView_maxHeightDimen) {
                    maxHeight = a.getDimension(attr, 0f);
                }
            }
            a.recycle();
        }
    }

    private int getScreenHeight(Context context){
        // Read only during construction, so maxHeight stays fixed for the life of the view.
        return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * Example: on a screen 1920 pixels high with the default ratio, no pixel limit gives 1152. A
     * limit of 2000 px also gives 1152, the smaller of the two values.
     */
    private void applyMaxHeight(){
        if (maxHeight <= 0){
            maxHeight = maxHeightRatio * getScreenHeight(getContext());
        } else {
            maxHeight = Math.min(maxHeight, maxHeightRatio * getScreenHeight(getContext()));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every mode is clamped the same way. With a 1152 cap, a spec of 800 passes through
        // unchanged and a spec of 1500 becomes 1152.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY && !(size <= maxHeight)){
            size = (int)maxHeight;
        }
        if (mode == MeasureSpec.UNSPECIFIED  && !(size <= maxHeight)){
            size = (int)maxHeight;
        }
        if (mode == MeasureSpec.AT_MOST  && !(size <= maxHeight)){
            size = (int)maxHeight;
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(size, mode));
    }
}
