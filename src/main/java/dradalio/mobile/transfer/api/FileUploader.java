/*
 * Uploader contract: call connect() first, then upload sends a file and reports progress through
 * the callback.
 */
package dradalio.mobile.transfer.api;

import java.io.IOException;

import dradalio.mobile.image.model.CommitFileModel;

public interface FileUploader {
	void connect();

	void setRemoteDir(String remoteDir);

	void upload(CommitFileModel file, String remoteDir, StatusCallback callback)
			throws IOException;
}
