package com.cytatra.serialview;

import com.cytatra.serialize.SerializeBase;

// 框架序列控件,打印文字的View必须实现该接口
public interface SerializeView {
	//序列监听器
	public interface SerializeChangeListener
	{
		//回调接口
		public void onSerializeChanged( SerializeBase serialize );
	}
	//设置监听
	public void setSerializeBaseChangLister( SerializeChangeListener listener );
	
	//获取绑定的SerializeBase
	public SerializeBase getSerializeBase();
	//设置序列
	public void setSerializeBase(SerializeBase serializeBase );
	
	//获取基准
	public String getBase();
	
	//下一个序列
	public void nextSerialize();
	
	//上一个序列
	public void lastSerialize();
	
	//回到第一个序列
	public void restoreSerialize();
	
	//框中值改变方法
	public void changText(String text);
	
	//判是否是数字或者时间
	public boolean judgeFormat();
}
