package com.telnorix.saymeet.util;

import com.telnorix.saymeet.Contants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Blocking requests for worker threads, over Util4Request. None throws; a failed request gives "".
 */
public class HttpUtil {

	/**
	 * POSTs requestData ("a=1&b=2") as the form body to path and returns the reply text.
	 */
	public static String visitHttpByPost(String path, String requestData) {
		return new Util4Request().post4String(path, requestData);
	}

	/**
	 * GETs url (query included) and returns the reply text.
	 */
	public static String visitHttpByGet(String url) {
		return new Util4Request().get4String(url);
	}

	/**
	 * Downloads frame index of sticker pack name. flag 1 saves it as
	 * filePaht/name/name_index, flag 0 as the pack's tab icon filePaht/name/icon, flag 2 as a
	 * received frame fileReceivePath/name/name_index. Returns the bytes saved, 0 on failure.
	 */
	public static int visitHttpImageByGet(String name, int index, int flag) {
		String dir = flag == 2 ? Contants.fileReceivePath : Contants.filePaht;
		if (dir == null) {
			return 0;
		}
		File file = new File(dir + name + File.separator + (flag == 0 ? "icon" : name + "_" + index));
		InputStream in = new Util4Request().get4Stream(Contants.SERVER_FACEMALL_IMG + "sticker/" + name + "/" + index + ".gif");
		if (in == null) {
			return 0;
		}
		int count = 0;
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				count += n;
			}
		} catch (IOException e) {
			e.printStackTrace();
			count = 0;
		} finally {
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
		if (count == 0) {
			file.delete();
		}
		return count;
	}
}
