/*
 * Wraps the Baidu OCR SDK: initAccessToken fetches a token and sets tokenReady on success, and
 * recognize sends an image file for general text recognition. Results and errors both come back
 * through the single onResult callback, as raw JSON text or as the error message.
 */
package com.cytatra.service;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.cytatra.R;
import com.cytatra.Utils.AppUtils;

import java.io.File;

public class OcrManager {
    private Context context;

    //获取TOKEN是否成功
    private boolean tokenReady = false;
    
    public boolean isTokenReady() {
        return tokenReady;
    }

    private OcrManager()
    {
    }
    private static class OcrInstanceHolder
    {
        private static OcrManager instance = new OcrManager();
    }
    
    // 接口返回回调
    public interface OcrCallback
    {
    	public void onResult(final String result);    
    }
    public static OcrManager getInstance(Context context) {
        // Only the first caller's application context is kept.
        if (OcrInstanceHolder.instance.context == null) {
            OcrInstanceHolder.instance.context = context.getApplicationContext();
        }
        return OcrInstanceHolder.instance;
    }
    public void initAccessToken() {
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
                // tokenReady is never reset; a failed request leaves it false and shows a toast.
                tokenReady = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                AppUtils.showToast(context, context.getString(R.string.get_token_error));
            }
        }, context);
    }
    /**
     * recognize does not check tokenReady, so callers can check isTokenReady first; callback must
     * not be null.
     */
    public void recognize(String path,final OcrCallback callback)
    {
    	GeneralBasicParams param = new GeneralBasicParams();
        // Asks the service to detect the image orientation.
        param.setDetectDirection(true);
        param.setImageFile(new File(path));
		OCR.getInstance().recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
            	// 返回所有识别结果
            	StringBuilder sb = new StringBuilder();
                // 识别成功回调，通用文字识别
                for (WordSimple wordSimple : result.getWordList()) {
                    sb.append(wordSimple.getWords());
                    sb.append("\n");
                }
                // The caller receives the raw JSON text of the whole response.
                callback.onResult(result.getJsonRes());
            }
            @Override
            public void onError(OCRError error) {
                // Errors reuse onResult, so a caller cannot tell an error from a result by the
                // call alone.
                callback.onResult(error.getMessage());
            }
        });
    }
}
