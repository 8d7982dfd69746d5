/*
 * Straight line element drawn as a stroke across contentRect at its vertical centre, using H as
 * the stroke width. changPositionToH and changPositionToV record the orientation, swap W and H,
 * and rebuild the content rect, selection rect and small label. save adds the orientation so the
 * restoring constructor can take it back.
 */
package com.cytatra.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cytatra.Fragment.AttributeLineFragment;
import com.cytatra.R;
import com.cytatra.Utils.AppUtils;
import com.cytatra.View.LabelView.LabelView;

import org.json.JSONException;
import org.json.JSONObject;

public class LineElement extends ContentElement {
    public static int HORIZONTAL = 0;
    public static int VERTICAL = 1;
    private Paint linePaint = null;
    private int position = HORIZONTAL;

    public LineElement(LabelView labelView, Context context) {
        super(labelView, context);
        // New lines start 200 dp long and 1 dp thick, horizontal.
        setH(AppUtils.dpToPx(context, 1));
        setW(AppUtils.dpToPx(context, 200));
        initView();
    }


    public LineElement(LabelView labelView, Context context, float h, float w,
                       RectF contentRect,
                       RectF selectRect,
                       int position) {
        super(labelView, context, h, w, contentRect, selectRect);
        this.position = position;
        initView();
    }

    public int getPosition() {
        return position;
    }

    private void initView() {
        fragment = new AttributeLineFragment();
        fragment.setAttributeData(this);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        // The stroke width starts from H; drawContent resets it from H on every draw, so later
        // size changes show.
        linePaint.setStrokeWidth(getH());
        setGeometric(false);
        setHasChangContentPermissions(false);
        setName(context.getString(R.string.link));
        // A line restored as vertical keeps the saved W and H and rects, which are already the
        // vertical ones; only new lines (always horizontal) come here without saved values.
    }

    /**
     * 改变线条横线摆放形式
     */
    public void changPositionToH(boolean isInvalidate) {
        // Swaps W and H whatever the current position is.
        position = HORIZONTAL;
        refreshLayout(isInvalidate);
    }

    /**
     * 重新规划布局
     */
    private void refreshLayout(boolean isInvalidate) {
        // Swap first, because the content rect is rebuilt from the new W and H, and the selection
        // rect and small label follow it.
        swapWidthHeight();
        initContentRectByWH();
        initSelectRect();
        initSmallLabel();
        if (isInvalidate) labelView.invalidate();
    }

    /**
     * 改变线条竖线摆放形式
     */
    public void changPositionToV(boolean isInvalidate) {
        position = VERTICAL;
        refreshLayout(isInvalidate);
    }

    /**
     * 交换宽高
     */
    private void swapWidthHeight() {
        float oldW = getW();
        setW(getH());
        setH(oldW);
    }

    @Override
    public void noticeProportionChange() {
        super.noticeProportionChange();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        linePaint.setStrokeWidth(getH());
        // The centre is cast to int, so top 10 and bottom 13 give row 11.
        int centerY = (int) ((contentRect.top + contentRect.bottom) / 2);
        canvas.drawLine(contentRect.left, centerY, contentRect.right, centerY, linePaint);
    }

    @Override
    public JSONObject save() {
        try {
            super.save();
            // Written so a restored line gets back the same orientation.
            jsonObject.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void printf() {
        super.printf();


    }

    @Override
    public void changContent(String content) {
        super.changContent(content);
    }
}
