/*
 * Builds and sends one HTTP request over HttpURLConnection and exposes the response as a stream,
 * bytes or text. Callers set mode, bodyType, query parameters, headers and body sources, then call
 * getStream or a reading method. execute opens the connection and writes any body, and
 * handleResponse stores the status, length, 2xx stream and headers into the public fields,
 * headerSink and the headerValues holders. getBytes2 drains the stream through the shared pump and
 * disconnects. Each getStream call sends a fresh request, so fields read afterwards describe the
 * latest one.
 */
package com.evdetra.ztool.http;

import com.evdetra.ztool.CopyJob;
import com.evdetra.ztool.JsonCodecFacade;
import com.evdetra.ztool.Param;
import com.evdetra.ztool.ThrottleProvider;
import com.evdetra.ztool.holder.StringHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HttpRequest {
	/**
	 * Name/value pairs joined as name=value&... without any encoding. They form the query string
	 * for GET, DELETE and HEAD and the form body for bodyType 10 in modes 1, 4 and 6, and are
	 * unused for multipart.
	 */
	private List<Param> queryParams;
    /**
     * Body stream, length and listener copied for bodyType 12.
     */
    public ContentSource bodySource;
    /**
     * Taken from getContentLength, so -1 when the response gives no length.
     */
    public long contentLength;
    private String encoding;
    /**
     * Replaced by each execute that opens a connection; on a fresh request it stays null when the
     * URL is malformed or mode is outside 0-6.
     */
    public HttpURLConnection connection;
    private InputStream responseStream;
    private StringBuffer errorInfo;
    private ThrottleProvider listener;
    public String url;
    /**
     * requestHeaders are added, so a repeated name sends several values; overrideHeaders are set
     * after them and replace any value of the same name.
     */
    private List<Param> requestHeaders,overrideHeaders;
    private Map<String, List<String>> responseHeaders;
    /**
     * One CopyJob reused for request bodies and for reading the response; it starts with a null
     * listener entry because listener is still unset when the constructor runs.
     */
    public CopyJob pump;
    
    // 0 GET, 1 POST, 2 multipart POST, 3 HEAD, 4 custom method, 5 DELETE, 6 PUT
    public int mode=0;

    /**
     * Milliseconds, applied to both connect and read.
     */
    public int timeout = 10000;
    private String boundary;
    /**
     * Stays -111 until a response code is read.
     */
    public int responseCode = -111;
    public String bodyText;
    public ResponseHandler responseHandler;
    /**
     * Raw map that receives every response header name with its value list.
     */
    public Map headerSink;
    public Settings hook;
    
    public List<NameValue> formParts;
    // 10 form pairs, 11 text, 12 content source
    public int bodyType = 10;
    public String method = "POST";
    /**
     * Caller-registered holders keyed "name-index": a holder under "Set-Cookie-1" receives the
     * second Set-Cookie value of the response.
     */
    public HashMap<String, StringHolder> headerValues;

    /**
     * create an HttpRequest
     * @param url the address
     */

    public HttpRequest(String url) {
        this.boundary = "ZHTTP_DEFAULT_BOUNDARY";
        this.headerValues=new HashMap<String, StringHolder>();
    	this.url=url;
        this.queryParams=new ArrayList<Param>();
        this.requestHeaders=new ArrayList<Param>();
        this.overrideHeaders=new ArrayList<Param>();
        this.formParts=new ArrayList<NameValue>();
        this.errorInfo=new StringBuffer();
        this.pump=new CopyJob(listener, null, null, 0);
    }
    

    /**
     * add query or form parameters
     * @param param
     * @return this
     */
    public HttpRequest addQuery(Param...param)
    {
            queryParams.addAll(Arrays.asList(param));
            return this;
    }

    public HttpRequest withParams(Param...param) {
            return addQuery(param);
    }
    
    private synchronized void handleResponse(HttpURLConnection conn)
    {
        try {
            this.responseCode = conn.getResponseCode();
            this.encoding = conn.getContentEncoding();
            this.contentLength = conn.getContentLength();
            // Only a 2xx response sets responseStream. Otherwise it is cleared, and
            // the handler, if any, gets the error stream.
            if (responseCode>=200&&responseCode<300) {
                this.responseStream = conn.getInputStream();
            } else {
                this.responseStream = null;
                if (responseHandler!=null){
                    // The error stream goes to the handler before the headers are stored, so
                    // headerSink and headerValues are not yet filled when onResponse runs.
                    InputStream es=conn.getErrorStream();
                    responseHandler.onResponse(responseCode, es);
                }
            }
            responseHeaders = conn.getHeaderFields();
            Set<Map.Entry<String,List<String>>> entries=responseHeaders.entrySet();
            for (Map.Entry<String, List<String>> entry:entries){
                if(headerSink!=null){
                    headerSink.put(entry.getKey(),entry.getValue());
                }
                String key=entry.getKey();
                List<String> values=entry.getValue();
                for(int i=0;i<values.size();i++){
                    // A null header name yields the key "null-0".
                    String mapKey=key+"-"+i;
                    StringHolder holder=headerValues.get(mapKey);
                    if(holder!=null){
                        holder.value=values.get(i);

                    }
                }
            }
        } catch (IOException e) {
            // Only the trace is printed here; unlike execute, nothing is added to errorInfo.
            e.printStackTrace();
        }
    }
    
    private synchronized void execute() {
        if(pump.cancelled)pump.cancelled=false;
    	if(pump.cancelled)return;
        try {
            String method="POST";
            HttpURLConnection conn;
            URL u;

            // mode picks the method and body handling: 1, 4 and 6 send a body, 2 sends multipart
            // parts, 0 and 5 append the query, 3 sends HEAD, and any other value sends nothing.
            switch (mode) {
                case 1:
                case 6:
                case 4:
                    method="POST";
                    // Mode 4 takes the method field, 6 uses PUT, and 1 keeps POST.
                    switch (mode){
                        case 4: method=this.method; break;
                        case 6: method="PUT";break;
                    }
                    u = new URL(url);
                    conn = connection = (HttpURLConnection) u.openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod(method);
                    for (Param p : requestHeaders)
                        conn.addRequestProperty(p.name, p.value);
                    for (Param p : overrideHeaders) {
                        conn.setRequestProperty(p.name, p.value);
                    }
                    // Opening the output stream connects, so every request property above has to
                    // be set first.
                    OutputStream os = conn.getOutputStream();
                    // Any bodyType other than 10, 11 or 12 writes an empty body.
                    switch (bodyType) {
                        case 10: {
                            StringBuffer sb = new StringBuffer();
                            for (Param p : queryParams) {
                                sb.append(p.name);
                                sb.append("=");
                                sb.append(p.value);
                                sb.append("&");
                            }
                            if (sb.length() > 0)
                                sb.deleteCharAt(sb.length() - 1);
                            String vals = sb.toString();
                            // No-argument getBytes uses the platform default charset, as for
                            // bodyText below; e.g. pairs a=1 and b=2 give "a=1&b=2", and no pairs
                            // give an empty body.
                            byte[] data = vals.getBytes();
                            os.write(data);
                        }
                        break;
                        case 12: {
                            if (bodySource != null) {
                                InputStream is = bodySource.getStream();
                                pump.input = is;
                                pump.output = os;
                                pump.setListener(bodySource.getListener());
                                pump.totalLength = bodySource.getLength();
                                pump.copy(0);
                                // close shuts both the source stream and the connection's output
                                // stream.
                                pump.close();
                                pump.listeners.clear();
                            }
                        }
                        break;
                        case 11: {
                            if (bodyText != null) {
                                byte[] data = bodyText.getBytes();
                                os.write(data);
                            }
                        }
                        break;
                    }
                    handleResponse(conn);
                    break;
                case 2:
                        conn = connection = (HttpURLConnection) new URL(url).openConnection();
                        
                        // These are set before requestHeaders, so an added Content-Type becomes a
                        // second value while an override header replaces it.
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                                        + boundary);
                        conn.setRequestProperty("Connection", "keep-alive");
                        
                        conn.setConnectTimeout(this.timeout);
                        conn.setReadTimeout(this.timeout);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        // A chunk length of 0 selects the default chunk size, so the body streams
                        // without a known total length.
                        conn.setChunkedStreamingMode(0);
                        
                        for(Param p : requestHeaders)
                                conn.addRequestProperty(p.name, p.value);
                        for(Param p : overrideHeaders){
                            conn.setRequestProperty(p.name,p.value);
                        }
                        
                        OutputStream out = conn.getOutputStream();
                        // Layout for parts P1 and P2 with boundary B: "--B\r\n", P1 header, body,
                        // footer, "\r\n--B\r\n", P2 header, body, footer, "\r\n--B", then "--\r\n"
                        // closes it; with no parts only "--B\r\n--\r\n" is sent.
                        out.write(("--" + boundary + "\r\n").getBytes());
                        
                        for (NameValue nv : formParts)
                        {
                                InputStream input=nv.getStream();
                                
                                //write part header
                                String nHead = nv.getHeader();
                                if (nHead != null)
                                        out.write(nHead.getBytes());
                                
                                //write body
                                if (input != null)
                                {
                                        // Each part with a stream is copied through the shared
                                        // pump with its own listener and length, and its stream is
                                        // closed right after.
                                        pump.setListener(nv.getListener());
                                        pump.input = input;
                                        pump.output = out;
                                        pump.totalLength = nv.getLength();
                                        pump.copy(0);
                                        input.close();
                                }

                                //write part footer
                                String nFooter = nv.getFooter();
                                if (nFooter != null)
                                        out.write(nFooter.getBytes());

                                // multi partline "--boundaryvalue" splitter or tail tag"--boundaryvalue--"
                                String ncrlf=formParts.indexOf(nv) != formParts.size() - 1 ? "\r\n" : "";
                                out.write(("\r\n--" + boundary + ncrlf).getBytes());
                        }
                        out.write("--\r\n".getBytes());
                        // finish write stream

                        handleResponse(conn);
                        // Closing the pump after the response closes the stream of the last part
                        // copied and the request output stream.
                        pump.close();
                        pump.listeners.clear();
                    break;
                case 5:
                case 0:
                    method="GET";
                    switch (mode){
                        case 5:method="DELETE";break;
                        case 0:method="GET";break;
                    }
                    // Values are appended unencoded, e.g. url with a=1 and b=2 becomes
                    // url?a=1&b=2; values that need escapes must already be encoded, as
                    // Params.createEncodedParam does.
                    StringBuffer getSB = new StringBuffer();
                    getSB.append(this.url);
                    if (!queryParams.isEmpty())
                    {
                            getSB.append("?");
                            for (Param p : queryParams)
                            {
                                    getSB.append(p.name);
                                    getSB.append("=");
                                    getSB.append(p.value);
                                    getSB.append("&");
                            }
                            getSB.deleteCharAt(getSB.length() - 1);// remove last "&"
                    }
                    u=new URL(getSB.toString());
                    conn = connection = (HttpURLConnection) u.openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setDoInput(true);

                    for(Param p : requestHeaders)// add headers in
                            conn.addRequestProperty(p.name, p.value);
                    for (Param p : overrideHeaders) {
                        conn.setRequestProperty(p.name,p.value);
                    }

                    handleResponse(conn);
                    break;
                case 3:
                    // Same query building as GET, but only headers are requested; getStream turns
                    // them into the returned stream.
                    StringBuffer headSB = new StringBuffer();
                    headSB.append(url);
                    if (!queryParams.isEmpty())
                    {
                        headSB.append("?");
                        for (Param p : queryParams)
                        {
                            headSB.append(p.name);
                            headSB.append("=");
                            headSB.append(p.value);
                            headSB.append("&");
                        }
                        headSB.deleteCharAt(headSB.length() - 1);// remove last "&"
                    }
                    u=new URL(headSB.toString());
                    conn = connection = (HttpURLConnection) u.openConnection();
                    conn.setRequestMethod("HEAD");
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setDoInput(true);

                    for(Param p : requestHeaders)// add headers in
                        conn.addRequestProperty(p.name, p.value);
                    for (Param p : overrideHeaders) {
                        conn.setRequestProperty(p.name,p.value);
                    }
                    handleResponse(conn);

                    break;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            errorInfo.append(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            errorInfo.append(e.getMessage());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public final InputStream getStream()
	 {
            // Every call runs execute, so each call sends a new request rather than reusing an
            // earlier response.
            this.execute();
            if(mode==3){
                if(connection==null){
                    return null;
                }
                else{
                    // For HEAD the header map is read, the connection released, and the map
                    // returned as JSON text bytes in the default charset; a null connection gives
                    // null.
                    Map<String,List<String>> map=connection.getHeaderFields();
                    this.disconnect();
                    String headerString= JsonCodecFacade.encode(map);
                    this.responseStream=new ByteArrayInputStream(headerString.getBytes());
                }
            }
            return this.responseStream;
	 }

    /**
     * 同步 get请求返回字符串内容
     * @param charset
     * @return content
     */
     public  final String getText(String charset){

             // Null when no stream was returned, the copy failed, or the charset is unsupported.
             String content=null;
             try {
                     byte[] bs=this.getBytes2();
                     if(bs!=null){
                             content=new String(bs,charset);
                     }
             } catch (UnsupportedEncodingException e) {
                     e.printStackTrace();
             }
             return content;
     }

     public final String readString(String charset) {
             return getText(charset);
     }

     public final String readText(String charset) {
             return getText(charset);
     }

     public final String getString(String charset) {
             return getText(charset);
     }

     public final byte[] getBytes() {
             return getBytes2();
     }

     /**
      * openStream runs a new request just like getStream; close only releases the current one.
      */
     public final InputStream openStream() {
             return getStream();
     }

     public final void close() {
             disconnect();
     }

    /**
     * add custom header
     * @param param
     * @return the object
     */
    public final HttpRequest addHeader(Param...param)
    {
		// Headers accumulate across calls and are sent with addRequestProperty, so a name given
		// twice sends two values.
		this.requestHeaders.addAll(Arrays.asList(param));
		return this;
    }
    /**
     * transfer data from mode `get` or `post`
     */
    public synchronized final byte[] getBytes2()
    {
            // Drains whatever getStream returns, which for mode 3 is the JSON header text, not a
            // body.
            InputStream is=getStream();
            if(is==null) return null;

            ByteArrayOutputStream bos= new ByteArrayOutputStream();

            // A length of -1 or 0 turns off progress reporting in CopyJob.
            this.pump.totalLength=this.contentLength;
            this.pump.input=is;
            this.pump.output=bos;
            this.pump.setListener(this.listener);
            byte[] body = null;
            // Bytes are returned only if the copy reached end of stream; a read failure or
            // cancellation yields null.
            if(this.pump.copy(0))
                    body=bos.toByteArray();

            // close shuts the response stream and the buffer, and the listener set is emptied
            // before the connection is released.
            this.pump.close();
            this.pump.listeners.clear();
            connection.disconnect();

            return body;
    }
    /**
     * release the connection
     */
    public final void disconnect() {
    	try{
                    // Exceptions while closing are printed and not rethrown.
                    if (this.responseStream != null) {
                            this.responseStream.close();
                    }
                    if (connection != null) {
                            connection.disconnect();
                    }
    	}catch(Exception e){
    		
    		e.printStackTrace();
    		
    	}
		
	}
}
