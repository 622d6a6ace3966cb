/*
 * Sends one HTTP request per call through HttpURLConnection and turns the reply into an
 * HttpResult. The static GET, POST, PATCH and DELETE methods, and run, which picks one by the
 * ApiMethod's HTTP method, each build an anonymous subclass whose writeData sets the method,
 * headers and body, then call execute. execute opens the connection, applies timeouts and Basic
 * credentials taken from the URL, lets writeData prepare the request, and reads the body or the
 * error body. It maps network failures to NoConnectionException and parses the text as XML or JSON
 * into a JSONObject. Timeouts and the multipart boundary are shared static fields read on every
 * call.
 */
package com.sellavia.beacon.restapi;

import android.util.Base64;

import com.zaldaro.syossdk.restapi.FileContent;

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

public abstract class ApiHttpConnection {


    /**
     * Connect timeout in milliseconds, applied to every new connection; being public and static, a
     * change affects all later requests in the process.
     */
    public static int NETWORK_CONNECT_TIMEOUT = 10000;
    /**
     * Read timeout in milliseconds, also shared; a read that stalls this long raises
     * SocketTimeoutException, which execute reports as NoConnectionException.
     */
    public static int NETWORK_READ_TIMEOUT = 30000;
    /**
     * When set, postMultipart uses it as the middle of the boundary instead of the current time in
     * milliseconds.
     */
    public static String MULTIPART_BOUNDARY = null;
    private static final String TAG = "ApiHttpConnection";
    private String url;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static Pattern cachePattern = Pattern.compile("max-age=(\\d{1,10})");


    /**
     * Turns a response body and its HTTP status code into an exception, or returns null when the
     * response does not describe an error.
     */
    public interface ExceptionParser {
        /**
         * execute calls this for error bodies and for successful bodies; a non-null return is
         * thrown to the caller. If it throws while handling an error body, that exception is
         * replaced by one built from the body text or by NoConnectionException.
         */
        Exception parse(int errorCode, String responseBody) throws Exception;
    }

    /**
     * Private, so the only instances are the anonymous subclasses created by the static request
     * methods below.
     */
    private ApiHttpConnection(String url) {
        this.url = url;
    }

    /**
     * Called once by execute after timeouts and any Basic auth header are set, and before the
     * response is read; implementations must set every request property before opening the output
     * stream.
     */
    abstract void writeData(HttpURLConnection connection) throws Exception;

    /**
     * Returns the parsed result or throws. With readCookies true, body parsing is skipped, so the
     * result object stays null and callers get only the raw text and headers.
     */
    HttpResult execute(ExceptionParser parser, boolean readCookies) throws Exception {

        String response = null;
        int responseHttpCode = 0;
        HashMap<String, List<String>> retHeader = new HashMap<>();

        HttpURLConnection connection = null;
        long timeNetExecStart = 0;
        long timeNetWriteFinish;
        long timeNetExecFinish = 0;

        Exception exception = null;

        JSONObject result = null;
        // Handle ouput
        try {

            URL connectionURL = new URL(url);
            timeNetExecStart = System.currentTimeMillis();
            connection = (HttpURLConnection) connectionURL.openConnection();
            connection.setDoInput(true);
            connection.setReadTimeout(NETWORK_READ_TIMEOUT);
            connection.setConnectTimeout(NETWORK_CONNECT_TIMEOUT);

            //data
            if (connectionURL.getUserInfo() != null) {
                // NO_WRAP keeps the header on one line; user info "u:p" gives "Basic dTpw".
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(connectionURL.getUserInfo().getBytes(), Base64.NO_WRAP));
            }
            writeData(connection);
            // Write time counts from just before the connection is opened, so it includes setup as
            // well as sending the body.
            timeNetWriteFinish = System.currentTimeMillis();

            //handle response
            try {
                // HttpURLConnection throws from getInputStream for error statuses such as 404 or
                // 500, which sends control to the generic catch below with the status recorded.
                response = this.readResponse(connection.getInputStream());
                String cacheControl = connection.getHeaderField("Cache-Control");
                // The header map, including any Set-Cookie entries whether or not readCookies is
                // set, is copied into a HashMap handed to HttpResult.
                retHeader = new HashMap<>(connection.getHeaderFields());
                List<String> sessionIds = null;
                if (readCookies) {
                    sessionIds = retHeader.get("Set-Cookie");

                }
                responseHttpCode = connection.getResponseCode();
            } catch (SocketTimeoutException | SocketException | UnknownHostException ste) {
                // Network-level failures while reading become NoConnectionException, so callers
                // see one type for lost connectivity.
                throw new NoConnectionException();
            } catch (Exception e) {
                exception = e;
                responseHttpCode = connection.getResponseCode();
            }

            // errors
            if (exception != null && responseHttpCode != HttpURLConnection.HTTP_OK) {
                try {
                    response = this.readResponse(connection.getErrorStream());
                    if (response != null) {
                        // Without a parser the error body text becomes the exception message; a
                        // parser returning null falls through to NoConnectionException below.
                        exception = parser != null ? parser.parse(responseHttpCode, response) : new Exception(response);
                    }
                    if (exception == null) {
                        exception = new NoConnectionException();
                    }
                } catch (Exception e2) {
                    // If reading the error stream or the parser fails, the body text already held,
                    // if any, becomes the message; otherwise NoConnectionException.
                    if (response != null && !response.isEmpty()) {
                        exception = new Exception(response);
                    } else {
                        exception = new NoConnectionException();
                    }
                }
            }

        } catch (SocketTimeoutException | SocketException | UnknownHostException ste) {
            // Catches the same network failures when raised by writeData, for example an unknown
            // host when the output stream is first opened.
            throw new NoConnectionException();
        } finally {
            if (connection != null) {
                // Runs on every path, including thrown exceptions, so the connection is released
                // before any parsing.
                connection.disconnect();
            }
        }
        timeNetExecFinish = System.currentTimeMillis();

