/*
 * Renders a numeric captcha image for a servlet request and stores its digits in the session.
 * doGenerate sets no-cache JPEG headers, then createImage draws a random light background, 155
 * short noise lines and codeSize random digits, each in a random font, size and dark color.
 * createImage saves the digit string under the session attribute "rand" before the image is
 * written as JPEG and the output stream is closed. service only delegates to doGenerate. Width,
 * height and code size are per-instance fields and take effect on the next generation.
 */
package yd.util.img.rand;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 数字验证码生成器
 */
public class CheckCode_NUM
{
	/**
	 * 验证码字体
	 */
	private static final String[] fontTypes =
	{ "宋体", "新宋体", "黑体", "楷体", "隶书" };
	/**
	 * 字体长度
	 */
	private static final int fontTypesLength = fontTypes.length;
	
	/**
	 * 验证码图片宽
	 */
	private int width = 176;
	/**
	 * 验证码图片高
	 */
	private int height = 30;
	/**
	 * 验证码长度
	 */
	private int codeSize = 6;
	
	/**
	 * 设置验证码图片宽度
	 * @param width
	 */
	public void setWidth(int width)
	{
		this.width = width;
	}
	
	/**
	 * 设置验证码图片高度
	 * @param height
	 */
	public void setHeight(int height)
	{
		this.height = height;
	}
	
	/**
	 * 设置验证码长度
	 * @param codeSize
	 */
	public void setCodeSize(int codeSize)
	{
		this.codeSize = codeSize;
	}
	
	public void doGenerate(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		// getSession() creates a session if none exists, so createImage always has one to store
		// the code in.
		HttpSession session = req.getSession();
		res.setContentType("image/jpeg");// 设定图片为jpeg等格式
		res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control", "no-cache");
		res.setDateHeader("Expires", 0);
		
		ServletOutputStream output = res.getOutputStream();
		BufferedImage buffImg = createImage(session);
		ImageIO.write(buffImg, "JPEG", output);
		output.close();
	}
	
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		doGenerate(req, res);
	}
	
	/**
	 * 生成随机颜色
	 * 
	 * @param random
	 * @param fc
	 * @param bc
	 * @return
	 */
	private Color getRandColor(Random random, int fc, int bc)
	{
		if (fc > 255)
		{
			fc = 255;
		}
		if (bc > 255)
		{
			bc = 255;
		}
		// nextInt(bc - fc) needs bc greater than fc or it throws IllegalArgumentException; each
		// channel falls in [fc, bc-1], e.g. (200, 250) gives 200..249.
		int r = fc + random.nextInt(bc - fc);
		int g = fc + random.nextInt(bc - fc);
		int b = fc + random.nextInt(bc - fc);
		return new Color(r, g, b);
	}
	
	/**
	 * 生成随机图片
	 * 
	 * @param session
	 * @return
	 */
	private BufferedImage createImage(HttpSession session)
	{
		// BufferedImage类是具有缓冲区的Image类
		// BufferedImage的一般用法是读取一幅图片,对图片进行处理,然后输出处理后的图片
		// BufferedImage类描述图像数据,它由一个ColorModel(颜色模型)和一个Raster(栅格)组成
		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		// 获取图形上下文
		Graphics g = image.getGraphics();
		// 生成随机类
		Random random = new SecureRandom();
		// 设定背景色
		g.setColor(getRandColor(random, 200, 250));
		g.fillRect(0, 0, width, height);
		// 随机产生线条
		g.setColor(getRandColor(random, 160, 200));
		// Each noise segment starts at a random point and runs 0..11 pixels right and down, so it
		// may extend past the image edge and be clipped.
		for (int i = 0; i < 155; i++)
		{
			int x = random.nextInt(width);
			int y = random.nextInt(height);
			int xl = random.nextInt(12);
			int yl = random.nextInt(12);
			g.drawLine(x, y, x + xl, y + yl);
		}
		String rand = "";
		for (int i = 0; i < codeSize; i++)
		{
			String tmp = String.valueOf(random.nextInt(10));
			rand += tmp;
			g.setColor(getRandColor(random, 10, 150));
			// 设置字体大小、类型和样式
			g.setFont(new Font(fontTypes[random.nextInt(fontTypesLength)],Font.BOLD, 18 + random.nextInt(6)));
			// Digit i is drawn at x = 10 + 24*i plus 0..7 of jitter, with its baseline at y 24.
			// With the defaults, the sixth digit starts at 130..137 inside the 176-pixel width. A
			// larger codeSize without a wider image pushes digits off the edge.
			g.drawString(tmp, 10 + i * 24 + random.nextInt(8), 24);
		}
		// The session holds the plain digit string, replaced on each generation.
		session.setAttribute("rand", rand);
		
		// 图象生效
		g.dispose();
		return image;
	}
	
}
