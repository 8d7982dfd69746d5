/*
 * Keeps a list of string values with a cursor that next, previous and first move through, plus a
 * base value returned whenever the list is empty. setBase turns on time mode when the base looks
 * like a time, and every change of that flag is passed to the listener; NumberSerialize reads the
 * flag when generating. toJson and fromJson carry only the values, type and column name, and
 * fromJson rebuilds the matching subclass from the stored type.
 */
package com.cytatra.serialize;

import com.cytatra.Utils.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SerializeBase {
	// 开关回调监听
	public interface ToggleListener {
		public void onToggle( boolean enabled );
	}
	
	// 序列化类型
	public static class SerializeType {
		public static int TYPE_NUMBER = 1;
		public static int TYPE_FILE = 2;
		public static int TYPE_DEFAULT = 3;
	}
	
	/**
	 * Doubles as the time-mode flag: setBase sets it, toggle flips it, and NumberSerialize
	 * computes times instead of numbers while it is true.
	 */
	protected boolean enabled = false;
	// 开关回调接口
	protected ToggleListener listener;
	// 序列化值显示的列名
	protected String columnName = "无";
	
	// 序列化表中每个column的类型：如：NumberSerialize, FileSerialize等
	private int serializeType = SerializeType.TYPE_DEFAULT;
	
	// 当前的元素id
	protected int index = 0;
	// 当前的元素值
	protected String currentValue=null;
	// 当前元素值的集合
	protected List<String> values = new ArrayList<String>();
	// 参考数字或者文件的默认内容
	protected String base;
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void toggle()
	{
		setEnabled(!enabled);
	}
	
	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
		if( listener != null )
			listener.onToggle( enabled );
	}
	
	public void setListener( ToggleListener listener )
	{
		this.listener = listener;
	}
	
	// 序列化值显示的列名
	public void setColumnName( String columnName )
	{
		this.columnName = columnName;
	}
	
	// 获取列名
	public String getColumnName()
	{
		return columnName;
	}
	
	// 设置序列图基础值，基准值为时间格式时启用时间模式
	public void setBase(String base)
	{
		this.base= base;
		setEnabled(AppInfo.isTimeFormat(base));
	}
	
	// 获取序列化的类型
	public  int getSerializeType() 
	{
		return serializeType;
	}
	
	// 设置序列化类型
	public void setSerializeType(int serializeType) 
	{
		this.serializeType = serializeType;
	}
	
	// 获取具体元素的个数
	public int size()
	{
		// The list can be null after setValues(null).
		return  values == null ? 0 : values.size();
	}
	
	// 获取间隔时间
	public int getInterval(){
		int interval =0;
		try{
			if(values==null||values.size()<1)
				return 0;
			// The first value decides the mode: "5","8" gives 3, and two times ten seconds apart
			// give 10 because parsed times are in milliseconds. With only one value, reading the
			// second throws and the catch returns 0, as it does for any unparsable value.
			if(!AppInfo.isTimeFormat(values.get(0))){
				interval =(int)(Long.valueOf(values.get(1))-Long.valueOf(values.get(0)));
			}
			else{
				Long second= AppInfo.parseTime(values.get(1));
				Long first= AppInfo.parseTime(values.get(0));
				interval = (int)( (second-first) /1000);
			}
		}catch (Exception e){}
		return interval;
	}
	
	public void toJson(JSONObject object) throws JSONException
	{
		List<String> values = getValues();
		// An empty list writes no serialize key, so fromJson returns null for such an object.
		if( values != null && values.size() > 0 )
		{
			JSONArray array = new JSONArray();
			for( int i = 0; i < values.size(); i ++ )
				array.put( values.get(i));
			object.put("serialize",array );
		}
		// 增加序列化的类型：NumberSerialize || FileSerialize
		object.put("serializeType", serializeType);
		object.put("columnName", columnName);
	}
	// 静态方法，静态工厂,json中生成一个序列
	public static SerializeBase fromJson( JSONObject object ) throws JSONException
	{
		SerializeBase serializeBase = null;
		if(object.has("serialize"))
		{
			JSONArray serializeArray = object.getJSONArray("serialize");
			List<String> serializeValues = new ArrayList<String>(serializeArray.length());
			for( int i = 0; i < serializeArray.length(); i ++  )
				serializeValues.add( serializeArray.getString(i));
			int serializeType = SerializeType.TYPE_DEFAULT;
			if( object.has("serializeType"))
				serializeType = object.getInt("serializeType");
			
			String columnName = "无";
			if( object.has("columnName"))
				columnName = object.getString("columnName");
			
			// 工厂模式生成序列
			serializeBase = createSerialize( serializeType);
			// Only number and file types are built; any other stored type, the default included,
			// gives null. Base, step and count are not restored.
			if( serializeBase != null )
			{
				serializeBase.setValues( serializeValues );
				serializeBase.setSerializeType( serializeType );
				serializeBase.setColumnName(columnName);
			}
		}
		return serializeBase;
	}
	 
	// 根据类型创建序列
	private static SerializeBase createSerialize( int serializeType )
	{
		if( serializeType == SerializeType.TYPE_NUMBER )
			return new NumberSerialize();
		else if( serializeType == SerializeType.TYPE_FILE )
			return new FileSerialize();
		return null;
	}
	
	public SerializeBase setValues(List<String> values)
	{
		// The given list itself is kept, so later changes by the caller show up here.
		this.values = values;
		return this;
	}
	
	// 获取所有的values
	public List<String> getValues()
	{
		return values;
	}

	// 下一个序列
	public String next()
	{
		index ++;
		// On an empty list the base comes back as text (the word null when no base is set), and
		// the cursor stays unclamped.
		if( values == null || values.size() <= 0 )
		{
			return String.valueOf(base);
		}
		// With three values at index 2, next moves to 3, is pulled back to 2 and repeats the last
		// value.
		if( index > values.size() - 1 )
			index = values.size() - 1;
		if( index < 0 )
			index = 0;
		
		currentValue=values.get( index );
		return currentValue;
	}
	
	// 上一个序列
	public String previous()
	{
		index --;
		if( values == null || values.size() <= 0 )
		{
			return String.valueOf(base);
		}
		if( index > values.size() - 1 )
			index = values.size() - 1;
		// At index 0, previous stays on the first value.
		if( index < 0 )
			index = 0;

		currentValue=values.get( index );
		return currentValue;
	}
	
	// 获取的第一个序列
	public String first()
	{
		String first = null;
		// The cursor is reset only when there are values; otherwise it keeps its position.
		if(values!= null && values.size()>0){
			index=0;
			currentValue=values.get(index);
			first=currentValue;
		}
		else{
			currentValue=String.valueOf(base);
			first=currentValue;
		}
		return first;
	}
}
