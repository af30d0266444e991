/*
 * Callback that receives byte counts while a file is downloaded.
 */
package dradalio.mobile.transfer.api;

import java.io.File;

public interface ProgressListener {
	public void onDownloadProgress(String remoteDir, long total, long current,
			long panelNoteId, File file, Object attachmentId);
}
