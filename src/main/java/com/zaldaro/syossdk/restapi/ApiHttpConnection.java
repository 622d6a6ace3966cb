/*
 * Sends one HTTP request through HttpURLConnection and turns the response into an HttpResult that
 * holds the raw text, a JSONObject view and the response headers. The static run method picks GET,
 * POST, PATCH or DELETE from the ApiMethod's HTTP verb and records timing on that method. Each of
 * those four builds an anonymous subclass whose writeData sets the verb, headers and body, and
 * then calls execute. execute opens the connection and calls writeData. It reads the body or the
 * error stream, maps failures to exceptions through an optional ExceptionParser, and parses the
 * body as XML, as a JSON array wrapped under "data", or as a JSON object.
 */
package com.zaldaro.syossdk.restapi;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The constructor is private, so instances exist only as the anonymous subclasses made in the
 * static factory methods, and each one serves a single request.
 */
public abstract class ApiHttpConnection {
    private static final String TAG = "ApiHttpConnection";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Connect timeout in milliseconds (10 s). execute reads it on every call, so a change applies
     * to all later requests.
     */
    public static int NETWORK_CONNECT_TIMEOUT = 10 * 1000;
    /**
     * Read timeout in milliseconds (150 s), shared the same way by all requests.
     */
    public static int NETWORK_READ_TIMEOUT = 150 * 1000;
    /**
     * When null, postMultipart uses the current time in milliseconds instead. Either way the value
     * is wrapped in "===" on both sides.
     */
    public static String MULTIPART_BOUNDARY;
    private String url;
    private static Pattern cachePattern = Pattern.compile("max-age=(\\d{1,10})");

    /**
     * Maps a status code and a response body to an exception, and returns null when the body is
     * not an error. execute calls it for error responses and for successful ones, and throws any
     * non-null result.
     */
    public interface ExceptionParser {
        Exception parse(int statusCode, String result) throws Exception;
    }

    private ApiHttpConnection(String url) { this.url = url; }

    /**
     * With returnCookies true the JSON parse is skipped, so the result carries only the text and
     * the headers. Failures are collected in ex and thrown only after the connection is closed and
     * the timing is taken.
     */
    HttpResult execute(ExceptionParser exceptionParser, boolean returnCookies) throws Exception {
        HttpURLConnection con = null; InputStream read; String result = null; Exception ex = null;
        int responseCode = 0; JSONObject json = null; long netWriteFinish = 0,netExecFinish = 0; long time = 0;
        HashMap<String,List<String>> cookies = new HashMap<String, List<String>>();
        try {
            URL url = new URL(this.url);
            // The clock starts before the connection opens, so the write and total times include
            // connection setup as well as the body upload.
            time = System.currentTimeMillis();
            con = (HttpURLConnection) url.openConnection();

            con.setDoInput(true);
            con.setReadTimeout(NETWORK_READ_TIMEOUT);
            con.setConnectTimeout(NETWORK_CONNECT_TIMEOUT);
            // User info in the URL, as in user:pass@host, is sent as HTTP Basic credentials.
            // NO_WRAP keeps the encoded value on one header line.
            if(url.getUserInfo() != null) con.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(url.getUserInfo().getBytes(), Base64.NO_WRAP));
            // This must run before getInputStream, because reading the response commits the
            // request with whatever method, headers and body are set by then.
            writeData(con);
            netWriteFinish = System.currentTimeMillis();

            try {
                // HttpURLConnection throws here for status codes of 400 and above, which sends
                // control to the catch below, where the error stream is read.
                read = con.getInputStream();
                result = readResponse(read);
                con.getHeaderField("Cache-Control");
                // All response headers are copied into a new map. This map becomes the headers
                // part of the returned HttpResult.
                cookies = new HashMap<String, List<String>>(con.getHeaderFields());
                if(returnCookies) cookies.get("Set-Cookie");
                responseCode = con.getResponseCode();

            } catch(Exception e) {
                // Reads the status even though getInputStream failed. If this call also throws,
                // the outer catch handles it and responseCode stays 0.
                responseCode = con.getResponseCode();
                if(responseCode != HttpURLConnection.HTTP_OK) {
                    try {
                        read = con.getErrorStream();
                        result = readResponse(read);

                        // A readable error body goes to the parser if one is given, or becomes the
                        // message of a plain Exception. A parser that returns null leaves ex null
                        // for the next line.
                        ex = (result != null) ? (exceptionParser != null ? exceptionParser.parse(responseCode,result) : new Exception(result)) : null;
                        // Example: a 500 response with a body that the parser does not treat as an
                        // error ends up as NoConnectionException.
                        if (ex == null) ex = new NoConnectionException();
                    } catch (Exception e2) {
                        // error body could not be read or parsed, fall back to the raw text
                        if (result != null && !result.isEmpty()) {
                            ex = new Exception(result);
                        }
                        else {
                            ex = new NoConnectionException();
                        }
                    }
                } else {
                    // status is OK but the response could not be read
                    ex = e;
                }
            }
        } catch (SocketTimeoutException | SocketException | UnknownHostException e) {
            // Timeouts, socket failures and unresolvable hosts raised while opening, writing or
            // reading the status all become NoConnectionException.
            ex = new NoConnectionException();
        } catch (Exception e) {
            if (e.getCause() != null && e.getCause().toString().equals("com.google.j2objc.net.NSErrorException: The Internet connection appears to be offline.")) throw new NoConnectionException(); // this indicates the connection was lost
            ex = e;
        } finally {
            // Runs on every path, so the connection is released before any parsing starts.
            if(con != null) con.disconnect();
        }
        netExecFinish = System.currentTimeMillis();

