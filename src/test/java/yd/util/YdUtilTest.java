/*
 * Unit tests of the yd.util helpers: HttpProxy against a loopback JDK HttpServer, HttpReader and
 * HttpWriter against dynamic-proxy fakes of servlet interfaces, JsonParser, XmlParser,
 * CheckCode_NUM, NumUtil and KeyGen. Requests reaching the server are kept as strings in seen, and
 * the fakes record each call they get in a map that the tests then read. The server is started per
 * test by start and stopped after each test.
 */
package yd.util;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.xstream.security.ForbiddenClassException;
import java.io.*;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.*;
import javax.servlet.*;
import javax.servlet.http.*;
import org.junit.After;
import org.junit.Test;
import yd.util.db.KeyGen;
import yd.util.img.rand.CheckCode_NUM;
import yd.util.net.http.*;
import yd.util.net.json.*;
import yd.util.net.xml.XmlParser;
import yd.util.num.NumUtil;

public class YdUtilTest {
    public static class P { public String name; public int age; }
    /**
     * A holder: JsonParser fills its list field data.
     */
    public static class H { public List<P> data; }
    /**
     * Filled by jsonGroupToHolder, one field per input string, in order.
     */
    public static class G { public List<P> data1, data2; }
    /**
     * Used to show that XML is read only as the type asked for.
     */
    public static class Q { public String v; }

    HttpServer server;
    /**
     * A Vector because the server handler runs on server threads while the test reads the list.
     */
    final List<String> seen = new Vector<>();

