package dradalio.mobile.image.model;

/**
 * 相册中的一张图片（MediaStore的一行）
 */
public class PhotoInfo {

	/** MediaStore中的_ID，已选图片以它为键 */
	public int photoId;
	/** 显示用的路径，已选图片以它为值 */
	public String thumbnailPath;
	/** 原图路径 */
	public String filePath;
}
