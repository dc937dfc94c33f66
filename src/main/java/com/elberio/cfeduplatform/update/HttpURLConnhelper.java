/*
 * Fetches the whole body of a URL as a byte array over HttpURLConnection with 3-second connect and
 * read timeouts. It returns null for any response other than 200 and for any exception, so callers
 * need only a null check. Otherwise the body is read in 8 KB chunks into an in-memory buffer.
 */
package com.elberio.cfeduplatform.update;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpURLConnhelper {
	
	public static byte[] loadByteFromURL(String url){
		URL urlobj = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		byte[] buffer = new byte[8*1024];
		int len = 0;
		try {
			urlobj = new URL(url);
			HttpURLConnection httpconn = (HttpURLConnection) urlobj.openConnection();
			httpconn.setReadTimeout(3000);
			httpconn.setConnectTimeout(3000);
			if (httpconn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			bis = new BufferedInputStream(httpconn.getInputStream());
			while ((len = bis.read(buffer)) != -1){
				baos.write(buffer, 0, len);
				baos.flush();
			}
			
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally{
			try {
				if (bis != null)
					bis.close();
				if (baos != null)
					baos.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
}
