/*
 * Builds a run of evenly spaced values from the base, count and step; setBase decides between
 * plain numbers and times stepped in seconds.
 */
package com.cytatra.serialize;

import com.cytatra.Utils.AppInfo;

//数字序列化类，主要用来生成连续数字
public class NumberSerialize extends SerializeBase{
	
	//数字间隔
	private int step;
	//个数
	private int count;
	
	public NumberSerialize()
	{
		//设置序列化类型
		setSerializeType(SerializeType.TYPE_NUMBER);
	}
	
	//设置连续数的个数
	public void setCount(int count)
	{
		this.count = count;
	}
	
	//设置每个数字的间隔
	public void setStep(int step)
	{
		this.step =step;
	}
	//生成连续数字
	public void generate()
	{
		// A zero step leaves the earlier values untouched.
		if(step == 0)
		{
			return;
		}
		//数据集合清空
		values.clear();
		//加入基准值
		values.add(String.valueOf(base));
		//运算初始值，基准值的值赋值给运算数
		Long value;
		if(!enabled)
		{
			//数字计算
			value = Long.valueOf(base);
			for(int i = 0;i < count-1;i ++)
			{
				// Base "10", step 5 and count 3 give 10, 15, 20; a count of one or less keeps only
				// the base.
				values.add(String.valueOf(value + step*(i+1)));
			}
		}else
		{
			//时间计算
			value = AppInfo.parseTime(base);
			long timeStep = step*1000L;
			for(int i = 0;i < count-1;i ++)
			{
				values.add(AppInfo.formatTime(value + timeStep*(i+1)));
			}
		}
	}

}
