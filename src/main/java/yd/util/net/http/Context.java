/*
 * Holds HTTP client settings (encoding, user agent, timeout) and an in-memory cookie map.
 * setCookieData parses a "k=v; k2=v2" string into the map, and getCookieData joins the map back
 * into the same form. When useCookie is false, every cookie method skips the map and returns
 * nothing, "" or null instead. The map is a plain HashMap, so pair order in getCookieData follows
 * its iteration order.
 */
package yd.util.net.http;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Cookie容器类
 * 
 */
public class Context
{
	/**
	 * 字符编码，默认为utf-8
	 */
	public String encode = "utf-8";
	
	/**
	 * 请求头信息
	 */
	public String userAgent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/28.0.1500.72 Safari/537.36";
	
	/**
	 * 连接超时设置
	 */
	public int timeout = 30 * 1000;
	
	/**
	 * 设置Http自动发送Cookie
	 */
	public boolean useCookie = true;
	
	/**
	 * 打印Cookie数据
	 */
	public boolean printCookie = false;
	
	/**
	 * 缓存Cookie数据
	 */
	private final Map<String, String> cookieCache = new HashMap<String, String>();
	
	/**
	 * 保存单个Cookie数据
	 * 
	 * @param key
	 * @param value
	 */
	public void setAttribute(String key, String value)
	{
		if (!useCookie)
		{
			return;
		}
		cookieCache.put(key, value);
	}
	
	/**
	 * 按名称取得Cookie单个数据
	 * 
	 * @param key
	 * @return
	 */
	public String getAttribute(String key)
	{
		if (!useCookie)
		{
			return "";
		}
		// An unknown key gives null, while disabled cookies give "".
		return cookieCache.get(key);
	}
	
	/**
	 * 按名称删除Cookie单个数据，并返回删除的值
	 * 
	 * @param key
	 * @return
	 */
	public String removeAttribute(String key)
	{
		if (!useCookie)
		{
			return "";
		}
		return cookieCache.remove(key);
	}
	
	/**
	 * 清空所有Cookie数据
	 */
	public void removeAllAttribute()
	{
		if (!useCookie)
		{
			return;
		}
		cookieCache.clear();
	}
	
	/**
	 * 取得Cookie集合数据
	 * 
	 * @return
	 */
	public Map<String, String> getCookieCache()
	{
		if (!useCookie)
		{
			// Returns the live map rather than a copy, so callers' changes alter the cache. It is
			// null when cookies are disabled.
			return null;
		}
		return this.cookieCache;
	}
	
	/**
	 * 设置Cookie集合数据
	 * 
	 * @param data
	 */
	public void setCookieData(String data)
	{
		if (!useCookie)
		{
			return;
		}
		if (printCookie)
		{
			System.out.println("setCookieData()->" + data);
		}
		if (data == null || "".equals(data))
		{
			return;
		}
		// The separator is exactly "; ". Pieces without '=' are skipped, and the limit of 2 keeps
		// later '=' in the value. For example, "a=b=c; d; a2=" stores a to "b=c" and a2 to "", and
		// drops "d". A repeated name overwrites the earlier value.
		String[] datas = data.split("; ");
		String[] entry;
		for (String s : datas)
		{
			if (s.contains("="))
			{
				entry = s.split("=", 2);
				cookieCache.put(entry[0], entry.length == 1 ? "" : entry[1]);
			}
		}
	}
	
	/**
	 * 取得Cookie集合数据
	 * 
	 * @return
	 */
	public String getCookieData()
	{
		if (!useCookie)
		{
			return "";
		}
		StringBuffer buff = new StringBuffer();
		Set<String> keys = cookieCache.keySet();
		int count = 0;
		for (String k : keys)
		{
			// Only the first pair goes in without a separator, so a map of a=1 and b=2 yields
			// "a=1; b=2" (order per HashMap).
			if (count == 0)
			{
				buff.append(k + "=" + cookieCache.get(k));
			}
			else
			{
				buff.append("; " + k + "=" + cookieCache.get(k));
			}
			count += 1;
		}
		if (printCookie)
		{
			System.out.println("getCookieData()->" + buff.toString());
		}
		return buff.toString();
	}
	
}
