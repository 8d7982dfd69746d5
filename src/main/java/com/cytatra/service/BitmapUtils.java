/*
 * Converts between images, views and encoded forms. It captures a view into a bitmap, encodes
 * bitmaps as Base64 PNG text and decodes them back, and draws a bitmap into a rectangle. It also
 * rewrites alpha and packs an image into one-bit rows. The single instance holds the application
 * context from its first caller.
 */
package com.cytatra.service;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Base64;
import android.view.View;

import com.cytatra.View.LabelView.LabelView;

import java.io.ByteArrayOutputStream;

public class BitmapUtils 
{
	
	private BitmapUtils()
	{
		
	}
    private static class BitmapInstanceHolder
    {
        private static BitmapUtils instance = new BitmapUtils();
    }
    private Context context = null;
    public static BitmapUtils getInstance( Context context )
    {
        // Only the first caller's context is kept, as its application context; later contexts are
        // ignored.
        if( BitmapInstanceHolder.instance.context == null )
        	BitmapInstanceHolder.instance.context = context.getApplicationContext();
        return BitmapUtils.BitmapInstanceHolder.instance;
    }
	
    // 绘制bitmap
    public void drawBitmapAt(Canvas canvas,Bitmap bitmap,float width,float height,float x,float y,Paint paint)
    {
       RectF rectF = new RectF();
       rectF.left = x;
       rectF.top = y;
       rectF.right = x + width;
       rectF.bottom = y + height;
       // A null source rectangle draws the whole bitmap, scaled to fill width by height.
       canvas.drawBitmap(bitmap, null, rectF, paint);
    }
    
    
	//base64转bitmap
	public Bitmap decodeBase64(String str)
	{
		Bitmap bitmap = null;
		try
		{
			byte[] bitmapArray = Base64.decode(str, Base64.DEFAULT);
			// Invalid Base64 or undecodable bytes give null, either through the catch or because
			// decodeByteArray returns null.
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		}catch (Throwable e)
		{
			e.printStackTrace();
		}
        return bitmap;
	}
	
	//将图片转换为base64字符串
	public static String encodeToBase64(Bitmap bitmap)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();//新建一个字节数组输出流
		//将bitmap压缩成PNG编码，质量100，PNG的话，是无损 ，质量压缩为原来的等级，此处可最小是0，最大是100,然后将
		//压缩的信息存放到字节流中
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		byte[] bitmapByte = bos.toByteArray();//将字节流转为数组
		// Base64.DEFAULT breaks the text into lines, and decodeBase64 decodes with the same flag.
		return Base64.encodeToString(bitmapByte,Base64.DEFAULT);//转为字符串
	}
	
	/**
	 * 把视图转换为图片
	 * @param view
	 */
	public String captureViewToBase64(View view)
	{
		Bitmap bitmap = captureView(view, true);
		return bitmap == null ? null : encodeToBase64(bitmap);
	}
	
	
	public Bitmap captureViewNoBorder(View view)
	{
		return captureView(view, false);
	}
	
	/**
	 * 把视图转换为图片
	 * @return
	 */
	public Bitmap captureView(View view,boolean drawBorder)
	{
		Bitmap bitmap = null;
		try
		{
			// apply requested border
			if( view instanceof LabelView )
			{
				LabelView labelView = (LabelView) view;
				labelView.setDrawBorder( drawBorder );
				labelView.clearSelection(false);
			}
			//下面是生成图片，直接获取屏幕幕布
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			// No cache (view not laid out, or too large) gives no picture; the border is still restored.
			Bitmap cache = view.getDrawingCache();
			// The cache is copied before caching is turned off, because disabling the drawing
			// cache discards the cached bitmap.
			bitmap = cache == null ? null : Bitmap.createBitmap(cache);
			view.setDrawingCacheEnabled(false);

			// restore border
			if( view instanceof LabelView )
			{
				LabelView labelView = (LabelView) view;
				// The border is always set back on, whatever it was before the capture.
				labelView.setDrawBorder( true );
			}
		}catch (Throwable e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	/**
	 * 设置透明度
	 * @param sourceImg 原图像
	 * @param number 透明度
	 * @return
	 */
	public Bitmap setAlpha(Bitmap sourceImg,int number)
	{
		int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
		sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,sourceImg.getWidth(), sourceImg.getHeight());//获得图片的ARGB值
		// number is a percentage: 50 becomes 50*255/100 = 127 by integer division. That value is
		// written as the alpha of every pixel, transparent ones included.
		number = number * 255 / 100;
		for(int i=0;i<argb.length;i++)
		{
			argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);//修改最高2位的值
		}
		return Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
	}
	public static byte[] toMonochrome(Bitmap bitmap, int threshold) {
		// Thresholds outside 1 to 254 fall back to 128.
		if (threshold <= 0 || threshold >= 255) { threshold = 128; }
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Each row packs eight pixels per byte, so a 20-pixel-wide image gives 2 bytes per row and
		// its last 4 pixels are not encoded.
		byte[] bytes = new byte[w / 8 * h];
		int[] bits = new int[8];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w / 8; x++) {
				for (int i = 0; i < 8; i++) {
					int pixel = bitmap.getPixel(x * 8 + i, y);
					// Luma from red, green and blue weighted 0.299, 0.587 and 0.114; alpha is
					// ignored.
					int gray = (int)(((0x00ff00 & pixel) >> 8) * 0.587 + ((0xff0000 & pixel) >> 16) * 0.299 + (0x0000ff & pixel) * 0.114);
					// Pixels at or below the threshold become 0 and lighter ones 1.
					bits[i] = (gray <= threshold) ? 0 : 1;
				}
				// The leftmost pixel lands in the highest bit, so bits 1,0,0,0,0,0,0,1 give 129,
				// stored as the byte -127.
				bytes[w / 8 * y + x] = (byte)(bits[0] * 128 + bits[1] * 64 + bits[2] * 32 + bits[3] * 16 + bits[4] * 8 + bits[5] * 4 + bits[6] * 2 + bits[7]);
			}
		}
		return bytes;
	}

	// 点击后关闭对话框
	static class DismissClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
