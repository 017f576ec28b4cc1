/*
 * Supplies an XStream whose mapper never serializes fields declared on java.lang.Object and leaves
 * every other field to the wrapped mapper; XmlParser builds its shared instance from it.
 */
package yd.util.net.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.MapperWrapper;

public class ETLXstream extends XStream{
	
	public ETLXstream(DomDriver dom){
		super(dom);
	}
	
	@Override
	protected MapperWrapper wrapMapper(final MapperWrapper next) {
		return new MapperWrapper(next) {
			//重新覆盖此方法，跳过java.lang.Object的解析
			@SuppressWarnings("unchecked")
			@Override
			public boolean shouldSerializeMember(Class definedIn, String fieldName) {
				// The test is on the declaring class only, so subclass fields are still passed on
				// to the wrapped mapper.
				if (definedIn == Object.class) {
					return false;
				}
				return super.shouldSerializeMember(definedIn, fieldName);
			}

		};
	}
}
