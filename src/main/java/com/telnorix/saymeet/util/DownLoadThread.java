/*
 * Downloads one byte range of a remote file into the shared image cache file, as one of several
 * Runnables that each own a range. Progress survives restarts through a small text file named
 * after the thread id on external storage. That file holds the next offset and is rewritten after
 * every chunk. The shared ProgressBar is advanced under its own lock, and the Handler receives
 * message 0 for each chunk.
 */
package com.telnorix.saymeet.util;

import android.os.Environment;
import android.os.Handler;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadThread implements Runnable{

	/**
	 * Inclusive range bounds, sent as they are in the Range header; startPostion moves forward as
	 * bytes are written.
	 */
	private int startPostion;  //当前线程下载数据的开始位置
	private int endPostion;
	private String path;
	private int id;
	private Handler handler;
	private int totalprocess;
	private ProgressBar progressBar;
	public DownLoadThread(int id,int startPostion,int endPostion,String path,Handler handler,int totalprocess,ProgressBar progressBar) {
		this.startPostion=startPostion;
		this.endPostion=endPostion;
		this.path=path;
		this.id=id;
		this.handler=handler;
		this.totalprocess=totalprocess;
		this.progressBar=progressBar;
	}
	
	@Override
	public void run() {
		
		try {

			System.out.println("我是第"+id+"个线程,我要下载的位置是"+startPostion+"~"+endPostion);
			URL url=new URL(path);
			HttpURLConnection conn=(HttpURLConnection) url.openConnection();
			File infofile=new File(Environment.getExternalStorageDirectory(), id+".txt");
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			//判断文件是否存在
			if(infofile.exists()&&infofile.length()>0){
				// The progress file holds the next byte offset as text. Bytes already fetched are
				// added to the shared bar before startPostion moves to that offset.
				FileInputStream fis=new FileInputStream(infofile);
				byte[] buffer=new byte[1024];
				int len=fis.read(buffer);
				String newpostion=new String(buffer,0,len);
				int newstartPostion=Integer.parseInt(newpostion);  //字节距离
				synchronized(progressBar){
					int downloadcount=newstartPostion-startPostion; //已经下载的字节总数
					if(downloadcount>=0){
						progressBar.incrementProgressBy(downloadcount);
					}
				}
				startPostion=newstartPostion;
				fis.close();
			}
			//请求服务器只返回部分数据
			//请求头，里面放了开始位置，和结束位置
			conn.setRequestProperty("Range", "bytes="+startPostion+"-"+endPostion);
			/*   206请求部分资源成功码
			 *   请求全部资源成功码为200                                                        
			 */
			int code=conn.getResponseCode();
			// Only a 206 partial response is written; any other status, including a full 200
			// reply, leaves the file and the saved progress untouched.
			if(code==206){
				// Mode rwd writes file content to storage synchronously, and seeking to
				// startPostion lets several threads fill their own parts of one file.
				RandomAccessFile file=new RandomAccessFile(getFileName(), "rwd");
				file.seek(startPostion);//文件从哪个位置开始写数据
				InputStream is=conn.getInputStream();
				byte[] buffer=new byte[1024];
				int len=-1;
				while((len=is.read(buffer))!=-1){
					//实时记录下载的位置
					file.write(buffer, 0,len);
					FileOutputStream fos=new FileOutputStream(infofile);
					startPostion=startPostion+len;
					synchronized(progressBar){
						progressBar.incrementProgressBy(len);
						handler.sendEmptyMessage(0);
					}
					// The saved value is the offset of the next byte to fetch: for example, start
					// 1000 plus a 1024-byte chunk saves 2024.
					fos.write((startPostion+"").getBytes());
					fos.flush();
					fos.close();
				}
				
				file.close();
				
				System.out.println("线程"+id+"下载完毕");
				// Removing the progress file marks the range as done, so a later run with this id
				// starts from the start it is given.
				infofile.delete();
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getFileName() {
		return ImageUtil.getImgCacheUrl();
	}

}
