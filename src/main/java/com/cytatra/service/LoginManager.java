/*
 * Handles sign-in state. login posts the account and password to the userLogin endpoint and, on
 * code 200 with content, marks the user logged in and saves the credentials plus the auto-login
 * flag to AppSettings. autoLogin replays the saved credentials while that flag is on, and signOut
 * clears the flag and the logged-in state. Results go to the callback passed to login, or else to
 * the one set with setCallback.
 */
package com.cytatra.service;

import android.content.Context;

import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager 
{
	/**
	 * AppSettings keys for the saved account, password and auto-login flag.
	 */
	public static String KEY_ACCOUNT_NAME = "accountName";
	public static String KEY_PASSWORD = "password";
	public static String KEY_AUTO_LOGIN = "isAutoLoginKey";
	
	public interface LoginCallback
	{
		public void onSuccess( final String result );
		public void onFailure();
		public void onComplete();
	}
	
	private LoginManager()
	{
		
	}
    private static class LoginInstanceHolder
    {
        private static LoginManager instance = new LoginManager();
    }
    private Context context = null;
    
    // 是否已经登陆
    private boolean loggedIn = false;
    public void setLoggedIn( boolean loggedIn )
    {
    	this.loggedIn = loggedIn;
    }
    
    // 是否是普通账号
    private boolean normalAccount = false;
    public boolean isNormalAccount() 
    {
		return normalAccount;
	}
    public void setNormalAccount(boolean normalAccount) 
    {
		this.normalAccount = normalAccount;
	}
    
    private LoginCallback callback = null;
    public void setCallback( LoginCallback callback )
    {
    	this.callback = callback;
    }
    
    public synchronized boolean isLoggedIn()
    {
    	return loggedIn;
    }
    
    public static LoginManager getInstance( Context context )
    {
        if( LoginInstanceHolder.instance.context == null )
        	LoginInstanceHolder.instance.context = context.getApplicationContext();
        return LoginInstanceHolder.instance;
    }
    
    // 自动登录
    public void autoLogin( LoginCallback callback ) throws JSONException
    {
    	// When already logged in nothing happens and the callback is never called.
    	if(!LoginManager.getInstance( context ).isLoggedIn())
    	{
    		// 检查是否开启自动登录
        	if( !AppSettings.getBoolean( KEY_AUTO_LOGIN, context ))
        	{
        		// These early failures call only onFailure, not onComplete, unlike the network
        		// paths.
        		if( callback != null ) 
        			callback.onFailure();
        	}
        	else
        	{
        		String accountName = AppSettings.getString( KEY_ACCOUNT_NAME, context );
        		String password = AppSettings.getString( KEY_PASSWORD, context );
        		if( !isValidCredentials( accountName, password ))
        		{
        			if( callback != null ) 
            			callback.onFailure();
        		}
        		else	// 发起登录请求
        			login( accountName, password, callback );
        		
        	}
    	}
    }
    
    // 注销
    public void signOut( boolean showTip )
    {
    	setLoggedIn( false );
    	// The saved account and password stay, so only this flag keeps autoLogin from reusing
    	// them.
    	AppSettings.put( KEY_AUTO_LOGIN, false, context);
    	if( showTip )
    		AppUtils.showToast(context, context.getString(R.string.sign_out_success));
    }
    
    // 登录
    public void login(    final String accountName, 
    				    final String password, 
    				    final LoginCallback callback ) throws JSONException
    {
    	// Invalid input returns with no request and no callback.
    	if( !isValidCredentials( accountName, password ))
    		return;
    	
    	JSONObject reqObject = new JSONObject();
    	reqObject.put("accountNumber", accountName);
    	reqObject.put("password", password);
    	HttpClient.getInstance( context ).post( 
    			AppConfig.BASE_URL + "userLogin", 
    			reqObject, 
    			new HttpClient.ResponseCallback()
    			{
					
					@Override
					public void onSuccess(String result) 
					{
						try 
						{
							JSONObject object = new JSONObject( result );
							if( object.has("code"))
							{
								int code = object.getInt("code");
								if( code == 200 && object.has("content"))
								{
									String content = object.getString("content");
									setLoggedIn(true);
									AppSettings.put( 
											KEY_ACCOUNT_NAME, accountName, context );
									AppSettings.put( 
											KEY_PASSWORD, password, context );
									AppSettings.put( KEY_AUTO_LOGIN, true, context );
									
									// One fixed account name marks a non-normal account; any other
									// name is normal.
									if( accountName.equals("ACME"))
										setNormalAccount( false );
									else
										setNormalAccount( true );
									// The argument callback wins, and the stored one is used only
									// when none was passed; onComplete always follows the result
									// call.
									if( callback != null )
									{
										callback.onSuccess( content );
										callback.onComplete();
									}
									else if( LoginManager.this.callback != null )
									{
										LoginManager.this.callback.onSuccess( content );
										LoginManager.this.callback.onComplete();
									}
									// Returning here skips the failure calls below, which every
									// other code, a missing content field or a parse error
									// reaches.
									return;
								}
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
						
						if( callback != null )
						{
							callback.onFailure();
							callback.onComplete();
						}
						else if( LoginManager.this.callback != null )
						{
							LoginManager.this.callback.onFailure();
							LoginManager.this.callback.onComplete();
						}
					}
					
					@Override
					public void onFailure() 
					{
						if( callback != null )
						{
							callback.onFailure();
							callback.onComplete();
						}
						else if( LoginManager.this.callback != null )
						{
							LoginManager.this.callback.onFailure();
							LoginManager.this.callback.onComplete();
						}
					}
    			});
    }
    
    // 判断用户名和密码是否有效
    public boolean isValidCredentials( String accountName, String password )
    {
    	boolean isValid = false;
    	if( accountName == null )
    		return isValid;
    	// This fixed name passes with any password, even null.
    	if( accountName.equals("ACME"))
    		isValid = true;
    	else
    	{
    		// Only spaces are removed from the name, while the password is trimmed. A name of " a
    		// b " with a password of " x " is valid, but a blank name or a blank password is not.
    		String nameTrimSpace = accountName.replace(" ", "");
    		if( !nameTrimSpace.equals("") && password != null && !password.trim().equals(""))
    			isValid = true;
    	}
    	return isValid;
    }
    
	 
}
