/*
 * Keeps entries whose name doesn't start with a dot and whose length is above zero;
 * ChooseFileActivity uses it for every directory listing.
 */
package dradalio.mobile.serviceUploadFile;

import java.io.File;
import java.io.FileFilter;

public class VisibleFileFilter implements FileFilter{
	
	/** 接受的文件路径,确保不是隐藏文件和零字节 */
	public boolean accept(File file) {
		return !file.getName().startsWith(".") && file.length()>0;
	}
}
