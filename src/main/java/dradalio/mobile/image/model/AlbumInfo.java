/*
 * Plain holder for one album: its bucket id and name, its cover and thumbnail paths, and its
 * photos. getName and setName read and write bucketName.
 */
package dradalio.mobile.image.model;

import java.util.ArrayList;

/**
 * 相册（MediaStore的一个文件夹），或"全部图片"、"最近图片"
 */
public class AlbumInfo {

	public int bucketId;
	public String bucketName;
	public String coverPath;
	public String thumbnailPath;
	/**
	 * Starts as an empty list rather than null. setPhotos replaces the list by reference.
	 */
	public ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();

	public String getName() {
		return bucketName;
	}

	public void setName(String name) {
		bucketName = name;
	}

	public ArrayList<PhotoInfo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<PhotoInfo> photos) {
		this.photos = photos;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}
}
