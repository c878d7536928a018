/*
 * Runs one HTTP GET and buffers its body. getStream opens the connection through execute until one
 * attempt succeeds, then keeps returning that stream. readBody copies the stream into memory
 * through the shared CopyJob, caches the bytes, closes the streams and disconnects. fetchText and
 * httpGet do all of this in one call and decode the bytes with a named charset.
 */
package com.evdetra.ztool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.UUID;

/**
 * http请求
 */
public final class TextUtils2 {
	
	private StringBuffer errorInfo;
	private InputStream stream;
	private ThrottleProvider progressListener;
	private CopyJob pump;
	private String encoding;
	private long contentLength;
	private String url;
	private String params, header;
	
	private int timeOut=10000;
	private int responseCode=-111;
	private byte[] body;
	private boolean loaded=false;
	private ThreadLocal<Object> threadMarker;
	private String requestId;
	private HttpURLConnection connection;
	
	public TextUtils2(String url) {
		this.requestId=UUID.randomUUID().toString();
		this.threadMarker=new ThreadLocal<Object>();
		this.url=url;
		this.params=null;
		this.header=null;
		this.progressListener=null;
		this.errorInfo=new StringBuffer();
		this.pump=new CopyJob(null, null, null, 0);
		// Only this thread sees the marker, so calling execute from any other thread throws a
		// RuntimeException before any connection is made.
		threadMarker.set(this);
	}
	
	 public static String fetchText(String urlAddr,String encoding)
	 {
		 TextUtils2 znet=new TextUtils2(urlAddr);
		
		byte[] content=znet.readBody();

		// Returns null when no stream was opened or the copy failed, and also, below, when the
		// charset name is unsupported.
		if(content==null)
			return null;
		String result=null;
		try {
			result=new String(content,encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	 }

	 public static String httpGet(String urlAddr,String encoding)
	 {
		 return fetchText(urlAddr, encoding);
	 }

	 public final InputStream openStream()
	 {
		 return getStream();
	 }
	 
	
	 private static LinkedList<Param> parseEncodedPairs(String vals)
	 {
	 	//name1=value1&name2=value2&...
	 	LinkedList<Param> result=new LinkedList<Param>();
	 	if(vals==null) return result;
	 	String[] pairs=vals.split("&");
	 	for(String p : pairs)
	 	{
	 		String[] v=p.split("=");
	 		// Pairs without exactly one '=' or with an empty side are skipped: "b=" splits to one
	 		// piece, "k=v=w" to three. Both sides are URL-encoded as UTF-8, so "c=x y" becomes c
	 		// and x+y.
	 		if(v.length!=2||v[0].equals("")||v[1].equals("")) continue;
	 		try {
	 			String nameEncoded = URLEncoder.encode(v[0], "utf-8");
	 			String valueEncoded = URLEncoder.encode(v[1], "utf-8");
	 			result.add(new Param(nameEncoded, valueEncoded));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	 	}
	 	return result;
	 }
	 
	 private static LinkedList<Param> parsePipePairs(String vals)
	 {
	 	//name1|value1&name2|value2&...
	 	LinkedList<Param> result=new LinkedList<Param>();
	 	if(vals==null) return result;
	 	String[] pairs=vals.split("&");
	 	for(String p : pairs)
	 	{
	 		String[] v=p.split("\\|");
	 		// Same skipping rule as parseEncodedPairs, but with '|' as the separator and no
	 		// encoding, e.g. "Accept|text/plain" gives one header.
	 		if(v.length!=2||v[0].equals("")||v[1].equals("")) continue;
	 		result.add(new Param(v[0], v[1]));
	 	}
	 	return result;
	 }
	 
	 private void execute()
	 {
		if(threadMarker.get()==null)
			throw new RuntimeException("from ZNetTask thread error!!!");
		
		try{


			// With params null, as the constructor leaves it, the list is empty and the URL is
			// used unchanged; otherwise the pairs are joined as url?a=1&b=2.
			LinkedList<Param> values=parseEncodedPairs(this.params);
	 		String requestAddress=this.url;
			
			if(values.size()>0)
			{
				StringBuffer getSB=new StringBuffer();
				getSB.append(this.url);
				getSB.append("?");
				for(Param p : values)
				{
					getSB.append(p.name);
					getSB.append("=");
					getSB.append(p.value);
					getSB.append("&");
				}
				getSB.deleteCharAt(getSB.length()-1);//remove last "&"
				requestAddress=getSB.substring(0);
			}
			URL u=new URL(requestAddress);
			connection=(HttpURLConnection)u.openConnection();//HttpURLConnection extends URLConnection
			connection.setConnectTimeout(this.timeOut);
			connection.setReadTimeout(this.timeOut);
			connection.setDoInput(true);

			connection.setRequestMethod("GET");
			LinkedList<Param> headers=parsePipePairs(this.header);  //分割header
			for(Param p : headers)
				connection.addRequestProperty(p.name, p.value);
			
			try {
				// loaded becomes true only after all four reads succeed. For an error status
				// HttpURLConnection throws from getInputStream, so the message goes to errorInfo,
				// stream stays null and the next getStream call tries again.
				this.responseCode=connection.getResponseCode();
				this.encoding=connection.getContentEncoding();
				this.contentLength=connection.getContentLength();
				this.stream=connection.getInputStream();
				this.loaded=true;
				
			} catch (IOException e) {
				e.printStackTrace();
				errorInfo.append(e.getMessage());
			}
			
		}catch(MalformedURLException mue)
		{
			mue.printStackTrace();
			errorInfo.append(mue.getMessage());
		}catch(IOException ioe)
		{
			ioe.printStackTrace();
			errorInfo.append(ioe.getMessage());
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	 }
	 
	 
	 private byte[] readBody(){
		// cached after the first successful read
		 if( this.body!=null )return this.body;
		
		InputStream is=getStream();
		if(is==null) return null;
		
		ByteArrayOutputStream bos=new ByteArrayOutputStream();

		// The shared pump is pointed at this response; contentLength is -1 when the server sends
		// no length, which turns progress reporting off.
		this.pump.totalLength=this.contentLength;
		this.pump.input=is;
		this.pump.output=bos;
		
		// body is kept only when the copy reaches end of stream; on failure null is returned.
		if(this.pump.copy(0))
			this.body=bos.toByteArray();
		
		// Closing the pump closes both the response stream and the byte buffer before the
		// connection is released.
		this.pump.close();
		connection.disconnect();
		return this.body;
	 }
	 
	 public final InputStream getStream()
	 {
		 if(loaded)
			 return this.stream;
		 
		 execute();
		 return this.stream;
	 }
	 
	 @Override
	public final String toString() {
		return "ZNetTask [url=" + url + ", params=" + params + ", header="
				+ header + ", timeOut=" + timeOut + ", errorInfo=" + errorInfo
				+ ", responseCode=" + responseCode + ", encode=" + encoding
				+ ", contentLenght=" + contentLength + ", conn=" + connection
				+ ", zpl=" + progressListener + ", zpc=" + pump
				+ "]";
	}
	
}
