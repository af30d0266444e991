/*
 * Uploads three kinds of input: a single captured photo, a batch of selected photos that are
 * compressed in the background first, or a list of files. Each entry point clears the collected
 * upload records and skips names found in WebViewActivity.filterFiles. It then finds the last file
 * that is not skipped, optionally requests an upload path, and queues one UploadTask per remaining
 * file on the supplied executor. Each task uploads through the transfer uploader and reports
 * progress, success, failure and the final result to the listener. State is shared through static
 * fields of WebViewActivity and LZApplication and through this object's uploadInfo and lastFile
 * fields.
 */
package dradalio.mobile.serviceUploadFile;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.FrameLayout;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import dradalio.mobile.image.model.CommitFileModel;
import dradalio.mobile.main.WebViewActivity;
import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.service.DateService;
import dradalio.mobile.transfer.api.StatusCallback;
import dradalio.mobile.transfer.impl.UploaderFactory;
import dradalio.mobile.util.BitmapCompressor;
import dradalio.mobile.util.FileLengthHelper;
import dradalio.mobile.util.LogUtil;
import dradalio.mobile.util.StoragePaths;

public class FileUploader {

    /**
     * Receives every upload event and also serves as the Activity context: it is cast to Activity
     * in several places, so any object that is not an Activity fails there with a
     * ClassCastException.
     */
    private UploadCallback listener;
    
    /**
     * Runs every UploadTask; if it runs them one at a time in submission order, the task flagged
     * as last runs after all the others.
     */
    private Executor executor;

    public FileUploader(UploadCallback listener, Executor executor) {
        this.listener = listener;
        this.executor = executor;
    }

    /**
     * Reuses existingPopup when one is passed. Otherwise it builds a popup whose selected type is
     * forwarded to listener.popupWindowCheckedListener. The new popup is not returned, so a later
     * call with null builds another one.
     */
    public void showUploadPopup(String typeString, UploadTypePopupWindow existingPopup, FrameLayout frameLayout) {
        UploadTypePopupWindow popupWindow = existingPopup;
        if (popupWindow == null)
            popupWindow = new UploadTypePopupWindow((Activity) listener, typeString, new UploadTypePopupWindow.OnTypeSelectedListener() {
                    @Override
                    public void onTypeSelected(String type) {
                        listener.popupWindowCheckedListener(type);
                    }

                });
        popupWindow.toggle(frameLayout);
    }

    /**
     * Scratch holder for the name being checked inside the upload loops; the search loops reset it
     * to null once they find their index.
     */
    private String currentFileName;
    
    /**
     * Uploads one captured photo as index 1 with upload type 1, and always flags it as the last
     * file. It returns early with the dialog closed if the file is missing or its name is in
     * filterFiles.
     */
    public void uploadFile(String uuidFileName) {
        uploadInfo = null;
        lastFile = true;
        listener.isLastUploadFile(lastFile);
        listener.showUploadDialog("正在准备上传拍照图片");
        // getPhotographDir ends with a separator, so the name is appended directly, giving for
        // example ".../photograph/" + "abc.jpg".
        String filePath = StoragePaths.getPhotographDir((Activity) listener) + uuidFileName;
        File file = new File(filePath);
        if (!file.exists()) {
            listener.publicToast("拍照出现错误,请重试！");
            listener.closeUploadDialog();
            return;
        }
        if (WebViewActivity.filterFiles.indexOf(uuidFileName) != -1) {
            WebViewActivity.mCurrentUploadingFileId = "NoFileUpload";
            listener.closeUploadDialog();
            return;
        }
        // An upload path is requested only when both folderType and folder are non-empty;
        // otherwise the path already stored in the preferences is used.
        if (!TextUtils.isEmpty(WebViewActivity.folderType) && !TextUtils.isEmpty(WebViewActivity.folder))
            new DateService().requestUploadPath((Activity) listener, WebViewActivity.folderType, WebViewActivity.folder);
        executor.execute(new UploadTask(file, 1, true, 1, WebViewActivity.isSaveFileInfo));
    }

    /**
     * Compression runs in CompressTask's background thread; uploads start only in its
     * onPostExecute, on the UI thread.
     */
    public void uploadSelectedPhotos(int compressModel) {
        uploadInfo = null;
        lastFile = false;
        listener.showUploadDialog("正在准备上传" + WebViewActivity.mSelectedFileCount + "张照片");
        new CompressTask().execute(compressModel);
    }
    
