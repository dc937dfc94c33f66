/*
 * Helpers for package files in MyConstant.dirName: toFileSize returns what
 * FileInputStream.available reports for the current package, or 0 on any error, and delete removes
 * both a fixed-name package and the current one.
 */
package com.elberio.cfeduplatform.update;

import java.io.File;
import java.io.FileInputStream;

public class MyFileSize {
	
	public static int toFileSize(){
		
		File file = new File(MyConstant.dirName + MyConstant.appname);
		FileInputStream fs;
		int size = 0;
		try {
			fs = new FileInputStream(file);
			size = fs.available();
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	
	public static void delete(){
		File file = new File(MyConstant.dirName + "CFEduPlatform.apk");
		File file1 = new File(MyConstant.dirName + MyConstant.appname);
		if (file.exists())
			file.delete();
		if (file1.exists())
			file1.delete();
	}

}
