/*
 * Fetches text or raw streams over HTTP through HttpURLConnection, for GET and for POST with a
 * body. The get4StreamReader and post4StreamReader methods open the connection, read the charset
 * from the response Content-Type through getEncode and wrap the body in a reader.
 * string4StreamReader then drains and closes that reader, and get4String and post4String chain the
 * two steps. Exceptions inside each request's try block are caught and logged, and the method
 * returns null, which string4StreamReader turns into an empty string.
 */
package com.telnorix.saymeet.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util4Request {

	/**
	 * Takes the token after "charset=" from a Content-Type value, e.g. "text/html; charset=UTF-8"
	 * gives "UTF-8". With no match, or a null header (the matcher throws and the catch swallows
	 * it), the result stays "gbk".
	 */
	private String getEncode(String contentType){
		String encode ="gbk";
		try{
			Pattern p = Pattern.compile("(?<=charset=)([\\w-]*)", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(contentType);
			if(m.find())
				encode = m.group();
		}catch(Exception e){
		}
		return encode;
	}

	/**
	 * 输入流转化为String
	 * 
	 * @param isr
	 *            输入流
	 * @return 返回获取的String
	 */
	public String string4StreamReader(InputStreamReader isr) {
		// Reads line by line and rejoins the lines with CRLF, so lines "a" and "b" become "a\r\nb"
		// once the final trim removes the trailing separator and any whitespace at the edges.
		StringBuilder buffer = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				buffer.append(line);
				buffer.append("\r\n");
			}
			br.close();
		} catch (Exception e) {
			// A null reader makes the BufferedReader constructor throw, so a failed request ends
			// up here and yields an empty string.
			Log.i("Util4Request", "string4StreamReader:" + e.getMessage());
			return "";
		} finally {
			// Closing again in finally covers the exception path, where the close inside the try
			// was skipped.
			try {
				if (br != null)
					br.close();
				if (isr != null)
					isr.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("Util4Request", "string4StreamReader:" + e.getMessage());
			}
		}
		return buffer.toString().trim();
	}

	public InputStreamReader post4StreamReader(String wholeReqUrl){
		InputStreamReader isr=null;
		try{
			// Splits at the first '?' into endpoint and body. A URL without '?' gives index -1,
			// substring throws, and the method returns null.
			int index=wholeReqUrl.indexOf("?");
			String reqUrl=wholeReqUrl.substring(0,index);
			String params=wholeReqUrl.substring(index+1);
			isr=post4StreamReader(reqUrl,params);
		}catch(Exception e){
			e.printStackTrace();
			Log.i("Util4Request", "post4StreamReader1:" + e.getMessage());
		}
		return isr;
	}
	public InputStreamReader post4StreamReader(String reqUrl, String params) {
		InputStreamReader isr=null;
		try {
			Log.i("Util4Request", reqUrl);
			// Only whitespace is replaced, e.g. "a b" becomes "a%20b"; every other character is
			// sent as given.
			params = params.replaceAll("\\s", "%20");
			URL url = new URL(reqUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-agent", "Mozilla/5.0");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(30000);

			// The body has to be written and closed before getContentType, because that call makes
			// the connection send the request and read the response headers.
			OutputStreamWriter out = new OutputStreamWriter(
					conn.getOutputStream(), "utf-8");
			out.write(params);
			out.flush();
			out.close();
			
			String type=getEncode(conn.getContentType());
			if(type!=null)
				isr = new InputStreamReader(conn.getInputStream(),type);
			else
				isr = new InputStreamReader(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Util4Request", "post4StreamReader2:" + e.getMessage()+"："+reqUrl);
		}
		return isr;
	}
	
	public InputStreamReader get4StreamReader(String address) {

		InputStreamReader isr = null;
		try {
			address = address.replaceAll("\\s", "%20");
			URL url = new URL(address);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-agent", "Mozilla/5.0");
			conn.setConnectTimeout(30000);
			// getContentType connects and reads the headers, and the body reader then decodes with
			// the parsed charset, or with gbk when none is found.
			String type=getEncode(conn.getContentType());
			if(type!=null)
				isr = new InputStreamReader(conn.getInputStream(),type);
			else
				isr = new InputStreamReader(conn.getInputStream());
		} catch (Exception e) {
			// The query holds the user id and token, and an HTTP error's message repeats it.
			Log.i("Util4Request", "get4StreamReader:" + e.getClass().getName()+"："+address.split("\\?")[0]);
		}
		return isr;
	}

	/**
	 * 输入流
	 * 
	 * @param address
	 *            路径
	 * @return 返回获取的InputStream
	 */
	public InputStream get4Stream(String address) {

		InputStream stream = null;
		try {
			address = address.replaceAll("\\s", "%20");
			URL url = new URL(address);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-agent", "Mozilla/5.0");
			conn.setConnectTimeout(30000);
			getEncode(conn.getContentType());
			// The raw stream is returned unwrapped, and the caller is responsible for closing it.
			stream = conn.getInputStream();
		} catch (Exception e) {
			Log.i("Util4Request", "get4StreamReader:" + e.getMessage()+"："+address);
		}

		return stream;
	}

	/**
	 * Returns "" when the request failed, because the null reader sends string4StreamReader down
	 * its catch path.
	 */
	public String get4String(String address) {
		InputStreamReader is = get4StreamReader(address);
		return string4StreamReader(is);
	}
	public String post4String(String address,String args) {
		InputStreamReader is = post4StreamReader(address,args);
		return string4StreamReader(is);
	}
	public String post4String(String address) {
		InputStreamReader is = post4StreamReader(address);
		return string4StreamReader(is);
	}

}