    /**
     * Only the first mSelectedFileCount entries of list are read, so list must hold at least that
     * many. Upload type 3, with 1-based indexes.
     */
    public void uploadFiles(List<File> list) {
        uploadInfo = null;
        lastFile = false;
        listener.showUploadDialog("正在准备上传" + WebViewActivity.mSelectedFileCount + "个文件");
        // Scans backwards for the last name not in filterFiles. With names a, b, c where c is
        // filtered, index 2 is skipped and mLastUploadFileIndex becomes 1. The index is not reset
        // here, so it must already be -1 on entry for the all-filtered check below to work.
        for (int i = WebViewActivity.mSelectedFileCount - 1; i >= 0; i--) {
            currentFileName = list.get(i).getName();
            if (WebViewActivity.filterFiles.indexOf(currentFileName) == -1) {
                WebViewActivity.mLastUploadFileIndex = i;
                currentFileName = null;
                break;
            }
            currentFileName = null;
        }
        if (WebViewActivity.mLastUploadFileIndex == -1) {
            WebViewActivity.mCurrentUploadingFileId = "NoFileUpload";
            listener.closeUploadDialog();
            listener.releaseMemoryListener();
            return;
        }
        if (!TextUtils.isEmpty(WebViewActivity.folderType) && !TextUtils.isEmpty(WebViewActivity.folder))
            new DateService().requestUploadPath((Activity) listener, WebViewActivity.folderType, WebViewActivity.folder);
        // lastFile is true only at mLastUploadFileIndex, and the listener is told the flag before
        // each file is queued. Filtered entries are skipped without queuing a task.
        for (int i = 0; i < WebViewActivity.mSelectedFileCount; i++) {
            currentFileName = list.get(i).getName();
            lastFile = (i == WebViewActivity.mLastUploadFileIndex);
            listener.isLastUploadFile(lastFile);
            if (WebViewActivity.filterFiles.indexOf(currentFileName) == -1) {
                executor.execute(new UploadTask(list.get(i), i + 1, lastFile, 3, WebViewActivity.isSaveFileInfo));
            } else {
                WebViewActivity.mCurrentUploadingFileId = "NoFileUpload";
                if (!lastFile || WebViewActivity.mUploadFilesCount != 0)
                    continue;
                listener.closeUploadDialog();
                return;
            }
        }
        
    }

    /**
     * Compresses the selected photos into the photo directory on a background thread, then queues
     * their uploads from the UI thread.
     */
    private class CompressTask extends AsyncTask<Integer, Void, Void> {

        protected Void compressFiles(Integer... params) {
            // Marks the current state as compression so other code can tell that no upload id
            // exists yet.
            WebViewActivity.mCurrentUploadingFileId = "compressionImage";
            String photoDir = StoragePaths.getPhotoDir(LZApplication.getInstance().getApplicationContext());
            int model = params[0];
            for (int i = 0; i < WebViewActivity.mSelectedFileCount; i++) {
                   
                    File file;
                    LogUtil.log("WebViewActivity", "=========异步任务执行中=========" + (i + 1));
                    // Stops if the upload dialog exists but has been dismissed. After
                    // cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no
                    // uploads are queued.
                    if (WebViewActivity.uploadDialog != null
                            && !WebViewActivity.uploadDialog.isShowing() && !isCancelled()) {
                        LogUtil.log("WebViewActivity", "------------取消异步任务------------" + (i + 1));
                        cancel(true);
                        break;
                    }
                    String currFilePath = LZApplication.mSelectedPhotoSparseArray.valueAt(i);
                    // Holds only the file name, not a path: "/sdcard/DCIM/a.jpg" gives "a.jpg",
                    // and destPath becomes photoDir + "a.jpg".
                    String srcFilePath = currFilePath.substring(currFilePath.lastIndexOf("/") + 1);
                    String destPath = photoDir + srcFilePath;
                    if (WebViewActivity.filterFiles.indexOf(srcFilePath) == -1) {
                        file = new File(currFilePath);
                        try {
                            switch (model) {
                                case LZApplication.RESULT_IMAGE_TYPE_SMALL:
                                    destPath = BitmapCompressor.compressFile(file, currFilePath, destPath, model);
                                    break;
                                case LZApplication.RESULT_IMAGE_TYPE_DEFINITION:
                                    destPath = BitmapCompressor.compressFile(file, currFilePath, destPath, model);
                                    break;
                                case LZApplication.RESULT_IMAGE_TYPE_ORIGINAL:
                                    destPath = BitmapCompressor.compressImage(currFilePath, destPath, LZApplication.RESULT_IMAGE_TYPE_ORIGINAL);
                                    break;
                            }
                            // Replaces the selected entry with the compressed copy so the upload
                            // reads the copy; an empty result keeps the original path.
                            if (!TextUtils.isEmpty(destPath)) {
                                LZApplication.mSelectedPhotoSparseArray.setValueAt(i, destPath);
                            }
                        } catch (Exception e) {
                            LogUtil.log("WebViewActivity", "文件复制出错" + String.valueOf(e.getMessage()));
                        }

                    }
                }
            return null;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            return compressFiles(params);
        }
        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after a cancel; it only releases memory and queues no
            // uploads.
            listener.releaseMemoryListener();
            LogUtil.log("WebViewActivity", "************取消文件压缩上传操作************");
        }

