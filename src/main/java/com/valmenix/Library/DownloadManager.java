/*
 * Queues URL downloads and runs them one at a time on AsyncTasks. DownloadURL builds a
 * DownloadInfo, appends it to `_downloadList` and calls Update. Update moves the head entry to
 * `_completeList`, sets a static busy flag and starts a WebManager task. That task reads the body
 * into memory, and its onPostExecute clears the flag and hands the record to the caller's
 * DownloadCallback. GetResult and RemoveResult find records in `_completeList` by the id that
 * DownloadURL returned.
 */
package com.valmenix.Library;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

public class DownloadManager 
{
	enum DOWNLOAD_STATUS
	{
		DOWNLOAD_STATUS_WAIT,
		DOWNLOAD_STATUS_ERROR,
		DOWNLOAD_STATUS_COMPLETE,
	}

	enum DOWNLOAD_TYPE
	{
		DOWNLOAD_TYPE_IMAGE_PNG,
	}

	private static final String TAG = "DownloadManager";
	
	/**
	 * In seconds; both timeouts multiply it by 1000 to get milliseconds.
	 */
	private static final int TIME_OUT = 10;

	/**
	 * Next id to hand out. It starts at 1, so the 0 that DownloadURL returns never names a real
	 * download.
	 */
	private static int _downloadID = 1;
	/**
	 * True from the moment Update starts a task until that task's onPostExecute; while true,
	 * Update starts nothing.
	 */
	private static boolean g_downloadthreadWait = false;
	
	private static DownloadManager _downloadManager = null;
	/**
	 * An entry moves to _completeList when its task starts, not when it ends, so GetResult can
	 * return a record whose data is still null.
	 */
	private ArrayList<DownloadInfo> _downloadList = new ArrayList<DownloadInfo>();
	private ArrayList<DownloadInfo> _completeList = new ArrayList<DownloadInfo>();
	
	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static DownloadManager getInstance(Context context)
	{
		if(_downloadManager == null)
		{
			_downloadManager = new DownloadManager();
		}

		return _downloadManager;
	}
	
	/**
	 * Inner class, so each record is tied to a DownloadManager instance. It holds one request and,
	 * after a successful read, the downloaded bytes.
	 */
	public class DownloadInfo
	{
		private int _id = 0;
		private String _methodID = null;
		private String _url = null;
		private String _fileName = null;
		private byte[] _data = null;
		private int _dataSize = 0;
		private  DOWNLOAD_STATUS _status = DOWNLOAD_STATUS.DOWNLOAD_STATUS_WAIT;
		private  DOWNLOAD_TYPE _type = DOWNLOAD_TYPE.DOWNLOAD_TYPE_IMAGE_PNG;
		private DownloadCallback _target = null;
		
		public void SetID(int id)
		{
			_id = id;
		}
		
		public void SetMethodID(String methodID)
		{
			_methodID = methodID;
		}
		
		public void SetURL(String url)
		{
			_url = url;
		}
		
		public void SetFileName(String fileName)
		{
			_fileName = fileName;
		}
		
		public void SetData(byte[] data)
		{
			_data = data;
		}
		
		public void SetDataSize(int size)
		{
			_dataSize = size;
		}
		
		public void SetDownloadStatus(DOWNLOAD_STATUS status)
		{
			_status = status;
		}

		public void SetDownloadType(DOWNLOAD_TYPE type)
		{
			_type = type;
		}
		
		public void SetDownloadCallback(DownloadCallback target)
		{
			_target = target;
		}
		public int GetID()
		{
			return _id;
		}
		
		public String GetMethodID()
		{
			return _methodID;
		}
		
		public String GetURL()
		{
			return _url;
		}
		
		public String GetFileName()
		{
			return _fileName;
		}
		
		public byte[] GetData()
		{
			return _data;
		}
		
		public int GetDataSize()
		{
			return _dataSize;
		}
		
		public DOWNLOAD_STATUS GetDownloadStatus()
		{
			return _status;
		}

		public DOWNLOAD_TYPE GetDownloadType()
		{
			return _type;
		}
		
		public DownloadCallback GetDownloadCallback()
		{
			return _target;
		}
	}

	private String ConvertURLToFileName(String url) 
	{
		int nameIndex = url.lastIndexOf("/");
		return url.substring( nameIndex + 1, url.length() );
	}
	
	/**
	 * True only when a readable file exists at this path, used exactly as given.
	 */
	private boolean CheckFile(String fileName) 
	{
		File file = new File(fileName);
		
		return file.canRead();
	}
	
	/**
	 * Builds a new task on every call, because an AsyncTask instance can execute only once.
	 */
	public void DownloadThreadFunc(DownloadInfo info)
	{
		WebManager webManager = new WebManager();
		webManager.execute(info);	
	}
	
