/*
 * Copies one input stream into one output stream in chunks of up to 1024 bytes, flushing after
 * each write and reporting the running byte count to the registered ThrottleProvider listeners.
 * Callers fill input, output and totalLength, either directly or through the constructor, then
 * call a copy variant, then close, which closes both streams. Setting cancelled stops a running
 * copy between chunks.
 */
package com.evdetra.ztool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

/**
 * copy, close streams
 * 
 */
public final class CopyJob{
	
	/**
	 * A set, so duplicates collapse; the two-stream constructor stores a null entry, which copy
	 * skips.
	 */
	public HashSet<ThrottleProvider> listeners;
	public InputStream input;
	public OutputStream output;
	public long totalLength;
	public boolean cancelled;
	private int bufferSize = 1024;
	
	public CopyJob(ThrottleProvider listener,InputStream in,OutputStream out,long totalLength)
	{
		listeners = new HashSet<ThrottleProvider>();
		this.input=in;
		this.output=out;
		this.totalLength=totalLength;
		listeners.add(listener);
	}
	
	public CopyJob(InputStream in, OutputStream out)
	{
		this(null,in,out,0);
	}
	
	public final void close()
	{
		try {
			if(this.input!=null) input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(this.output!=null) 
		{
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public final void setListener(ThrottleProvider listener) {
		listeners.clear();
		listeners.add(listener);
	}
	
	public final boolean copy(long alreadyDone)
	{
		if(this.input==null||this.output==null) return false;
		int bufferSize=this.bufferSize;
		byte[] buffer=new byte[bufferSize];
		int read=0;
		long done=alreadyDone;
		long requestLength=this.totalLength;
		
		try {
			// Decided once before the loop: no progress is sent when the total is 0 or unknown,
			// e.g. a length of -1 makes done(0)<=-1 false.
			boolean reportTimely=requestLength!=0&&done<=requestLength&&listeners!=null&&listeners.size() > 0;
				
			while((read=this.input.read(buffer))!=-1){
				// Checked after each read, so a cancelled copy drops the chunk just read and
				// returns false.
				if(this.cancelled)
					return false;
				output.write(buffer, 0, read);
				this.output.flush();
				done+=read;
				if(reportTimely)
					for (ThrottleProvider listener : listeners) {
						if (listener != null) {
							listener.onProgress(done, requestLength);
						}
					}
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public final boolean run(long alreadyDone)
	{
		return copy(alreadyDone);
	}

	public final boolean start(long alreadyDone)
	{
		return copy(alreadyDone);
	}

	public final void run()
	{
		close();
	}

	public final void finish()
	{
		close();
	}

	private long position;

	public final void setPosition(long position)
	{
		this.position = position;
	}

	public final boolean copy()
	{
		return copy(position);
	}
}
