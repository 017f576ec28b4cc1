/*
 * Reads the whole body of a servlet request, as raw bytes through HttpProxy.readBytes or as a
 * string decoded with the encode charset. Any failure is printed and rethrown as an HttpException
 * carrying the original exception's text.
 */
package yd.util.net.http;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * Servlet连接服务类
 */
public class HttpReader
{
	/**
	 * 设置HttpServletRequest的字符编码
	 */
	public String encode = "utf-8";
	
	/**
	 * 读取Request请求数据
	 * @param request HttpServletRequest对象
	 * @return String
	 * @throws HttpException Http连接异常
	 */
	public String readString(HttpServletRequest request) throws HttpException
	{
		String data = null;
		try
		{
			// Decodes with the same encode value that readBytes sets on the request. An unknown
			// charset name ends up in the catch as an HttpException.
			data = new String(readBytes(request), encode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new HttpException(e.toString());
		}
		return data;
	}
	
	/**
	 * 读取Request请求数据
	 * @param request HttpServletRequest对象
	 * @return byte[]
	 * @throws HttpException Http连接异常
	 */
	public byte[] readBytes(HttpServletRequest request) throws HttpException
	{
		InputStream in = null;
		try
		{
			// The request encoding is set before the body stream is fetched. The stream is closed
			// in finally, where a close failure is only printed.
			request.setCharacterEncoding(encode);
			in = request.getInputStream();
			return HttpProxy.readBytes(in);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new HttpException(e.toString());
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
}