	public class WebManager extends AsyncTask<DownloadInfo, Integer, DownloadInfo>
	{
		/**
		 * Runs on a background thread and returns the same record on every path; data and size are
		 * set only when the body is read to the end.
		 */
		protected DownloadInfo doInBackground(DownloadInfo... params)
		{		    
		    DownloadInfo info = params[0];

			URL url = null;
		    try 
		    {
		       url = new URL( info.GetURL() );
		    } 
		    catch (MalformedURLException e) 
		    {
		       e.printStackTrace();
		       return info;
		    }
		    
		    URL imgurl = null;
		   
		    HttpURLConnection conn = null;
	    	try 
	    	{
	    		conn = (HttpURLConnection)url.openConnection();
			} 
	    	catch (IOException e1) 
	    	{
				e1.printStackTrace();
			}
	    	
	    	if(conn != null)
	    	{
				conn.setConnectTimeout(TIME_OUT * 1000);
				conn.setReadTimeout(TIME_OUT * 1000);

				try 
				{
					conn.setRequestMethod("GET");
				} 
				catch (ProtocolException e1) 
				{
					e1.printStackTrace();
				}

				conn.setUseCaches(false);
				// Redirects are not followed, so the first response's Location header can be read.
				// The body is then fetched from that target, or from the URL itself when there is none.
				conn.setInstanceFollowRedirects(false);

				// Reading a header sends the request. With redirects off, a redirect's Location
				// comes back here instead of being followed.
				String locationURLString = conn.getHeaderField("Location");
				if(locationURLString == null)
					locationURLString = info.GetURL();

				String fileName = ConvertURLToFileName(locationURLString);

				conn.disconnect();

			    // If a readable file already has this name, nothing is fetched and the record
			    // returns without data.
			    if (!CheckFile(fileName))
			    {
				    try 
				    {
						imgurl = new URL(locationURLString);
					} 
				    catch (MalformedURLException e) 
				    {
						e.printStackTrace();
					}


				    if(imgurl != null)
				    {
				    	conn = null;
						try 
						{
			            	conn = (HttpURLConnection)imgurl.openConnection();
						} 
						catch (IOException e) {
			            	e.printStackTrace();
						}
						
						if(conn != null)
						{
				        	try 
				        	{
								conn.connect();
							} 
				        	catch (IOException e1) 
				        	{
								e1.printStackTrace();
							}
				        	
				            InputStream inputStream = null;
				            
							try 
							{
								inputStream = conn.getInputStream();
							} 
							catch (IOException e1) 
							{
								e1.printStackTrace();
							}
				            
				            if(inputStream != null)
				            {
				            	BufferedInputStream bi = new BufferedInputStream(inputStream);
				            	
				            	if(bi != null)
				            	{
					            	try 
					            	{
										// Read the whole body into a buffer as it arrives
										ByteArrayOutputStream buffer = new ByteArrayOutputStream();
										// Reads in 8192-byte chunks until read returns -1 at end
										// of stream.
										byte[] chunk = new byte[8192];
										int count;
										while ((count = bi.read(chunk, 0, chunk.length)) != -1)
											buffer.write(chunk, 0, count);
										byte[] data = buffer.toByteArray();
										info.SetData(data);
										info.SetDataSize(data.length);
										Log.e(TAG, "ID("+info.GetMethodID()+") "+"Image Download Complete!");
									} 
					            	catch (IOException e) 
					            	{
										e.printStackTrace();
									} 
				            	}
				            }

				            conn.disconnect();
						}
				    }
			    }
	    	}
	    	
			return info;
		}

		/**
		 * Runs on the main thread. Every record needs a non-null callback, because it is called
		 * without a check.
		 */
		protected void onPostExecute(DownloadInfo result) 
		{
			g_downloadthreadWait = false;
			
			result.GetDownloadCallback().DownloadMethod(result);
		}
	}
	
	/**
	 * Starts at most one download per call. When a task ends, the next queued entry waits until
	 * Update is called again, for example by the next DownloadURL.
	 */
	public void Update()
	{
		if(_downloadList.size() > 0)
		{
			if(!g_downloadthreadWait)
			{
				DownloadInfo info = _downloadList.get(0);
				_downloadList.remove(0);
				
				_completeList.add(info);
				
				// Set here on the main thread and cleared in onPostExecute. While it is set, Update
				// starts nothing.
				g_downloadthreadWait = true;
				DownloadThreadFunc(info);
			}
		}
	}
	
	public interface DownloadCallback
	{
		void DownloadMethod(DownloadInfo info);
	}

	/**
	 * Returns the new id (1 for the first request, 2 for the next, and so on), or 0 when CheckURL
	 * rejects the url. The type argument is not stored; every record is marked PNG.
	 */
	public int DownloadURL(String methodID, String url, DOWNLOAD_TYPE type, DownloadCallback target)
	{
		int downLoadID = 0;
		
		if(CheckURL(url))
		{
			DownloadInfo info = new DownloadInfo();
			info.SetID(_downloadID);
			info.SetMethodID(methodID);
			info.SetURL(url);
			info.SetData(null);
			info.SetDataSize(0);
			info.SetDownloadStatus(DOWNLOAD_STATUS.DOWNLOAD_STATUS_WAIT);
			info.SetDownloadType(DOWNLOAD_TYPE.DOWNLOAD_TYPE_IMAGE_PNG);
			info.SetDownloadCallback(target);
			_downloadList.add(info);
			
			_downloadID++;
			
			Update();
			
			downLoadID = info.GetID();
		}
		
		return downLoadID;
	}

	public boolean CheckURL(String url)
	{
		return true;
	}
	
	/**
	 * Linear scan in which a later match overwrites an earlier one. Returns null when no record
	 * has the id.
	 */
	public DownloadInfo GetResult(int id)
	{
		DownloadInfo info = null;
		for (DownloadInfo complete : _completeList)
			if (complete.GetID() == id)
				info = complete;
		
		return info;
	}

	/**
	 * When no record matches, remove(null) leaves the list unchanged, since the list never holds
	 * null.
	 */
	public void RemoveResult(int id)
	{
		_completeList.remove(GetResult(id));
	}
}
