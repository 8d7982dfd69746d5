/*
 * Label element that draws an image at its width and height from the content rectangle's top-left
 * corner, and adds it to the JSON from the base save, encoded by BitmapUtils.encodeToBase64 under
 * the key bitmap. In multiple-print mode, nextBitmap decodes each file in bitmapPaths in turn. The
 * first call keeps the starting image in tempBitmap, and after the last path a delayed runnable
 * restores that image. A listener hears each change of the multiple-print flag.
 */
package com.cytatra.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.cytatra.Fragment.AttributeBitmapFragment;
import com.cytatra.Utils.AppUtils;
import com.cytatra.View.LabelView.LabelView;
import com.cytatra.service.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BitmapElement extends ContentElement {
    private Bitmap bitmap;// 只作为显示用的bitmap，
    private Bitmap tempBitmap=null;// 为了在多份中显示
    /**
     * Index into bitmapPaths of the image now shown; -1 means the original bitmap is shown and has
     * not yet been saved to tempBitmap.
     */
    private int currentPosition=-1;
    private List<String> bitmapPaths=new ArrayList<>();// 多份打印时才 需要tempBitmap
    private PrintModeListener printModeListener;

    /**
     * The flag is set before notifying, so the listener sees the new value through
     * isMultiplePrint().
     */
    public void setMultiplePrint(boolean multiplePrint) {
        isMultiplePrint = multiplePrint;

        if(printModeListener!=null){
            printModeListener.onPrintModeChanged(isMultiplePrint);
        }
    }

    public void setPrintBitmapModelChangeLister(PrintModeListener printModeListener) {
        this.printModeListener = printModeListener;
    }

    public interface PrintModeListener{
        public void onPrintModeChanged(boolean multipilePrint);
    }

    private boolean isMultiplePrint=false;// 是否多份打印


    public List<String> getBitmapPaths() {
        return bitmapPaths;
    }

    public boolean isMultiplePrint() {
        return isMultiplePrint;
    }

    public BitmapElement(LabelView labelView, Context context, float h, float w, RectF contentRect, RectF selectRect, Bitmap bitmap) {
        super(labelView, context, h, w, contentRect, selectRect);
        this.bitmap = bitmap;
        // 创建AttributeBitmapFragment
        fragment =new AttributeBitmapFragment();
        fragment.setAttributeData(this);

        setGeometric(false);
        setHasChangContentPermissions(false);
    }

    /**
     * constructor
     */
    public BitmapElement(LabelView labelView, Context context, Bitmap bitmap) {
        super(labelView, context);
        applyBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Requires a non-null bitmap, whose pixel height and width become the element's size.
     */
    private void applyBitmap(Bitmap bitmap) {
        setH(bitmap.getHeight());
        setW(bitmap.getWidth());
        this.bitmap = bitmap;
        // 创建AttributeBitmapFragment
        fragment =new AttributeBitmapFragment();
        fragment.setAttributeData(this);
        setGeometric(true);
        setHasChangContentPermissions(false);
    }

    @Override
    public JSONObject save() throws JSONException {
        super.save();
        jsonObject.put("bitmap", BitmapUtils.encodeToBase64(bitmap));
        return jsonObject;
    }


    @Override
    protected void drawContent(Canvas canvas) {
        imageManager.drawBitmapAt(canvas, bitmap, getW(), getH(), contentRect.left, contentRect.top, paint);
    }


    @Override
    public void printf() {

    }



    /**
     *
     * @param willRefresh true切换bitmap并刷新，false只切换不刷新
     */
    public void nextBitmap(boolean willRefresh){
        // Example with three paths: successive calls show index 0, 1, then 2. Reaching the last
        // index schedules the restore 500 ms later, and any further call before it runs stays
        // clamped at 2 and pushes the restore back.
        if(isMultiplePrint&&bitmapPaths.size()>0){
            if(currentPosition==-1){
                tempBitmap=bitmap;
            }
            currentPosition++;

            if(currentPosition>=bitmapPaths.size()-1){
                // Removing first leaves a single pending restore instead of stacking several runs.
                AppUtils.removeCallbacks(restoreOriginalBitmap);
                AppUtils.postDelayed(restoreOriginalBitmap,500);


                currentPosition=bitmapPaths.size()-1;
            }
            bitmap=BitmapFactory.decodeFile(bitmapPaths.get(currentPosition));
            if(willRefresh)
                labelView.invalidate();
        }
    }

    /**
     * Puts back the image saved at the first step and rewinds the position, so the next nextBitmap
     * call saves it again.
     */
    Runnable restoreOriginalBitmap=new Runnable() {
        @Override
        public void run() {
            bitmap=tempBitmap;
            currentPosition=-1;
            labelView.invalidate();
        }
    };


    @Override
    public void changContent(String path) {
        super.changContent(path);
        bitmap = BitmapFactory.decodeFile(path);
        labelView.invalidate();
    }
}
