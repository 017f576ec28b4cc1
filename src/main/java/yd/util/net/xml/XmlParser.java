/*
 * Converts objects to and from XML through one static XStream shared by all callers; each type
 * given to alias or xmlToPojo is added to its allowed types before it is used.
 */
package yd.util.net.xml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.core.Caching;
import com.thoughtworks.xstream.io.xml.DomDriver;

public class XmlParser {

  private static final XStream xstream = new ETLXstream(new DomDriver());

  private static final Set<Class<?>> permittedTypes = ConcurrentHashMap.newKeySet();

  static {
    // Runs once when the class loads, so the security setup is in place before any type is
    // allowed.
    XStream.setupDefaultSecurity(xstream);
  }
  
	//设置别名
	public static <T> void alias(String name,Class<T> type) {
	  permitType(type);
	  xstream.alias(name, type);
	}

	private static synchronized void permitType(Class<?> type) {
	  // The set makes each type's permit happen once; null and repeated types do nothing.
	  if (type != null && permittedTypes.add(type)) {
	    xstream.allowTypes(new Class[] { type });
	    // 清掉已缓存的"禁止"结果，之前被拒的类型允许后可用
	    ((Caching) xstream.getMapper()).flushCache();
	  }
	}
	
	public static String objToXml(Object obj){
		return xstream.toXML(obj);
	}
	
	@SuppressWarnings("unchecked")
  public static <T> T xmlToPojo(String xml,Class<T> type){
    permitType(type);
    return (T)xstream.fromXML(xml);
	}
	
}
