package yd.util.net.http;

/**
 * Http连接异常
 */
public class HttpException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public HttpException(String message)
	{
		super(message);
	}
	
}