        // Parse result
        try {
            // A successful body still goes through the parser, which may report an error carried
            // in the body; that exception is caught below and rethrown.
            if (parser != null && exception == null && response != null) {
                exception = parser.parse(responseHttpCode, response);
                if (exception != null) {
                    throw exception;
                }
            }

            // Parsing is skipped for cookie-reading calls, 204 No Content and empty bodies,
            // leaving the result object null while the raw text is still returned.
            if (exception == null && !readCookies && responseHttpCode != HttpURLConnection.HTTP_NO_CONTENT
                    && response != null && !response.isEmpty()) {
                String trimmedResponse = response.trim();

                // Only a Content-Type containing text/xml selects XML; every other reply is
                // treated as JSON.
                if (connection.getContentType() != null &&
                        !connection.getContentType().isEmpty() &&
                        connection.getContentType().contains("text/xml")) {

                    result = readXmlResponse(trimmedResponse);
                } else {
                    // A top-level JSON array is wrapped so the result is always an object: "[1,2]"
                    // becomes {"data":[1,2]}.
                    if (trimmedResponse.startsWith("[")) {
                        result = new JSONObject().put("data", new JSONArray(trimmedResponse));
                    } else {
                        result = new JSONObject(trimmedResponse);
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON or XML and a parser-reported exception both end here and are thrown
            // below.
            exception = e;
        }

        if (exception != null) {
            throw exception;
        }

        // Both durations count from just before the connection was opened; the total ends after
        // disconnect, before parsing.
        return new HttpResult(result, response, false, retHeader).setWriteTime(timeNetWriteFinish - timeNetExecStart).setTotalNetworkTime(timeNetExecFinish - timeNetExecStart);

    }


    /**
     * Reads to end of stream and decodes all bytes as UTF-8 at once, so multi-byte characters are
     * never split. The stream is left open here; disconnect in execute releases it.
     */
    private String readResponse(InputStream is) throws Exception {
        BufferedInputStream in = new BufferedInputStream(is);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int result = in.read();
        while (result != -1) {
            byte b = (byte) result;
            bos.write(b);
            result = in.read();
        }

        return bos.toString("UTF-8");
    }


    private JSONObject readXmlResponse(String xml) throws Exception {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Turning off external entities stops the parser from fetching files or URLs named
                // inside the document.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // not every parser supports these features
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            // normalize merges adjacent text nodes, so each element's text reaches
            // parseXmlResponse as one node.
            doc.getDocumentElement().normalize();
            // The document's top-level nodes are parsed under the name "root", so the unwrapped
            // value below holds the document element under its own tag.
            JSONObject result = this.parseXmlResponse(doc.getChildNodes(), "root");


            // A document element with no children leaves no "root" key and gives null.
            return result.optJSONObject("root");

        } catch (Exception e) {
            // Any parse failure is passed on to the caller as an exception.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Recursive; each call returns an object whose only key is parentName. Elements become nested
     * objects keyed by tag, repeated tags become arrays in document order, and leaf text becomes a
     * string; attributes are not read. Example: <a><b>1</b><b>2</b></a> gives
     * {"a":{"b":["1","2"]}}.
     */
    private JSONObject parseXmlResponse(NodeList responseList, String parentName) throws JSONException {
        JSONObject result = new JSONObject();
        Map<String, Object> resultMap = new HashMap<String, Object>();
        List<String> keys = new ArrayList<String>();

        for (int i = 0; i < responseList.getLength(); i++) {
            Node childrenNode = responseList.item(i);
            if (childrenNode.hasChildNodes()) {
                // Recursing with the child's own name and reading back that key unwraps the
                // child's value, either its text or its nested object.
                Object object = this.parseXmlResponse(childrenNode.getChildNodes(), childrenNode.getNodeName()).get(childrenNode.getNodeName());


                // keys records tags already seen, so a second occurrence turns the stored value
                // into an array.
                if (keys.contains(childrenNode.getNodeName())) {
                    if (resultMap.get(childrenNode.getNodeName()) instanceof JSONArray) {
                        ((JSONArray) resultMap.get(childrenNode.getNodeName())).put(object);
                    } else {
                        // The first value moves into a new array together with the second; later
                        // repeats append to that array.
                        JSONArray array = new JSONArray();
                        array.put(resultMap.get(childrenNode.getNodeName()));
                        array.put(object);
                        resultMap.put(childrenNode.getNodeName(), array);
                    }
                } else {
                    resultMap.put(childrenNode.getNodeName(), object);
                    keys.add(childrenNode.getNodeName());
                }

            } else if (childrenNode.getTextContent() != null && parentName != null) {
                // Nodes without children, such as text nodes, set the parent's key to their text;
                // a later text node overwrites an earlier one.
                result.put(parentName, childrenNode.getTextContent());
            }
        }
        if (resultMap.size() > 0) {
            // Child elements replace any text stored under the same key, so whitespace between
            // elements is dropped.
            result.put(parentName, new JSONObject(resultMap));
        }

        return result;
    }

    /**
     * Each header name becomes one request property with its values joined by "; ": ["a","b"]
     * becomes "a; b". Null or empty lists are skipped, and since setRequestProperty replaces, a
     * header here overrides one set earlier under the same name.
     */
    private static void setHeaders(HttpURLConnection con, HashMap<String, List<String>> headers) {
        // Add headers if parameter wasn't null
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getValue() != null && entry.getValue().size() > 0) {
                    StringBuilder joinedValues = new StringBuilder();
                    for (String value : entry.getValue()) {
                        joinedValues.append(value).append("; ");
                    }
                    // Removes the trailing "; " left by the loop.
                    joinedValues.setLength(joinedValues.length() - 2);
                    con.setRequestProperty(entry.getKey(), joinedValues.toString());
                }
            }
        }
    }

