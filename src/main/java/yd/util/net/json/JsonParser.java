/*
 * Wraps one shared Jackson ObjectMapper for converting between JSON text and Java objects. The
 * static block configures it once to ignore unknown JSON properties. jsonToHolder and
 * jsonGroupToHolder nest the given JSON inside an outer object whose "data" or "data1".."dataN"
 * fields are arrays, promoting a lone object to a one-element array, so a holder class with list
 * fields can be filled. Every failure is printed and rethrown as JsonException; the objToJson
 * variants replace the message with a fixed text.
 */
package yd.util.net.json;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Json映射泛型类 包括List数组类型
 *
 */
public class JsonParser
{
    /**
     * json 数组
     */
    private static final int DATA_LIST = 1;

    /**
     * json 单个对象
     */
    private static final int DATA_OBJECT = 2;

    /**
     * 根据动态配置的实体类和json数据转换为响应的对象，jackson方法。
     *
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    static
    {
        // Without this, any JSON property with no matching field on the target class would make
        // readValue throw.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * 获取json数据类型
     *
     * @param json
     * @return
     */
    private static int getDataType(String json)
    {
        // Only a '[' at index 0 counts, with no trimming, and any ']' anywhere satisfies the
        // second test. So " [1]" with a leading space is classed as an object and later wrapped.
        if (json.indexOf("[") == 0 && json.lastIndexOf("]") >= 0)
        {
            return DATA_LIST;
        }
        return DATA_OBJECT;
    }

    /**
     * 转换json为list数组json
     *
     * @param json
     * @return
     */
    private static String toJsonArray(String json)
    {
        // For example, {"a":1} becomes [{"a":1}], while text already starting with '[' is returned
        // unchanged.
        return getDataType(json) == DATA_OBJECT ? "[" + json + "]" : json;
    }

    /**
     * 将Json对象转换为POJO对象<br>
     *
     * @param json json数据
     * @param clazz 目标java类型（pojo）
     * @return Object
     * @throws JsonException
     */
    public static <T> T jsonToPojo(String json, Class<T> clazz) throws JsonException
    {
        try
        {
            return mapper.readValue(json, clazz);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new JsonException(e.toString());
        }
    }

    /**
     * 将Json对象转换JavaBean对象<br>
     *
     * @param json json数据
     * @param clazz 目标java类型（pojo）
     * @return Object
     * @throws JsonException
     */
    public static <T> T jsonToHolder(String json, Class<T> clazz) throws JsonException
    {
        // For example, json {"a":1} yields {"data":[{"a":1}]}, so clazz needs a "data" property of
        // a list or array type.
        StringBuffer buff = new StringBuffer("{\"data\":").append(toJsonArray(json)).append("}");
        try
        {
            return mapper.readValue(buff.toString(), clazz);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new JsonException(e.toString());
        }
    }

    /**
     * 将一组Json对象转换JavaBean对象<br>
     *
     * @param json json数据组
     * @param clazz 目标java类型（pojo）
     * @return Object
     * @throws JsonException
     */
    public static <T> T jsonGroupToHolder(String[] json, Class<T> clazz) throws JsonException
    {
        StringBuffer buff = new StringBuffer("{");
        int count = 0;
        // Keys are numbered from 1 in input order, so ["{..}", "[..]"] becomes
        // {"data1":[{..}],"data2":[..]}. An empty array produces "{}".
        for (String s : json)
        {
            count += 1;
            if (count != 1)
            {
                buff.append(",");
            }
            buff.append("\"data" + count + "\":");
            buff.append(toJsonArray(s));
        }
        buff.append("}");
        try
        {
            return mapper.readValue(buff.toString(), clazz);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new JsonException(e.toString());
        }
    }

    /**
     * 将java对象转换成json字符串，字段名为原对象属性名->字段值
     *
     * @param obj
     * @return String
     * @throws JsonException
     */
    public static String objToJson(Object obj) throws JsonException
    {
        try
        {
            return mapper.writeValueAsString(obj);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The fixed message drops the cause text; only the printed stack trace keeps it.
            throw new JsonException("转换为json数据失败！");
        }
    }

    /**
     * 将java对象转换成json字符串，字段名为原对象属性名->字段值
     *
     * @param obj
     * @param formatPrinter 是否格式化输出
     * @return String
     * @throws JsonException
     */
    public static String objToJson(Object obj, boolean formatPrinter) throws JsonException
    {
        try
        {
            if (formatPrinter)
            {
                // The pretty-printing writer indents the output but shares the mapper's
                // configuration with the plain path.
                return mapper.defaultPrettyPrintingWriter().writeValueAsString(obj);
            }
            return mapper.writeValueAsString(obj);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new JsonException("转换为json数据失败！");
        }
    }
}
