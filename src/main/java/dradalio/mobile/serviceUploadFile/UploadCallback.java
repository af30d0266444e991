/*
 * Declares the callbacks an upload flow reports through: dialog and toast display, per-index
 * progress, success, failure and finish, whether the current file is last, and the type picked in
 * the popup.
 */
package dradalio.mobile.serviceUploadFile;

public interface UploadCallback {
    public void releaseMemoryListener();// 释放控件内存
    public void showUploadDialog(String message);// 显示提交文件的等待框
    public void publicToast(String toast);
    public void uploadFileStart();//开始上传文件
    public void uploadFileLoading(int index,int progress,int uploadType);//正在上传文件
    public void uploadFileSuccess();//文件上传成功
    public void uploadFileFail(int index,String fileName);//文件上传失败
    public void uploadFileError(String errorMsg);//上传失败,需要弹出提示信息
    public void uploadFileFinish(String saveFileInfos);//单个文件上传完毕
    public void isLastUploadFile(boolean isLastFile);//是否是上传队列最后一个文件
    public void closeUploadDialog();//关闭上传弹出框
    public void popupWindowCheckedListener(String uploadType);//选择上传文件类型
}
