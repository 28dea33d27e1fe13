/*
 * Reads the video path, thumbnail paths and duration from the bundle stored under
 * "qupai.edit.result" in an edit result Intent.
 */
package com.pelnovel.traveller.Media;

import android.content.Intent;
import android.os.Bundle;

public class EditResult {
	/*
	 * path // 视频路径 thumbnail // 缩略图路径 duration // 时长
	 */
	private final Bundle resultBundle;

	public EditResult(Intent data) {
		// If the Intent lacks that extra, resultBundle is null and every getter throws.
		resultBundle = data.getBundleExtra("qupai.edit.result");
	}

	// 视频信息
	// 视频路径
	public String getPath() {
		return resultBundle.getString("path");
	}

	// 获取视频缩略图
	public String[] getThumbnails() {
		return resultBundle.getStringArray("thumbnail");
	}

	// 视频时长
	public long getDuration() {
		return resultBundle.getLong("duration");
	}

}
