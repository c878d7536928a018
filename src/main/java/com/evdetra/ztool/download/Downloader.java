package com.evdetra.ztool.download;

import com.evdetra.ztool.CopyJob;
import com.evdetra.ztool.ThrottleProvider;
import com.evdetra.ztool.http.HttpRequest;
import com.evdetra.ztool.http.Params;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件下载类
 */
public class Downloader {
    /**
     * Only when true is a Range request sent for an existing local file.
     */
    public boolean resumeEnabled=false;
    public static Downloader instance=new Downloader();
    
    private static boolean isNewer(long resModTime,File target)
	{
		return resModTime>target.lastModified();
	}
    
    public static boolean download(String url,File savePath)
    {
        return instance.download(url, savePath, null);
    }
    
    /**
     * resume download -- uses the HTTP Headers "Last-Modified" and "Range"
     * 
     * * Last-Modified  *
     * remote time is newer -> download whole res
     * 
     * * Range  *
     * have File -> handle 416 and 206
     * no File -> download whole res
     */
    public final boolean download(String url,File target,ThrottleProvider listener){
    	
    	HttpRequest znet=new HttpRequest(url);
    	
    	InputStream is=null;
		
		boolean resumeMode=true;
		
		long startPoint=0;// offset the copy starts from

	    if(this.resumeEnabled){
    	if(target.isFile())
    	{
    		long downloaded=target.length();
    		
    		startPoint=downloaded;
    		// A local file of 5000 bytes gives "bytes=5000-".
    		znet.addHeader(Params.createParam("Range","bytes="+startPoint+"-"));
    		
    	}
	    }
		
		//-----------------begin visit remote server----------------
		
		is=znet.getStream();
		// No connection was made, e.g. for a malformed URL.
		if(znet.connection==null) return false;
		long totalSize=znet.contentLength;
		long modTime=znet.connection.getLastModified();
		
        int httpResCode=znet.responseCode;
        
		if(httpResCode==206)// partial content
		{
			// A 206 length covers only the remaining bytes: 5000 already on disk plus 3000 sent
			// gives 8000.
			totalSize+=startPoint;
			// If the remote file changed after the local one, the whole file is fetched again and
			// overwritten.
			if(isNewer(modTime,target))
			{
				znet.disconnect();
				znet=new HttpRequest(url);
				is=znet.getStream();
				totalSize=znet.contentLength;
				resumeMode=false;
				startPoint=0;
			}			
		}else
		{
			// 416 means the requested range starts at or past the end of the remote file.
			if(httpResCode==416)//resume reached the end
			{
				znet.disconnect();
				is=null;
				
				//ask if newer on remote 
				HttpRequest zn=new HttpRequest(url);
				zn.mode=3;// HEAD
				zn.getStream();
				long mod=zn.connection.getLastModified();
				zn.disconnect();
				
				if(!isNewer(mod,target))
				{
					//local file may already be complete: compare its size with the remote length
					HttpRequest zn2=new HttpRequest(url);
					zn2.mode=3;// HEAD
					// In HEAD mode getText returns the response headers as JSON; non-null means
					// the request ran.
					if(zn2.getText("UTF-8")!=null)
					{
						String headCL=zn2.connection.getHeaderField("Content-Length");
						// Compares the local size as a decimal string with the Content-Length
						// header, e.g. "8000".
						if((""+target.length()).equals(headCL))
						{
							zn2.disconnect();
							return true;
						}
					}
				}
				// Newer on the remote, or a local file of another size: the whole file is fetched
				// again.
				znet=new HttpRequest(url);
				is=znet.getStream();
				totalSize=znet.contentLength;
			}
			// Every non-206 outcome writes the file from the start instead of appending.
			resumeMode=false;
			startPoint=0;
		}
		
		if(is!=null)
		{
			FileOutputStream fos;
			try {
				// Appends only when resuming after a 206 that was not superseded.
				fos = new FileOutputStream(target,resumeMode);

				CopyJob zpc=new CopyJob(listener,is,fos,totalSize);
	
				// Progress starts at startPoint, so it reflects the whole file.
				boolean writable=zpc.copy(startPoint);
				
				zpc.close();
				fos.close();
				
				return writable;
				
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		
		return false;
    	
    	
    }
    
    
}