    // STATIC INVOKE

    public static HttpResult run(String url, ApiMethod apiMethod, ExceptionParser parser) throws Exception {

        // Dispatches on the ApiMethod's HTTP method and records on it the cache flag and timings,
        // calling logNetBegin first and logNetDone on success and failure alike.
        long timeNetExecStart = System.currentTimeMillis();


        HttpResult result = null;
        try {
            apiMethod.logNetBegin();
            switch (apiMethod.getHttpMethod()) {
                case GET:
                    result = GET(url, apiMethod, parser);
                    break;
                case POST:
                    result = POST(url, apiMethod, parser);
                    break;
                case PATCH:
                    result = PATCH(url, apiMethod, parser);
                    break;
                case DELETE:
                    result = DELETE(url, apiMethod, parser);
                    break;
            }
        } catch (Throwable e) {
            // On failure the wall time since run started is recorded, then the original error is
            // rethrown unchanged.
            long timeNetExecFinish = System.currentTimeMillis();

            apiMethod.setFromCache(false);
            apiMethod.setNetExecTime(timeNetExecFinish - timeNetExecStart);
            apiMethod.logNetDone();

            throw e;
        }

        long timeNetExecFinish = System.currentTimeMillis();

        // The flag comes from the result; execute builds its HttpResult with false for it.
        apiMethod.setFromCache((result != null && result.isFromCache()));
        if (result != null) {
            // Timings measured inside execute are preferred; they start when the connection is
            // opened rather than when run began.
            apiMethod.setNetworkWriteTime(result.getWriteTime());
            apiMethod.setNetExecTime(result.getTotalNetworkTime());
        } else {
            // A null result, for instance from an HTTP method with no case in the switch, falls
            // back to wall time.
            apiMethod.setNetExecTime(timeNetExecFinish - timeNetExecStart);
        }

        apiMethod.logNetDone();

        return result;
    }

