/*
 * Checked exception that carries only a message about a failed JSON conversion.
 */
package yd.util.net.json;

/**
 * Json转换异常
 */
public class JsonException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public JsonException(String message)
	{
		super(message);
	}
	
}
