/*
 * Receives a status message, a progress value and the file it concerns.
 */
package dradalio.mobile.transfer.api;

import dradalio.mobile.image.model.CommitFileModel;

public interface StatusCallback {
    void onStatus(String message, long progress, CommitFileModel commitFileModel);
}