        /**
         * Works like uploadFiles, but reads names and paths from mSelectedPhotoSparseArray, which
         * now point to the compressed copies, and uses upload type 2. It needs the same -1
         * starting value of mLastUploadFileIndex.
         */
        protected void uploadCompressedFiles(Void result) {
            LogUtil.log("WebViewActivity", "+++++++++++++++文件压缩上传操作成功+++++++++++++++");
            for (int i = WebViewActivity.mSelectedFileCount - 1; i >= 0; i--) {
                currentFileName = LZApplication.mSelectedPhotoSparseArray.valueAt(i).substring(
                        LZApplication.mSelectedPhotoSparseArray.valueAt(i).lastIndexOf("/") + 1);
                if (WebViewActivity.filterFiles.indexOf(currentFileName) == -1) {
                    WebViewActivity.mLastUploadFileIndex = i;
                    currentFileName = null;
                    break;
                }
            }
            if (WebViewActivity.mLastUploadFileIndex == -1) {
                WebViewActivity.mCurrentUploadingFileId = "NoFileUpload";
                listener.closeUploadDialog();
                listener.releaseMemoryListener();
                return;
            }
            if (!TextUtils.isEmpty(WebViewActivity.folderType) && !TextUtils.isEmpty(WebViewActivity.folder))
                new DateService().requestUploadPath((Activity) listener, WebViewActivity.folderType, WebViewActivity.folder);
            for (int j = 0; j < WebViewActivity.mSelectedFileCount; j++) {
                currentFileName = LZApplication.mSelectedPhotoSparseArray.valueAt(j).substring(
                        LZApplication.mSelectedPhotoSparseArray.valueAt(j).lastIndexOf("/") + 1);
                lastFile = (j == WebViewActivity.mLastUploadFileIndex);
                listener.isLastUploadFile(lastFile);
                if (WebViewActivity.filterFiles.indexOf(currentFileName) == -1) {
                    File file = new File(LZApplication.mSelectedPhotoSparseArray.valueAt(j));
                    executor.execute(new UploadTask(file, j + 1, lastFile, 2, WebViewActivity.isSaveFileInfo));
                } else {
                    WebViewActivity.mCurrentUploadingFileId = "NoFileUpload";
                    if (lastFile && WebViewActivity.mUploadFilesCount == 0) {
                        listener.closeUploadDialog();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            uploadCompressedFiles(result);
            
        }

    }

    /**
     * Comma-joined records, one per successful upload, appended by each task's status callback and
     * reset to null by every entry point.
     */
    private String uploadInfo;
    /**
     * Flag of the most recently queued file; each UploadTask keeps its own copy, taken when the
     * task is built.
     */
    private boolean lastFile;

    /**
     * Uploads one file and reports its status. The task that carries lastFile also delivers the
     * collected uploadInfo.
     */
    public class UploadTask implements Runnable {
        private int index;
        private File file;
        private int uploadType;
        private CommitFileModel model;
        private boolean lastFile;
        private String saveFileInfo;

        public UploadTask(File file, int index, boolean lastFile, int uploadType, String save) {
            this.file = file;
            this.index = index;
            this.lastFile = lastFile;
            this.uploadType = uploadType;
            this.saveFileInfo = save;
        }

        @Override
        public void run() {
            try {
                // The task does nothing once the dialog has been dismissed. If uploadDialog is
                // null, the resulting exception is caught below and reported through
                // uploadFileError.
                if (WebViewActivity.uploadDialog.isShowing()) {
                    // A fresh random id for each file serves as both the model's id and the
                    // globally visible current-upload id.
                    WebViewActivity.mCurrentUploadingFileId = UUID.randomUUID().toString();
                    listener.uploadFileStart();
                    model = new CommitFileModel(WebViewActivity.mCurrentUploadingFileId, file);
                    model.setFileId(WebViewActivity.mCurrentUploadingFileId);
                    dradalio.mobile.transfer.api.FileUploader uploader = UploaderFactory.createUploader();
                    uploader.connect();
                    uploader.upload(model, LZApplication.getInstance().getSpUtil().getUploadPath(), new StatusCallback() {

                        @Override
                        public void onStatus(String reply, long size, CommitFileModel cfm) {
                            String fileName = null;
                            String extendName = null;
                            // The name is split at its last dot: "photo.v2.jpg" gives "photo.v2"
                            // and "jpg", while "README" gives "README" and an empty extension.
                            if (reply.equals(LZApplication.FTP_UPLOAD_SUCCESS)) {
                                LogUtil.log("WebViewActivity", "文件上传成功！");
                                if (model.getFile().getName().lastIndexOf(".") == -1) {
                                    fileName = model.getFile().getName();
                                    extendName = "";
                                } else {
                                    fileName = model.getFile().getName().substring(0, model.getFile().getName().lastIndexOf("."));
                                    extendName = model.getFile().getName()
                                            .substring(model.getFile().getName().lastIndexOf(".") + 1);
                                }
                                String fileLength = FileLengthHelper.getFileLength(model.getFile());
                                LogUtil.log("WebViewActivity", fileName + "===" + extendName);
                                // A value of "1" makes DateService build the record. Any other
                                // value builds a brace-delimited record with unquoted keys
                                // locally. A DateService failure is logged and leaves uploadInfo
                                // unchanged.
                                if (saveFileInfo.equals("1")) {
                                    try {
                                        if (TextUtils.isEmpty(uploadInfo)) {
                                            uploadInfo = new DateService().saveFileInfo(fileName, extendName, model.getFileName(),
                                                    fileLength, WebViewActivity.folder);
                                        } else {
                                            uploadInfo = uploadInfo + ","
                                                    + new DateService().saveFileInfo(fileName, extendName, model.getFileName(),
                                                    fileLength, WebViewActivity.folder);
                                        }
                                    } catch (Throwable e) {
                                        LogUtil.log("WebViewActivity", "MobileDateService().saveUploadFileInfo()出错" + e.getMessage());
                                    }
                                } else if (TextUtils.isEmpty(uploadInfo)) {
                                    // For example
                                    // {filename:"a",fileextendname:"jpg",filephicialname:"x",filelength:"1"}.
                                    uploadInfo = "{filename:\"" + fileName + "\"," + "fileextendname:\"" + extendName + "\"," + "filephicialname:\""
                                            + model.getFileName() + "\"," + "filelength:\"" + fileLength + "\"" + "}";
                                } else {
                                    uploadInfo = uploadInfo + ",{filename:" + "\"" + fileName + "\"," + "fileextendname:" + "\"" + extendName + "\","
                                            + "filephicialname:" + "\"" + model.getFileName() + "\"," + "filelength:" + "\"" + fileLength + "\"" + "}";
                                }
                                listener.uploadFileSuccess();
                            } else if (reply.equals(LZApplication.FTP_UPLOAD_LOADING)) {
                                // Progress is forwarded only while the activity is not finishing;
                                // the long size is narrowed to int.
                                if (!((Activity) listener).isFinishing()) {
                                    listener.uploadFileLoading(index, (int) size, uploadType);
                                }
                            } else if (reply.equals(LZApplication.FTP_UPLOAD_FAIL)) {

                                // A failure is reported with this task's index and file name; it
                                // is not added to uploadInfo.
                                listener.uploadFileFail(index, file.getName());
                                LogUtil.log("WebViewActivity", "文件上传失败，更新UI" + file.getName());
                            }
                        }
                    });
                    // Only the last file's task reports the finish, after upload returns and only
                    // if the dialog is still showing. It passes whatever records have been
                    // appended so far.
                    if (lastFile && WebViewActivity.uploadDialog.isShowing()) {
                        listener.uploadFileFinish(uploadInfo);
                        LogUtil.log("WebViewActivity", "===============================finish===========================");
                    }
                }
            } catch (Exception e) {
                // String.valueOf turns a null exception message into "null" rather than passing
                // null on.
                listener.uploadFileError(String.valueOf(e.getMessage()));
                LogUtil.log("WebViewActivity", "=============文件上传出错===============" + e.getMessage());
            }
        }

    }
}