    /**
     * Binds loopback port 0 so the system picks a free port, and returns the base URL built from
     * that port.
     */
    String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            var h = x.getRequestHeaders();
            // Each request becomes one line "method|User-Agent|Cookie|Content-Type|body"; an
            // absent header becomes the text null, and the body is decoded as GBK.
            seen.add(x.getRequestMethod() + "|" + h.getFirst("User-Agent") + "|" + h.getFirst("Cookie") + "|"
                    + h.getFirst("Content-Type") + "|" + new String(x.getRequestBody().readAllBytes(), "GBK"));
            // sid carries the number of requests seen so far, so the first response sets sid=1 and
            // the second sid=2, which shows whether the client updated its cookie.
            x.getResponseHeaders().add("Set-Cookie", "sid=" + seen.size() + "; Path=/");
            // A value that itself contains '=' checks that the client splits the cookie only at
            // the first '='.
            x.getResponseHeaders().add("Set-Cookie", "t=a=b; HttpOnly");
            // The body is GBK-encoded, so a client decoding it with another charset would not read
            // back 你好.
            byte[] out = "你好".getBytes("GBK");
            x.sendResponseHeaders(x.getRequestURI().getPath().equals("/err") ? 500 : 200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() { if (server != null) server.stop(0); }

    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> c, Map<String, Object> log, Map<String, Object> ret) {
        return (T) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c}, (p, m, a) -> {
            log.put(m.getName() + (a != null && a.length > 1 ? a[0] : ""), a == null ? null : a[a.length - 1]);
            return ret.get(m.getName());
        });
    }

    /**
     * A request whose only non-null answer is getInputStream, which streams body byte by byte and
     * is finished once no bytes remain.
     */
    static HttpServletRequest request(byte[] body, Map<String, Object> log) {
        var in = new ByteArrayInputStream(body);
        return fake(HttpServletRequest.class, log, Map.of("getInputStream", new ServletInputStream() {
            public int read() { return in.read(); }
            public boolean isFinished() { return in.available() == 0; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener l) {}
        }));
    }

    @Test
    public void httpProxyGetPostCookiesAndErrors() throws Exception {
        String base = start();
        HttpProxy p = new HttpProxy();
        p.context.encode = "GBK";
        p.context.userAgent = "UA1";
        assertEquals("你好", p.requestString(base + "/a"));
        // The first GET has no cookie yet, no content type and an empty body.
        assertEquals("GET|UA1|null|null|", seen.get(0));
        assertEquals(Map.of("sid", "1", "t", "a=b"), p.context.getCookieCache());
        assertEquals("你好", p.requestString(base + "/b", "k=值"));
        String[] post = seen.get(1).split("\\|");
        assertEquals("POST", post[0]);
        // Both cookies are sent; their order is not fixed, so they are compared as sets.
        assertEquals(Set.of("sid=1", "t=a=b"), Set.of(post[2].split("; ")));
        assertEquals("application/x-www-form-urlencoded; charset=GBK", post[3]);
        assertEquals("k=值", post[4]);
        // After the second response, the cookie's new value is also readable as a context
        // attribute.
        assertEquals("2", p.context.getAttribute("sid"));
        assertThrows(HttpException.class, () -> p.requestString(base + "/err"));
        server.stop(0);
        // With the server stopped, a failed connection also raises HttpException, not just a 500
        // status.
        assertThrows(HttpException.class, () -> p.requestString(base + "/a"));
    }

    @Test
    public void httpProxySendsNoCookieWhenDisabled() throws Exception {
        String base = start();
        HttpProxy p = new HttpProxy();
        p.context.useCookie = false;
        p.context.setCookieData("a=1");
        p.requestString(base + "/a");
        p.requestString(base + "/a");
        // The second request would carry the sid cookie from the first response, so its absence
        // shows that useCookie false suppresses cookies entirely.
        assertEquals("null", seen.get(1).split("\\|")[2]);
    }

    @Test
    public void httpReaderAndWriter() throws Exception {
        var log = new HashMap<String, Object>();
        HttpReader r = new HttpReader();
        r.encode = "GBK";
        assertEquals("数据", r.readString(request("数据".getBytes("GBK"), log)));
        // readString sets the request's character encoding to its own encode value before reading.
        assertEquals("GBK", log.get("setCharacterEncoding"));
        r.encode = "no-such-charset";
        assertThrows(HttpException.class, () -> r.readString(request(new byte[1], log)));
        HttpWriter w = new HttpWriter();
        String[][] kinds = {{"Script", "application/javascript"}, {"Json", "application/json"},
            {"Plain", "text/plain"}, {"Html", "text/html"}, {"Xml", "text/xml"}, {"Css", "text/css"}};
        // Each write method is found by reflection as "write" plus the kind. The non-ASCII é
        // checks that the text passes through unchanged, and the Json case uses GBK to show the
        // charset comes from encode. log is reused, so each pass overwrites the entries the
        // previous one wrote.
        for (String[] k : kinds) {
            var out = new StringWriter();
            w.encode = k[0].equals("Json") ? "GBK" : "utf-8";
            var res = fake(HttpServletResponse.class, log, Map.of("getWriter", new PrintWriter(out)));
            HttpWriter.class.getMethod("write" + k[0], HttpServletResponse.class, String.class).invoke(w, res, "é" + k[0]);
            assertEquals("é" + k[0], out.toString());
            assertEquals(k[1] + "; charset=" + w.encode, log.get("setContentType"));
            assertEquals(w.encode, log.get("setCharacterEncoding"));
        }
    }

    @Test
    public void jsonParser() throws Exception {
        P p = JsonParser.jsonToPojo("{\"name\":\"a\",\"age\":3,\"extra\":1}", P.class);
        // The unknown field extra is ignored on reading, and output holds only name and age, in
        // that order.
        assertEquals("{\"name\":\"a\",\"age\":3}", JsonParser.objToJson(p));
        String pretty = JsonParser.objToJson(p, true);
        assertTrue(pretty.contains("\n") && JsonParser.jsonToPojo(pretty, P.class).age == 3);
        // A single JSON object given to jsonToHolder becomes a one-element list.
        assertEquals("a", JsonParser.jsonToHolder("{\"name\":\"a\"}", H.class).data.get(0).name);
        // Each string fills the matching list field: the object at index 0 gives data1 one
        // element, and the array at index 1 gives data2 two.
        G g = JsonParser.jsonGroupToHolder(new String[] {"{\"age\":1}", "[{\"age\":2},{\"age\":3}]"}, G.class);
        assertEquals(1, g.data1.get(0).age);
        assertEquals(3, g.data2.get(1).age);
        assertThrows(JsonException.class, () -> JsonParser.jsonToPojo("{bad", P.class));
        assertThrows(JsonException.class, () -> JsonParser.jsonToHolder("{bad", H.class));
        // A plain Object, which has no fields to write, makes objToJson raise JsonException.
        assertThrows(JsonException.class, () -> JsonParser.objToJson(new Object()));
    }

    @Test
    public void jsonHolderArrayVsObjectRule() throws Exception {
        assertEquals(2, JsonParser.jsonToHolder("[{\"age\":1},{\"age\":2}]", H.class).data.size());
        assertEquals(0, JsonParser.jsonToHolder("[]", H.class).data.size());
        // A '[' inside a value does not make the input count as an array.
        assertEquals("[x]", JsonParser.jsonToHolder("{\"name\":\"[x]\"}", H.class).data.get(0).name);
        // The test expects a leading space before '[' to fail, so the array case depends on '['
        // being the first character.
        assertThrows(JsonException.class, () -> JsonParser.jsonToHolder(" [{\"age\":1}]", H.class));
    }

    @Test
    public void xmlRoundTrip() {
        // The alias is registered statically, so it also holds for later XmlParser calls in the
        // same JVM.
        XmlParser.alias("pt", P.class);
        P p = new P();
        p.name = "a<b";
        p.age = 7;
        String xml = XmlParser.objToXml(p);
        assertTrue(xml, xml.startsWith("<pt>") && xml.contains("<age>7</age>"));
        P back = XmlParser.xmlToPojo(xml, P.class);
        // The '<' in the name is escaped in the XML and restored on reading.
        assertEquals("a<b" + 7, back.name + back.age);
    }

    @Test
    public void xmlOnlyReadsPermittedTypes() {
        Q q = new Q();
        q.v = "x";
        // The same XML read as H is refused with XStream's ForbiddenClassException, while reading
        // it as Q on the next line works.
        assertThrows(ForbiddenClassException.class, () -> XmlParser.xmlToPojo(XmlParser.objToXml(q), H.class));
        assertEquals("x", XmlParser.xmlToPojo(XmlParser.objToXml(q), Q.class).v);
    }

    @Test
    public void checkCodeNumUtilKeyGen() throws Exception {
        // Headless mode lets the code image be drawn without a display.
        System.setProperty("java.awt.headless", "true");
        var log = new HashMap<String, Object>();
        var img = new ByteArrayOutputStream();
        // The session fake records setAttribute("rand", code) under the key setAttributerand.
        var req = fake(HttpServletRequest.class, log, Map.of("getSession", fake(HttpSession.class, log, Map.of())));
        var res = fake(HttpServletResponse.class, log, Map.of("getOutputStream", new ServletOutputStream() {
            public void write(int b) { img.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) {}
        }));
        CheckCode_NUM c = new CheckCode_NUM();
        c.setCodeSize(4);
        c.service(req, res);
        byte[] b = img.toByteArray();
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertTrue(b[0] == (byte) 0xFF && b[1] == (byte) 0xD8);
        assertEquals("image/jpeg", log.get("setContentType"));
        assertEquals("No-cache", log.get("setHeaderPragma"));
        assertEquals("no-cache", log.get("setHeaderCache-Control"));
        assertEquals(0L, log.get("setDateHeaderExpires"));
        // The code stored in the session has four digits, as set by setCodeSize(4).
        assertTrue(((String) log.get("setAttributerand")).matches("\\d{4}"));
        int[] a = NumUtil.getIntRandArray(10, 10);
        Arrays.sort(a);
        // Once sorted, ten values drawn from 10 equal 0 to 9, so the array is a permutation with
        // no duplicates.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, a);
        String k = KeyGen.genUUID32();
        // 32 lowercase hex characters, a UUID without dashes; the next call must give a different
        // key.
        assertTrue(k.matches("[0-9a-f]{32}"));
        assertNotEquals(k, KeyGen.genUUID32());
    }
}
