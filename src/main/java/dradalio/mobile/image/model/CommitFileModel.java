/*
 * Pairs a local file with the id it is stored under on the server. getFileName builds that stored
 * name from the id plus the local file's extension.
 */
package dradalio.mobile.image.model;

import java.io.File;
import java.io.Serializable;

/**
 * 要上传的文件：服务器上的存储名由文件id和文件扩展名组成
 */
public class CommitFileModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileId;
	private File file;

	public CommitFileModel(String fileId, File file) {
		this.fileId = fileId;
		this.file = file;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public File getFile() {
		return file;
	}

	/** 服务器上的存储名，如 id.jpg；无扩展名时为id；保存文件信息时作为filephicialname */
	public String getFileName() {
		String name = file.getName();
		int dot = name.lastIndexOf(".");
		if (dot == -1) {
			return fileId;
		}
		// substring(dot) keeps the dot, and only the last dot counts. With id "42", "photo.tar.gz"
		// gives "42.gz" and "README" gives "42".
		return fileId + name.substring(dot);
	}
}
