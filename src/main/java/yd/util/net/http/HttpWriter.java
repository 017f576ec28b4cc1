package yd.util.net.http;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * Servlet回显service服务类
 */
public class HttpWriter
{
    /**
     * 设置HttpServletResponse的字符编码
     */
    public String encode = "utf-8";

    /**
     * 输出js脚本数据<br>
     * Content-Type：application/javascript; charset=utf-8<br>
     *
     * @param res HttpServletResponse对象
     * @param str 回显字符
     * @throws HttpException Http连接异常
     */
    public void writeScript(HttpServletResponse res, String str) throws HttpException
    {
        writeString(res, str, "application/javascript");
    }

    /**
     * 输出json数据<br>
     * Content-Type：application/json; charset=utf-8<br>
     *
     * @param res HttpServletResponse对象
     * @param str 回显字符
     * @throws HttpException Http连接异常
     */
    public void writeJson(HttpServletResponse res, String str) throws HttpException
    {
        writeString(res, str, "application/json");
    }

    /**
     * 输出普通文本数据<br>
     * Content-Type：text/plain; charset=utf-8
     *
     * @param res HttpServletResponse对象
     * @param str 回显字符
     * @throws HttpException Http连接异常
     */
    public void writePlain(HttpServletResponse res, String str) throws HttpException
    {
        writeString(res, str, "text/plain");
    }

    /**
     * 输出html数据<br>
     * Content-Type：text/html; charset=utf-8
     *
     * @param res HttpServletResponse对象
     * @param str 回显字符
     * @throws HttpException Http连接异常
     */
    public void writeHtml(HttpServletResponse res, String str) throws HttpException
    {
        writeString(res, str, "text/html");
    }

    /**
     * 输出xml数据<br>
     * Content-Type：text/xml; charset=utf-8
     *
     * @param res HttpServletResponse对象
     * @param str 回显字符
     * @throws HttpException Http连接异常
     */
    public void writeXml(HttpServletResponse res, String str) throws HttpException
    {
        writeString(res, str, "text/xml");
    }

    /**
     * 输出css数据<br>
     * Content-Type：text/css; charset=utf-8
     *
     * @param res HttpServletResponse对象
     * @param str 回显字符
     * @throws HttpException Http连接异常
     */
    public void writeCss(HttpServletResponse res, String str) throws HttpException
    {
        writeString(res, str, "text/css");
    }

    /**
     * Encoding and content type are set before getWriter, because the writer's charset is fixed
     * once it is obtained.
     */
    public void writeString(HttpServletResponse res, String str, String content_type) throws HttpException
    {
        res.setCharacterEncoding(encode);
        // E.g. "text/html" becomes "text/html; charset=utf-8".
        res.setContentType(content_type + "; charset=" + encode);
        PrintWriter p = null;
        try
        {
            // Throws IllegalStateException if getOutputStream was already used on this response;
            // that becomes HttpException.
            p = res.getWriter();
            // PrintWriter does not throw IOException, so write failures are not reported here; a
            // null str throws NullPointerException.
            p.write(str);
            p.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new HttpException(e.toString());
        }
        finally
        {
            if (p != null)
            {
                // Closing ends the response body, so only one call per response can write.
                p.close();
            }
        }
    }

}
