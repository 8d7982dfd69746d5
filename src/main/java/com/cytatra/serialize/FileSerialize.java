/*
 * Replaces the value list with a file's lines read as UTF-8, one sequence value per line, dropping
 * any earlier values.
 */
package com.cytatra.serialize;

import java.io.File;
import java.io.IOException;

public class FileSerialize extends SerializeBase {
	
	public FileSerialize()
	{
		//设置序列化类型
		setSerializeType(SerializeType.TYPE_FILE);
	}
	
	//载入文件
	public void loadFile(File file) throws IOException
	{
		//清除原来的数据
		values.clear();
		//按行载入文件内容
		values.addAll(org.apache.commons.io.FileUtils.readLines(file, "utf8"));
	}

}
