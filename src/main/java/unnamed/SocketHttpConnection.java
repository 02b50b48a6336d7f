/*
 * Implements enough of HttpConnection to send one HTTP/1.1 request over a raw socket and read the
 * reply. open connects the socket to the URL's host and port. setRequestMethod and
 * setRequestProperty only record values, which openOutputStream writes as the request head, so
 * they must be called before it. openOutputStream also opens the socket's input stream;
 * openInputStream then parses the status line and headers from it and returns the stream at the
 * first body byte. getResponseCode, getLength and getHeaderField read what that parse stored, so
 * they give 0, -1 or null until openInputStream has run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

public final class SocketHttpConnection implements HttpConnection {

    // Underlying socket
    private SocketConnection socket = null;
 
    // State Variables
    public String contentLength = null;
    public String contentType = null;
    public String userAgent = "SampleSoft Client 1.0";
    public String url = null;
    /**
     * Response headers keyed by exact, case-sensitive name; for a repeated header the first value
     * is kept.
     */
    public Hashtable headers = new Hashtable();
    public String requestMethod = "GET";
    public String onlineHost = null;

    public InputStream inputStream;
    /**
     * The most recent header-section line that had no colon, normally the status line such as
     * HTTP/1.1 200 OK.
     */
    public String statusLine;

    private SocketHttpConnection(String url) {
        this.url = url;
    }

    public static SocketHttpConnection open(String url) throws Exception{
        SocketHttpConnection conn = new SocketHttpConnection(url);
        String host = extractHost(url);
        conn.socket = (SocketConnection)Connector.open("socket://" + host,
            Connector.READ_WRITE, true);
        return conn;
    }

    /**
     * Only these four keys, matched exactly and case-sensitively, are kept; any other key is
     * dropped without error.
     */
    public void setRequestProperty(String key, String value) throws IOException {
        if (key.equals("Content-Length"))
            contentLength = value;
        else if (key.equals("User-Agent"))
            userAgent = value;
        else if (key.equals("Content-Type"))
            contentType = value;
        else if (key.equals("X-online-Host"))
            onlineHost = value;
    }

    public void setRequestMethod(String method) throws IOException {
        this.requestMethod = method;
    }

    public OutputStream openOutputStream() throws IOException {
        String host = extractHost(url);
        String path = extractPath(url);

        //该方法代表访问某URI,1.1是HTTP/1.1
        String request = requestMethod + " " + path + " HTTP/1.1\r\n";

        request += "Host: " + host + "\r\n";
        if (onlineHost != null){
        	request += "X-online-Host: " + onlineHost + "\r\n";
        }
        if (contentLength != null)
            request += "Content-Length: " + contentLength + "\r\n";
        if (contentType != null)
            request += "Content-Type: " + contentType + "\r\n";
        request += "User-Agent: " + userAgent + "\r\n";
        request += "Connection: close\r\n";
        request += "accept:*/*\r\n\r\n";

        OutputStream out = ((OutputConnection)socket).openOutputStream();
        inputStream = ((InputConnection)socket).openInputStream();
        out.write(request.getBytes());//将request请求发送给socket服务器
        return out;
    }

    /**
     * Returns null unless openOutputStream has already opened the input stream; each call parses
     * headers from the stream's current position.
     */
    public synchronized InputStream openInputStream() throws IOException {

        if (inputStream != null){
            return parseHeaders(inputStream);
        }
        else {
            return null;
        }
    }

    /**
     * After this method, the inputstream is ready at the first data byte
     *
     * @param inputStream
     */
    private InputStream parseHeaders(InputStream inputStream)
        throws IOException {

        int data;
        // Tracks line endings: a CR after a header value makes it 1, the LF adds 16 to give 17, a
        // CR at the start of the next line gives 18 and its LF gives 34, which marks the blank
        // line ending the headers. Any other character resets it to 0.
        int newLine = -1;
        StringBuffer tmpBuffer = new StringBuffer();
        String key = null;
        String value = null;
        boolean getPropertyName = true;

        //空行的发现
        while ((data = inputStream.read()) != -1) {

            // Get header name or status line
            if (getPropertyName) {
                // Only the first colon ends the name; later colons are kept in the value, so
                // values holding times keep their colons.
                if (data == ':') {
                    key = tmpBuffer.toString();
                    getPropertyName = false;
                    tmpBuffer = new StringBuffer();
                    newLine = 0;
                }else if (data == '\r'){
                    if (newLine == 17) newLine++;
                }else if (data == '\n'){
                    if (newLine == 18) newLine += 16;
                    if (newLine == 34)return inputStream;
                    // A line end reached without any colon stores that line as statusLine.
                    statusLine = tmpBuffer.toString();
                    tmpBuffer = new StringBuffer();
                }else{
                    newLine = 0;
                    tmpBuffer.append((char)data);
                }
            }

            // Get key:value pair
            else {
                if (data == '\r'){
                    if (newLine == 0) {
                        value = tmpBuffer.toString();
                        if (value != null) {
                            value = value.trim();
                        }
                        if (key != null) {
                            key = key.trim();
                        }
                        if (value != null && key != null && key.length() > 0 ) {
                            // Stored only when the trimmed name is non-empty and not already
                            // present.
                            if (!headers.containsKey(key)){
                                headers.put(key,value);
                            }
                            tmpBuffer = new StringBuffer();
                        }
                    }
                    newLine++;
                }else if (data == '\n'){
                    newLine += 16;
                    getPropertyName = true;
                }else {
                    newLine = 0;
                    tmpBuffer.append((char)data);
                }
            }
        }
        // Reached only when the stream ends before a blank line, leaving the stream at its end.
        return inputStream;
    }

    /**
     * Swallows close errors and nulls both fields, so a second call does nothing.
     */
    public synchronized void close() throws IOException {
    	try{
    		if (inputStream != null){
    			inputStream.close();
    		}
    	}catch (Exception e){
    		
    	}
    	inputStream = null;
        if (socket == null) return;
        try{
        	socket.close();
        }catch (Exception e){
        	
        }
        socket = null;
    }

    private static String extractHost(String url) {

        if (url.indexOf("http://") == -1)
            return null;

        int slash = url.indexOf('/', 7);
        String host = url.substring(7, slash < 0 ? url.length() : slash);
        if ( host.indexOf(":") > 0 ) return host;
        return host + ":80";
    }

    private static String extractPath(String url) {

        if (url.indexOf("http://") == -1)
            return null;

        int slash = url.indexOf('/', 7);
        return slash < 0 ? "/" : url.substring(slash);

    }

    /**
     * Takes the text between the first and second spaces: for HTTP/1.1 200 OK that is a space and
     * 200, which is trimmed and parsed to 200. A missing piece or a non-number gives 0.
     */
    public int getResponseCode() throws IOException {
        if (statusLine == null || statusLine.length() <= 0)return 0;
        //HTTP/1.1 200 OK
        if (!statusLine.startsWith("HTTP")) return 0;
        int start = statusLine.indexOf(" ");
        if (start <= 0)return 0;
        int end = statusLine.indexOf(" ",start + 1);
        if (end <= 0) return 0;
        String code = statusLine.substring(start,end);
        System.out.println("response:" + code);
        try{
            return Integer.parseInt(code.trim());
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Parses the stored Content-Length header; a missing or non-numeric value gives -1.
     */
    public long getLength() {
        if (headers.containsKey("Content-Length")){
            String tmp = (String)headers.get("Content-Length");
            try{
                return Integer.parseInt(tmp);
            }catch (Exception e){
                return -1;
            }
        }else{
            return -1;
        }
    }

    public String getHeaderField(String key) {
        if (headers.containsKey(key))
            return (String)headers.get(key);
        else
            return null;
    }

    /**
     * This and the remaining HttpConnection methods return fixed null or 0 values and do not read
     * the recorded request or the parsed headers.
     */
    public int getPort() {
        return 0;
    }

    public String getProtocol() {
        return null;
    }

    public String getRef() {
        return null;
    }

    public String getRequestMethod() {
        return null;
    }

    public String getRequestProperty(String key) {
        return null;
    }

    public String getResponseMessage() throws IOException {
        return null;
    }

    public String getURL() {
        return null;
    }

    public long getExpiration() throws IOException {
        return 0;
    }

    public long getDate() throws IOException {
        return 0;
    }

    public long getLastModified() throws IOException {
        return 0;
    }

    public String getHeaderField(int n) throws IOException {
        return null;
    }

    public String getHeaderFieldKey(int n) throws IOException {
        return null;
    }

    public int getHeaderFieldInt(String name, int Default) throws IOException {
        return 0;
    }

    public long getHeaderFieldDate(String name, long Default) throws IOException {
        return 0;
    }

    public String getHost() {
        return null;
    }

    public String getFile() {
        return null;
    }

    public String getQuery() {
        return null;
    }

    public String getType() {
        return null;
    }

    public String getEncoding() {
        return null;
    }

    public DataInputStream openDataInputStream() throws IOException {
        return null;
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return null;
    }
}