        try {
            // A body that is the literal text null counts as no body, so it is neither parsed nor
            // treated as content.
            if(result != null && result.equals("null")) result = null;

            // Successful responses also pass through the parser, so an API that reports errors
            // inside a 200 body still produces an exception.
            if(exceptionParser != null && ex == null && result != null) {
                ex = exceptionParser.parse(responseCode,result);
                // The catch just below stores the thrown exception again, so the JSON parse is
                // skipped and the exception leaves at the end of the method.
                if(ex != null) throw ex;
            }

            // JSON is built only when there is no error, the call is not a cookie call, the status
            // is not 204 No Content, and the body is non-empty.
            if(ex == null && !returnCookies && responseCode != 204 && result != null && !result.isEmpty()) {
                String trimmed = result.trim();
                // The parse is chosen by content type and first character. A text/xml type goes to
                // the XML reader. A body starting with [ becomes {"data":[...]}, so "[1,2]" gives
                // {"data":[1,2]}. Anything else must be a JSON object, or the JSONException lands
                // in ex.
                json = (con.getContentType() != null && !con.getContentType().isEmpty() && con.getContentType().contains("text/xml")) ? readXmlResponse(trimmed) : (trimmed.startsWith("[") ? new JSONObject().put("data", new JSONArray(trimmed)) : new JSONObject(trimmed));
            }
        } catch (Exception e) {
            ex = e;
        }

        if(ex != null) throw ex;