    /**
     * Accept defaults to JSON, then custom headers are applied, then a body is written according
     * to the ApiMethod's content type; with no matching type no body is written.
     */
    public static HttpResult POST(String url, final ApiMethod method, ExceptionParser parser) throws Exception {


        return (new ApiHttpConnection(url) {
            @Override
            public void writeData(HttpURLConnection connection) throws Exception {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                connection.setRequestProperty("Accept", "application/json");
                // Custom headers come after Accept so they can replace it, but before the body
                // writers, whose Content-Type is set later and wins over a custom one.
                setHeaders(connection, method.getHeaders());

                if (method.getContentType() == HTTPContentType.json) {
                    postJson(connection, method.getBody());
                } else if (method.getContentType() == HTTPContentType.multipart) {
                    postMultipart(connection, method);
                } else if (method.getContentType() == HTTPContentType.form) {
                    postForm(connection, method.getBody());
                } else if (method.getContentType() == HTTPContentType.xml) {
                    postXml(connection, method.getBody());
                }

            }
        }).execute(parser, false);
    }

    /**
     * Sends no body; Accept defaults to JSON and the ApiMethod's headers may override it.
     */
    public static HttpResult GET(String url, final ApiMethod method, ExceptionParser parser) throws Exception {
        return (new ApiHttpConnection(url) {
            @Override
            public void writeData(HttpURLConnection connection) throws Exception {
                connection.setDoOutput(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept", "application/json");
                setHeaders(connection, method.getHeaders());

            }
        }).execute(parser, false);

    }

    /**
     * Sends only the given headers and calls execute with readCookies true, so the body comes back
     * as text without JSON or XML parsing.
     */
    public static HttpResult GET(String url, final HashMap<String, List<String>> headers, ExceptionParser parser) throws Exception {
        return (new ApiHttpConnection(url) {
            @Override
            public void writeData(HttpURLConnection connection) throws Exception {
                connection.setDoOutput(false);
                connection.setRequestMethod("GET");
                setHeaders(connection, headers);

            }
        }).execute(parser, true);

    }

    public static HttpResult PATCH(String url, final ApiMethod method, ExceptionParser parser) throws Exception {
        return (new ApiHttpConnection(url) {
            @Override
            public void writeData(HttpURLConnection connection) throws Exception {
                // The body's toString is sent as UTF-8 JSON; a null body sends zero bytes.
                byte[] data = new byte[]{};
                if (method.getBody() != null) {
                    data = method.getBody().toString().getBytes(UTF_8);
                }
                connection.setDoOutput(true);
                try {
                    connection.setRequestMethod("PATCH");
                } catch (ProtocolException e) {
                    // If the connection rejects PATCH as a method name, the previous request
                    // method stays and this header carries the intended method.
                    connection.setRequestProperty("x-dw-http-method-override", "PATCH");
                }
                // A fixed length must be set before the output stream is opened; the request then
                // sends Content-Length instead of chunking.
                connection.setFixedLengthStreamingMode(data.length);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                setHeaders(connection, method.getHeaders());

                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                out.write(data);
                out.flush();
                out.close();

            }
        }).execute(parser, false);

    }

    /**
     * Sends no body but still declares a JSON Content-Type.
     */
    public static HttpResult DELETE(String url, final ApiMethod method, ExceptionParser parser) throws Exception {
        return (new ApiHttpConnection(url) {
            @Override
            public void writeData(HttpURLConnection connection) throws Exception {
                connection.setDoOutput(false);
                connection.setRequestMethod("DELETE");
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                setHeaders(connection, method.getHeaders());

            }
        }).execute(parser, false);

    }

    private static void postJson(HttpURLConnection connection, Object body) throws Exception {
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

        byte[] data = new byte[]{};
        if (body != null) {
            data = body.toString().getBytes(UTF_8);
        }
        // The length is in bytes, not characters: "é" counts as two. Fixed-length mode expects
        // exactly that many bytes to be written.
        connection.setFixedLengthStreamingMode(data.length);

        // Send data
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.write(data);
        out.flush();
        out.close();
    }

    /**
     * Only a JSONObject body is encoded, as key=value pairs with URL-encoded values, so {"q":"a
     * b"} is sent as q=a+b; key order follows JSONObject iteration. Any other body sends nothing.
     */
    private static void postForm(HttpURLConnection connection, Object body) throws Exception {

        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        PrintWriter out = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), UTF_8), true);
        if (body != null && body instanceof JSONObject) {
            JSONObject jBody = (JSONObject) body;
            Iterator<String> it = jBody.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (jBody.optString(key) != null) {
                    out.append(key + "=" + URLEncoder.encode(jBody.optString(key), "UTF-8"));
                    // A separator is written only when another key follows, so none trails the
                    // last pair.
                    if (it.hasNext()) {
                        out.append("&");
                    }
                }
            }
        }


        out.flush();
        out.close();

    }

    private static void postMultipart(HttpURLConnection connection, final ApiMethod method) throws Exception {
        // MULTIPART_BOUNDARY "abc" gives "===abc==="; without it the current time in milliseconds
        // fills the middle.
        String boundary = "===" + (MULTIPART_BOUNDARY != null ? MULTIPART_BOUNDARY : System.currentTimeMillis()) + "===";
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        // The writer and the raw stream share os; the writer is flushed before raw bytes are
        // written so the parts stay in order.
        OutputStream os = connection.getOutputStream();
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(os, UTF_8),
                true);

        if (method.getBody() != null && method.getBody() instanceof JSONObject) {
            JSONObject jBody = (JSONObject) method.getBody();
            Iterator<String> it = jBody.keys();
            while (it.hasNext()) {
                String key = it.next();

                Object data = jBody.get(key);
                // Only String values become text parts; numbers, booleans and nested objects in
                // the body are skipped.
                if (data instanceof String) {

                    writer.append("--" + boundary).append("\r\n");
                    writer.append("Content-Disposition: form-data; name=\"" + key + "\"").append("\r\n");
                    writer.append("Content-Type: text/plain; charset=UTF-8").append("\r\n");
                    writer.append("\r\n");
                    writer.append((String) data).append("\r\n");
                    writer.flush();

                }


            }
        }
        if (method.getAttachmentsNames().length > 0) {
            for (String fieldName : method.getAttachmentsNames()) {
                FileContent attachmentData = method.getAttachment(fieldName);

                writer.append("--" + boundary).append("\r\n");
                writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + attachmentData.getName() + "\"").append("\r\n");
                // The type is guessed from the file name's extension, with
                // application/octet-stream when nothing matches.
                String attachmentContentType = URLConnection.guessContentTypeFromName(attachmentData.getName());
                writer.append("Content-Type: " + (attachmentContentType != null ? attachmentContentType : "application/octet-stream")).append("\r\n");
                writer.append("Content-Transfer-Encoding: binary").append("\r\n");
                writer.append("\r\n");
                writer.flush();

                // File bytes go straight to the raw stream, bypassing the character writer so
                // binary data is not re-encoded.
                os.write(attachmentData.getData(), 0, attachmentData.getData().length);
                os.flush();

                writer.append("\r\n").flush();


            }
        }

        // The closing delimiter ends with two dashes; closing the writer also closes the
        // connection's output stream.
        writer.append("--" + boundary + "--").append("\r\n");

        writer.close();
    }

    /**
     * Sends the body's toString as UTF-8 bytes with Content-Type text/xml and no charset
     * parameter.
     */
    private static void postXml(HttpURLConnection connection, Object body) throws Exception {
        connection.setRequestProperty("Content-Type", "text/xml");

        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes(UTF_8));
        out.flush();
        out.close();
    }


}
