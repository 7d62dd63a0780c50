/*
 * Downloads images into the app's data directory on worker threads and reports each result to
 * native code. ImageDownloader removes older requests with the same id, pushes the new request
 * onto a shared stack and starts one Downloader thread. Each thread pops the newest request,
 * builds the target path under `_dataPath`, decodes the image and saves it as PNG. It then calls
 * `nativeImageDownloadCallback` with the id and a success flag. Every access to the stack is
 * synchronized on it.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Stack;

public class FileDownloader 
{

	private Activity _activity;
	
	/// Download Type
	static final int DOWNLOAD_TYPE_IMAGE = 0;
	
	/// native Functions
	private native void		nativeInit();			/// Internal Initialization
	/**
	 * Called from the worker thread with the request id and whether the PNG was written; the id is
	 * -1 when the thread found the stack empty.
	 */
	private native void		nativeImageDownloadCallback(int id, boolean complete);
		
	/// Download Queue
	private class DownloadInfo
	{
		int _id;
		String _url;
		String _filePath;
		String _fileName;
		int _downloadType;
	}
	class DownloadQueue
	{
		/**
		 * A Stack, so each thread takes the most recently pushed request, not necessarily the one
		 * its own call added.
		 */
		private Stack<DownloadInfo> list;
		
		public DownloadQueue()
		{
			this.list = new Stack<DownloadInfo>();
		}
		
		/**
		 * Removes every entry with this id; i-- makes the loop check the element that shifts into
		 * the freed slot.
		 */
		public void Clean(int callID)
		{
			for(int i=0;i<list.size();i++)
			{
				DownloadInfo info = list.get(i);
				if(info._id == callID)
				{
					list.remove(i);
					i--;
				}
			}
		}
	};
	
	DownloadQueue	_downloadQueue = new DownloadQueue();

    /**
     * Absolute data directory of the app; every download path is joined to it.
     */
    String _dataPath;
	/* Resolves the application's data directory and initializes the native side.
	 */
	public FileDownloader(Activity activity) 
	{
		_activity = activity;
		
		PackageManager packMgmr = activity.getPackageManager();        
        ApplicationInfo appInfo = null;
        try 
        {
        	appInfo = packMgmr.getApplicationInfo(activity.getPackageName(), 0);        	
        } 
        catch (NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }

        _dataPath = appInfo.dataDir;
        nativeInit();
	}
	
	/**
	 * methodID must parse as an int, or NumberFormatException is thrown before anything is queued.
	 * Cleaning first leaves only the newest request for each id.
	 */
	public void ImageDownloader(String methodID, String url, String filePath,String fileName)
	{
		DownloadInfo info = new DownloadInfo();
		info._downloadType = DOWNLOAD_TYPE_IMAGE;
		info._id = Integer.parseInt(methodID);
		info._url = url;
		info._filePath = filePath;
		info._fileName = fileName;
		
		synchronized(_downloadQueue.list)
		{
			_downloadQueue.Clean(info._id);
			_downloadQueue.list.push(info);
			_downloadQueue.list.notifyAll();
		}

		
		Downloader imageDownloader = new Downloader();
		imageDownloader.start();
	}
	
	/**
	 * Decodes the response as a Bitmap and saves it as PNG. Returns false when decoding fails or
	 * any exception occurs, and closes the input stream in every case.
	 */
	private boolean DownloadImage(File saveFile, String address){
	    try {
	    	
	        URL url = new URL(address);
	        try {
	           URLConnection conn = url.openConnection();
	           conn.setDoInput(true);
	           conn.connect();
	            InputStream is = conn.getInputStream();
	            try {
	                Bitmap bm = BitmapFactory.decodeStream(is);
	                if (bm == null)
	                	return false;
	                else
	                {	                
		                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		                // Encodes into memory first, so the file is opened only after a bitmap has
		                // been decoded.
		                bm.compress(Bitmap.CompressFormat.PNG, 100, bytes); //100-best quality
		       
		                FileOutputStream fo = new FileOutputStream(saveFile);
		                try {
		                	fo.write(bytes.toByteArray());
		                } finally {
		                	fo.close();
		                }
		            return true;
	                }
	            } catch (Exception e) {
	            	e.printStackTrace();
	            } finally {
	            	is.close();
	            }
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	    } catch (MalformedURLException e) {
	    	e.printStackTrace();
	    }
	    return false;

	}

	
	class Downloader extends Thread 
	{					

		// Executed inside a separate thread
         public void run() 
         {       
        	 boolean complete = false;
        	 DownloadInfo info = null;
        	 
        	 synchronized(_downloadQueue.list)
        	 {
        		 if(_downloadQueue.list.size() > 0)
        			 info = _downloadQueue.list.pop();
        	 }
        	 if(info != null)
        	 {
        		 // Make a valid filename
        		 String saveFilePath = info._filePath;
        		 // Joins folder and name: "img" with "a.png" becomes "img/a.png", and "img/" is
        		 // not given a second slash.
        		 if(!saveFilePath.endsWith("/"))
        			 saveFilePath += "/";
        		 saveFilePath += info._fileName;
        		 
        		 // mkdirs also creates any missing parent levels.
        		 File directory = new File(_dataPath + "/" + info._filePath);
        		 if(!directory.exists())
        		 {
        			 directory.mkdirs();
        		 }
       		 
        		 // generate a new file here

        		 File saveFile = new File(_dataPath + "/" + saveFilePath);

        		 // Leaves an empty file at the path before the download starts; a failed download
        		 // does not remove it.
        		 try {
        			 saveFile.createNewFile();
        		 } catch (IOException e) {
        			 e.printStackTrace();
        		 }
        		 switch(info._downloadType)
        		 { 
        		 case DOWNLOAD_TYPE_IMAGE:
        			 complete = DownloadImage(saveFile, info._url);
        			 break;
        		 }
        	 }
        	 // Runs on the worker thread, once per thread, whether or not the download succeeded.
        	 if(info != null)
				nativeImageDownloadCallback(info._id, complete); 
			 else
				nativeImageDownloadCallback(-1, complete);  
		 }		
		
	}
  
}
