/*
 * Sends HTTP requests through one shared OkHttp client and reports results through
 * ResponseCallback on the UI thread. Requests with files or parameters go as multipart POST, and
 * requests without either go as GET. post and get both funnel into request, and uploadFile wraps
 * one file into the files array. Cookies are kept per host in memory for the life of the instance,
 * and a response whose code is -1 signs the user out before the callback runs.
 */
package com.cytatra.service;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.util.Log;

import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient 
{
	private HttpClient()
	{
		
	}
    private static class HttpInstanceHolder
    {
        private static HttpClient instance = new HttpClient();
    }
    private Context context = null;
    public static HttpClient getInstance( Context context )
    {
        // The first caller's application context is kept; it is used later for signing out.
        if( HttpInstanceHolder.instance.context == null )
        	HttpInstanceHolder.instance.context = context.getApplicationContext();
        return HttpInstanceHolder.instance;
    }
    
    OkHttpClient client = null;
	// 配置 client
	{
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS )
			.readTimeout(30, TimeUnit.SECONDS )
			.cookieJar(new CookieJar()
			{
				private final HashMap<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();
				//负责cookies的存储
				@Override
				public void saveFromResponse(HttpUrl url, List<Cookie> cookies)
				{
					// Each response replaces every cookie stored for its host, so cookies from
					// earlier responses of that host are dropped.
					cookieStore.put( url.host(), cookies);
				}
				//为一个URL加载Cookies
				@Override
				public List<Cookie> loadForRequest(HttpUrl url)
				{
					List<Cookie> cookies = cookieStore.get(url.host());
					// Hosts without stored cookies send none.
					return cookies != null ? cookies : new ArrayList<Cookie>();
				}
			});
		client = builder.build();
	}
	
	public final MediaType JSON_MEDIA_TYPE =
	        MediaType.parse("application/json; charset=utf-8");
	
	// 成功回调接口
	public interface ResponseCallback
	{
		public void onSuccess(final String result);
		public void onFailure();
	}
	
	//上传 单个文件
	public void uploadFile( String url, String renewalTemp, String uploadName, String uploadPath, final ResponseCallback callback )
	{
		try 
		{
			JSONObject reqObject = new JSONObject();
			reqObject.put("renewalTemp", renewalTemp );
			JSONArray filesArray  = new JSONArray();
			
			JSONObject tempObject = new JSONObject();
			// Builds one files entry: the file goes into a form part named temp under uploadName,
			// beside a renewalTemp text field.
			tempObject.put("name", "temp");

			tempObject.put("fileName", uploadName);
			tempObject.put("path", uploadPath );
			filesArray.put( tempObject );

			request( url, reqObject, filesArray, callback );
		} 
		catch ( Exception  e ) 
		{
			e.printStackTrace();
			// JSON errors in uploadFile reach onFailure directly on the caller's thread.
			if( callback != null )
				callback.onFailure();
		}
	}

	// 发起网络请求
	public void request( final String url,
				  JSONObject reqObject, 
				  JSONArray filesArray, 
				  final ResponseCallback callback )
	{
		try {
			if( AppConfig.DEBUG )
				Log.e("url", "我是url:" + url 
						+ "，我是参数：" + (reqObject == null ? "" : reqObject.toString()));
			Request.Builder requestBuilder = new Request.Builder().url(url);
			MultipartBody.Builder multipartBuilder =
					new MultipartBody.Builder().setType(MultipartBody.FORM );
			// Records whether any part was added; without one the builder keeps its default GET
			// method.
			boolean hasBody = false;
			if( filesArray != null && filesArray.length() > 0)
			{
				for( int i = 0; i < filesArray.length(); i ++ )
				{
					JSONObject object = filesArray.getJSONObject(i);
					String key = object.getString("name");
					String fileName = object.getString("fileName");
					String path = object.getString("path");
					File file = new File(path);
					// Paths that do not exist are skipped silently, and the request is still sent.
					if(file.exists())
					{
						multipartBuilder.addFormDataPart(key, fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file));
						hasBody = true;
					}

				}
			}
			if( reqObject != null )
			{
				Iterator<String> iterator = reqObject.keys();
				while( iterator.hasNext())
				{
					String key = iterator.next();
					multipartBuilder.addFormDataPart(key, reqObject.getString(key));
					hasBody = true;
				}
			}
			if( hasBody )
				requestBuilder.post( multipartBuilder.build());
			
			// enqueue runs the call on OkHttp's own threads, so each callback below hops to the UI
			// thread through AppUtils.
			client.newCall(requestBuilder.build()).enqueue(new Callback()
			{
				@Override
				public void onFailure(Call call, IOException e)
				{
					if( callback != null )
					{
						AppUtils.runOnUiThread( new Runnable()
						{
							@Override
							public void run() 
							{
								callback.onFailure();
							}
						});
					}
					e.printStackTrace();
				}
				
				@Override
				public void onResponse(Call call, Response response)
						throws IOException 
				{
					final String body = response.body().string();

					// An empty body counts as a failure.
					if( body!= null && !body.equals ( "" ))
					{
						// Without a callback the body is not parsed, so the sign-out check runs
						// only when a callback is given.
						if( callback != null )
						{

							try
							{
								JSONObject object = new JSONObject( body );
								// A JSON body with code -1 signs out without a toast, on this
								// network thread, and the body still goes to onSuccess. Non-JSON
								// bodies or ones without a code only print a trace.
								if( object.getInt( "code" ) == -1)
									LoginManager.getInstance( context ).signOut( false );
							}catch (JSONException e) {
								e.printStackTrace();
							}

							AppUtils.runOnUiThread( new Runnable()
							{
								@Override
								public void run() 
								{
									callback.onSuccess( body );
								}
							});
						}

					}
					else
					{
						if( callback != null )
						{
							AppUtils.runOnUiThread( new Runnable()
							{
								@Override
								public void run() 
								{
									callback.onFailure();
								}
							});
						}
					}

				}
			});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// Failures while building the request, such as a bad URL or a malformed file entry,
			// also reach onFailure on the UI thread.
			if( callback != null )
			{
				AppUtils.runOnUiThread( new Runnable()
				{
					@Override
					public void run() 
					{
						callback.onFailure();
					}
				});
			}
		}
	}

	// post请求
	public void post( String url, JSONObject reqObject, final ResponseCallback callback )
	{
		request( url, reqObject, null, callback );
	}
	
	// get请求
	public void get( String url, final ResponseCallback callback )
	{
		// A null parameter object adds no body, so this sends a GET.
		post( url, null, callback );
	}


}
