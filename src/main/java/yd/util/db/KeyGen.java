package yd.util.db;

import java.util.UUID;

/**
 * 主键生成器
 */
public class KeyGen
{
	/**
	 * 生成32位UUID（去掉"-"）
	 * 
	 * @return String
	 */
	public static String genUUID32()
	{
		return UUID.randomUUID().toString().replace("-", "");
	}
	
}
