/*
 * Tracks the device location with the AMap client and writes each successful fix, meaning address,
 * latitude and longitude, into the print record from PrintManager. startLocating creates the
 * client on first use and starts updates every 15 seconds. checkGpsAndLocate first sends the user
 * to location settings when no provider is on. Failed fixes are only logged in debug builds.
 */
package com.cytatra.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cytatra.R;
import com.cytatra.Utils.AppConfig;
import com.cytatra.Utils.AppUtils;
import com.cytatra.bean.PrintRecord;

public class LocationHelper 
{
	private LocationHelper()
	{
		
	}
    private static class LocationInstanceHolder
    {
        private static LocationHelper instance = new LocationHelper();
    }
    private PrintManager printManager;
    
    private Context context = null;
    public static LocationHelper getInstance( Context context )
    {
        // Context and PrintManager are set together on the first call only, so later callers share
        // them.
        if(LocationInstanceHolder.instance.context == null )
        {
        	LocationInstanceHolder.instance.context = context.getApplicationContext();
        	LocationInstanceHolder.instance.printManager = PrintManager.getInstance(LocationInstanceHolder.instance.context);
        }
        return LocationInstanceHolder.instance;
    }
    
	private AMapLocationClient locationClient = null;
	// 初始化全局 Client
	public void initLocation()
	{
		//初始化client
		locationClient = new AMapLocationClient(context);
		AMapLocationClientOption option = new AMapLocationClientOption();
		// 定位间隔15秒
	    option.setInterval(15000);
		//设置定位监听
		locationClient.setLocationListener(new AMapLocationListener()
		{
			
			@Override
			public void onLocationChanged(AMapLocation amapLocation) 
			{
				if( amapLocation != null)
				{
					if( amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS )
					{
						if( AppConfig.DEBUG )
						{
							Log.e("TAG",String.valueOf( amapLocation.getLocationType() ) );
							Log.e("TAG", "地址：" + amapLocation.getAddress() );
						}
						
						saveLocation( amapLocation );
					}
					else
					{
						if( AppConfig.DEBUG )
						{
							Log.e("TAG","错误信息：" + amapLocation.getErrorInfo() );
							Log.e("TAG","错误代码：" + amapLocation.getErrorCode() );
							Log.e( "TAG", printManager.getPrintRecord().toString());
						}
							
						
					}
				}
			}
		});
		locationClient.setLocationOption(option);
		//开始获取最后的位置
		saveLocation(locationClient.getLastKnownLocation());
		
	}
	
	//保存到打印记录
	private void saveLocation(AMapLocation amapLocation)
	{
		if( amapLocation!=null )
		{
			// The record is fetched again on each fix rather than kept in a field.
			PrintRecord record = printManager.getPrintRecord();
			record.setAddress(amapLocation.getAddress());		//地址
			record.setLatitude(String.valueOf( amapLocation.getLatitude() ));	//纬度
			record.setLongitude(String.valueOf( amapLocation.getLongitude() ));	//经度
		}
	}
	
	//开始定位
	public void startLocating(){
		if( locationClient == null )
			initLocation();	
		locationClient.startLocation();
	}
	
	// 检查 GPS和定位，并开始定位
	public boolean checkGpsAndLocate(Activity activity)
	{
		boolean gpsEnabled = isGpsEnabled();
	    // The settings screen opens with request code 1001 for the activity's result, yet locating
	    // starts at once either way.
	    if ( !gpsEnabled )
	    {
	    	//打开Gps与网络
	        AppUtils.showToast(context, context.getString(R.string.gps_msg));
	        Intent gpsOptionsIntent = new Intent(
	                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	        activity.startActivityForResult(gpsOptionsIntent, 1001);
	    }
	    startLocating();
	    // Returns whether a provider was on before the settings screen was shown.
	    return gpsEnabled;
	}
	
	// 检查 GPS 是否开启
	public boolean isGpsEnabled()
	{
		LocationManager locationManager = (LocationManager)
	            context.getSystemService(Context.LOCATION_SERVICE);
	    // 获取GPS信息
	    boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或高楼密集区域）
	    boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	    // Network-only location also counts as enabled here.
	    return gpsProvider || networkProvider;
	}
}
