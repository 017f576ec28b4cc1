package yd.util.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Http连接服务类
 */
public class HttpProxy
{
	/**
	 * 连接设置及Cookie容器
	 */
	public Context context = new Context();
	
	/**
	 * GET请求
	 * 
	 * @param url 请求地址
	 * @return String 响应内容
	 * @throws HttpException Http连接异常
	 */
	public String requestString(String url) throws HttpException
	{
		return requestString(url, null);
	}
	
	/**
	 * data为null时GET请求，否则以表单POST提交data
	 * 
	 * @param url 请求地址
	 * @param data 提交数据
	 * @return String 响应内容
	 * @throws HttpException Http连接异常
	 */
	public String requestString(String url, String data) throws HttpException
	{
		HttpURLConnection con = null;
		try
		{
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(context.timeout);
			con.setReadTimeout(context.timeout);
			con.setRequestProperty("User-Agent", context.userAgent);
			String cookie = context.getCookieData();
			if (context.useCookie && !"".equals(cookie))
			{
				con.setRequestProperty("Cookie", cookie);
			}
			if (data != null)
			{
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + context.encode);
				OutputStream out = con.getOutputStream();
				out.write(data.getBytes(context.encode));
				out.close();
			}
			int code = con.getResponseCode();
			if (code >= 400)
			{
				throw new HttpException("HTTP " + code + ": " + url);
			}
			for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet())
			{
				if ("Set-Cookie".equalsIgnoreCase(header.getKey()))
				{
					for (String value : header.getValue())
					{
						// 只保留name=value，去掉Path、Expires等属性
						context.setCookieData(value.split(";")[0]);
					}
				}
			}
			return new String(readBytes(con.getInputStream()), context.encode);
		}
		catch (HttpException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new HttpException(e.toString());
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}
	}
	
	/**
	 * 读取输入流全部数据
	 * 
	 * @param in 输入流
	 * @return byte[]
	 * @throws IOException
	 */
	public static byte[] readBytes(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		int len;
		while ((len = in.read(buff)) != -1)
		{
			out.write(buff, 0, len);
		}
		return out.toByteArray();
	}
	
}