        // The write time runs from just before opening to the end of writeData. The total network
        // time runs to just after disconnect.
        return new HttpResult(json,result,false,cookies).setWriteTime(netWriteFinish - time).setTotalNetworkTime(netExecFinish - time);
    }

    /**
     * Reads the stream to its end, one byte at a time through a buffer. It decodes everything as
     * UTF-8 only at the end, so multi-byte characters are never split.
     */
    private String readResponse(InputStream read) throws Exception {
        BufferedInputStream inputStream = new BufferedInputStream(read);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for(int i = inputStream.read(); i != -1; i = inputStream.read()) baos.write((byte) i);
        return baos.toString("UTF-8");
    }

    /**
     * Any parse failure is passed on to the caller as an exception. A parser that rejects these
     * features is used as it is.
     */
    private JSONObject readXmlResponse(String response) throws Exception {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) { }
            DocumentBuilder dBuilder = factory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(response)));
            // normalize merges adjacent text nodes, so each element's text reaches
            // parseXmlResponse as a single child.
            doc.getDocumentElement().normalize();

            // The result is keyed by the document element's name. A document element with no
            // children leaves no "root" key and gives null.
            return parseXmlResponse(doc.getChildNodes(),"root").optJSONObject("root");
        } catch (Exception e) {
            // Logs the trace and rethrows it unchanged, and execute then stores it as the
            // request's failure.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Turns a DOM node list into a JSONObject whose single key, mainNode, holds either a leaf's
     * text or an object that maps child names to values. Elements that repeat under one parent are
     * gathered into a JSONArray in document order, and attributes are not read. Example:
     * <a><b>1</b><b>2</b><c>x</c></a> gives {"a":{"b":["1","2"],"c":"x"}}.
     */
    private JSONObject parseXmlResponse(NodeList nodeList, String mainNode) throws JSONException {
        JSONObject data = new JSONObject();
        ArrayList<String> nodeNameList = new ArrayList<String>();
        HashMap<String,Object> nodeValueMap = new HashMap<String,Object>();

        Node nNode;
        for (int temp = 0; temp < nodeList.getLength(); temp++) {
            nNode = nodeList.item(temp);
            if(nNode.hasChildNodes()) {
                JSONObject nodeValue = parseXmlResponse(nNode.getChildNodes(),nNode.getNodeName());
                // Each recursive call returns an object keyed by the child's own name, so this
                // line pulls out the child's value.
                Object value = nodeValue.get(nNode.getNodeName());
                if(nodeNameList.contains(nNode.getNodeName())) {
                    // A second occurrence of a name turns the stored value into an array, and
                    // later occurrences are appended to that array.
                    if(nodeValueMap.get(nNode.getNodeName()) instanceof JSONArray) {
                        JSONArray array = (JSONArray) nodeValueMap.get(nNode.getNodeName());
                        array.put(value);
                    } else {
                        JSONArray array = new JSONArray();
                        array.put(nodeValueMap.get(nNode.getNodeName()));
                        array.put(value);
                        nodeValueMap.put(nNode.getNodeName(), array);
                    }
                } else {
                    nodeValueMap.put(nNode.getNodeName(), value);
                    nodeNameList.add(nNode.getNodeName());
                }

            } else if(nNode.getTextContent() != null && mainNode != null) {
                // A node without children, such as a text node, stores its text under the parent's
                // name. The put after the loop replaces this when the parent also has element
                // children, which drops whitespace text between elements.
                data.put(mainNode, nNode.getTextContent());
            }
        }
        if(nodeValueMap.size() > 0) {
            data.put(mainNode, new JSONObject(nodeValueMap));
        }

        return data;
    }

    /**
     * Joins each header's values with "; " into one request property. Example: Cookie -> [a=1,
     * b=2] is sent as "a=1; b=2". Headers whose value list is null or empty are skipped.
     * setRequestProperty replaces an earlier value under the same key, such as the Accept header
     * set by the callers.
     */
    private static void setHeaders(HttpURLConnection con, HashMap<String,List<String>> properties) {
        if(properties != null) {
            for (Map.Entry<String, List<String>> entry : properties.entrySet()) {
                if (entry.getValue() != null && entry.getValue().size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (String value : entry.getValue()) {
                        builder.append(value);
                        builder.append("; ");
                    }
                    // Removes the trailing "; " added after the last value.
                    builder.setLength(builder.length() - 2);
                    con.setRequestProperty(entry.getKey(), builder.toString());

                }
            }
        }
    }

    /**
     * Dispatches on the method's HTTP verb. Any other verb leaves res null, so nothing is sent and
     * null is returned. The finally block records timing and logs on the method whether the
     * request succeeded or threw.
     */
    public static HttpResult run(String url, ApiMethod method, ExceptionParser exceptionParser) throws Exception {
        HttpResult res = null;
        long time = System.currentTimeMillis();
        try {
            method.logNetBegin();
            switch (method.getHttpMethod()) {
                case GET: res = GET(url,method,exceptionParser); break;
                case POST: res = POST(url,method,exceptionParser); break;
                case PATCH: res = PATCH(url,method,exceptionParser); break;
                case DELETE: res = DELETE(url,method,exceptionParser); break;
                default: break;
            }
        } finally {
            // Used only when there is no result, so on failure the network time is measured here
            // instead of inside execute.
            long resTime = System.currentTimeMillis() - time;
            method.setFromCache(res != null && res.isFromCache());
            if (res != null) {
                method.setNetworkWriteTime(res.getWriteTime());
                method.setNetExecTime(res.getTotalNetworkTime());
            } else method.setNetExecTime(resTime);
            method.logNetDone();
        }
        return res;
    }

    /**
     * Sets POST and a JSON Accept header, then applies the method's own headers, which can
     * override Accept. The body writers set Content-Type after the custom headers, so their value
     * wins. A content type other than the four handled sends no body.
     */
    public static HttpResult POST(String url, final ApiMethod method, ExceptionParser exceptionParser) throws Exception {
        ApiHttpConnection connection;
        connection = new ApiHttpConnection(url) {

            @Override
            void writeData(HttpURLConnection con) throws Exception {
                con.setDoOutput(true);

                con.setRequestMethod("POST");

                con.setRequestProperty("Accept", "application/json");
                ApiHttpConnection.setHeaders(con,method.getHeaders());
                if(method.getContentType() == HTTPContentType.json) postJson(con,method.getBody());
                else if(method.getContentType() == HTTPContentType.multipart) postMultipart(con,method);
                else if(method.getContentType() == HTTPContentType.form) postForm(con,method.getBody());
                else if(method.getContentType() == HTTPContentType.xml) postXml(con,method.getBody());
            }
        };
        return connection.execute(exceptionParser,false);
    }

    /**
     * Sends no body. The method's headers are applied after the JSON Accept header and can replace
     * it.
     */
    public static HttpResult GET(String url, final ApiMethod method, ExceptionParser exceptionParser) throws Exception {
        ApiHttpConnection connection;
        connection = new ApiHttpConnection(url) {
            @Override
            void writeData(HttpURLConnection con) throws Exception {
                con.setDoOutput(false);
                con.setRequestMethod("GET");
                con.setRequestProperty("Accept", "application/json");
                ApiHttpConnection.setHeaders(con,method.getHeaders());
            }
        };
        return connection.execute(exceptionParser,false);
    }
    /**
     * Takes raw headers and adds no Accept header of its own. It runs execute with returnCookies
     * set, so the result carries the text and headers but no parsed JSON.
     */
    public static HttpResult GET(String url, final HashMap<String,List<String>> headers, ExceptionParser exceptionParser) throws Exception {
        ApiHttpConnection connection;
        connection = new ApiHttpConnection(url) {
            @Override
            void writeData(HttpURLConnection con) throws Exception {
                con.setDoOutput(false);
                con.setRequestMethod("GET");
                ApiHttpConnection.setHeaders(con,headers);
            }
        };
        return connection.execute(exceptionParser,true);
    }

    public static HttpResult PATCH(final String url, final ApiMethod method, ExceptionParser exceptionParser) throws Exception {
        ApiHttpConnection connection;
        connection = new ApiHttpConnection(url) {
            @Override
            void writeData(HttpURLConnection con) throws Exception {
                byte[] postData = new byte[0];
                // The body is encoded before any stream is opened, because fixed-length mode below
                // needs its exact byte count.
                if(method.getBody() != null) postData = method.getBody().toString().getBytes(UTF_8);
                con.setDoOutput(true);
                try {
                    con.setRequestMethod("PATCH");
                }catch(ProtocolException ex){
                    // If PATCH is not supported use workaround via method override
                    con.setRequestProperty("x-dw-http-method-override", "PATCH");
                }

                // A null body is sent with Content-Length 0. The bytes written must match this
                // count exactly.
                con.setFixedLengthStreamingMode(postData.length);
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                con.setRequestProperty("Accept", "application/json");
                ApiHttpConnection.setHeaders(con,method.getHeaders());

                DataOutputStream output = new DataOutputStream(con.getOutputStream());
                output.write(postData);
                output.flush();
                output.close();
            }
        };
        return connection.execute(exceptionParser,false);
    }

    /**
     * Sends no body, although a JSON Content-Type is still declared.
     */
    public static HttpResult DELETE(String url, final ApiMethod method, ExceptionParser exceptionParser) throws Exception {
        ApiHttpConnection connection;
        connection = new ApiHttpConnection(url) {
            @Override
            void writeData(HttpURLConnection con) throws Exception {
                con.setDoOutput(false);
                con.setRequestMethod("DELETE");
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                con.setRequestProperty("Accept", "application/json");
                ApiHttpConnection.setHeaders(con,method.getHeaders());
            }
        };
        return connection.execute(exceptionParser,false);
    }

    /**
     * A null body is sent as zero bytes. Otherwise the body's toString, such as a JSONObject's
     * compact text, is the payload.
     */
    private static void postJson(HttpURLConnection con, Object body) throws Exception {
        con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        byte[] postData = new byte[0];
        if(body != null) postData= body.toString().getBytes(UTF_8);
        // Fixed-length streaming sends Content-Length up front, so the request body is not
        // buffered in memory first.
        con.setFixedLengthStreamingMode(postData.length);
        DataOutputStream output = new DataOutputStream(con.getOutputStream());
        output.write(postData);
        output.flush();
        output.close();
    }

    /**
     * Writes key=value pairs from a JSONObject body. Values are URL-encoded as UTF-8 and keys are
     * written as they are, so {"q":"a b"} gives q=a+b. A body that is not a JSONObject sends an
     * empty form.
     */
    private static void postForm(HttpURLConnection con, Object body) throws Exception {
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(con.getOutputStream(), UTF_8), true);
        if(body != null && body instanceof JSONObject) {
            JSONObject json = (JSONObject) body;
            Iterator<String> iterator = json.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();
                if(json.optString(key) != null) {
                    writer.append(key + "=" + URLEncoder.encode(json.optString(key),"UTF-8"));
                    // The separator is written only when more keys follow, so no trailing & is
                    // sent.
                    if(iterator.hasNext()) writer.append("&");
                }
            }
        }
        writer.flush();
        writer.close();
    }

    /**
     * Writes the String fields of a JSONObject body as text parts, then each attachment as a
     * binary part, and ends with the closing boundary. Text goes through the writer while file
     * bytes go straight to the same output stream, so the writer is flushed before each raw write
     * to keep the order.
     */
    private static void postMultipart(HttpURLConnection con, ApiMethod method) throws Exception {
        // Example: a MULTIPART_BOUNDARY of abc gives the boundary ===abc===.
        String multipartBoundary = "===" + (MULTIPART_BOUNDARY != null ? MULTIPART_BOUNDARY : System.currentTimeMillis()) + "===";
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + multipartBoundary);

        OutputStream output = con.getOutputStream();
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, UTF_8), true);

        if(method.getBody() != null && method.getBody() instanceof JSONObject) {
            JSONObject json = (JSONObject) method.getBody();
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = json.get(key);
                // Only String values become parts. Numbers, booleans and nested objects are
                // skipped.
                if(value instanceof String) {
                    writer.append("--" + multipartBoundary).append("\r\n");
                    writer.append("Content-Disposition: form-data; name=\"" + key + "\"").append("\r\n");
                    writer.append("Content-Type: text/plain; charset=UTF-8").append("\r\n");
                    writer.append("\r\n");
                    writer.append((String) value).append("\r\n");
                    writer.flush();
                }
            }
        }

        if(method.getAttachmentsNames().length > 0) {
            for(String name : method.getAttachmentsNames()) {
                FileContent file = method.getAttachment(name);
                writer.append("--" + multipartBoundary).append("\r\n");
                writer.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"").append("\r\n");
                // The MIME type is guessed from the file name's extension, with
                // application/octet-stream when no type is found.
                String fileContentType = URLConnection.guessContentTypeFromName(file.getName());
                writer.append("Content-Type: " + (fileContentType != null ? fileContentType : "application/octet-stream")).append("\r\n");
                writer.append("Content-Transfer-Encoding: binary").append("\r\n");
                writer.append("\r\n");
                writer.flush();

                output.write(file.getData(), 0, file.getData().length);
                output.flush();

                // The CRLF after the file bytes ends the part before the next boundary line.
                writer.append("\r\n").flush();
            }
        }

        writer.flush();
        // The closing delimiter is the boundary followed by --, and closing the writer then closes
        // the request stream.
        writer.append("--" + multipartBoundary + "--").append("\r\n");
        writer.close();
    }

    /**
     * Sends the body's toString as UTF-8 bytes with a text/xml content type.
     */
    private static void postXml(HttpURLConnection con, Object body) throws Exception {
        con.setRequestProperty("Content-Type", "text/xml");
        OutputStream output = con.getOutputStream();
        output.write(body.toString().getBytes(UTF_8));
        output.flush();
        output.close();
    }

    /**
     * execute calls this after the timeouts and Basic auth are set and before the response is
     * read. It must set the request method and write any body.
     */
    abstract void writeData(HttpURLConnection con) throws Exception;
}
