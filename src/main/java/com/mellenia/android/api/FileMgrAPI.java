/*
 * Uploads a local file to one of two endpoints as the single "file" part of a POST through the
 * inherited request, and the answer goes to the callback.
 */
package com.mellenia.android.api;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

import java.io.File;

public class FileMgrAPI extends MelleniaAPI {
	/** 上传联系人头像 **/
	private static final String URL_UPLOAD_CONTACT_ICON = "/api/FileMgr/UploadContactIcon";
	/** 上传评论文件 **/
	private static final String URL_UPLOAD_COMMENT_FILE = "/api/FileMgr/UploadCommentFile";

	/**
	 * Multipart upload of the file part "file"; the answer's "url" is the stored path.
	 */
	public static void uploadContactIcon(RequestCallBack callback, String filePath) {
		RequestParams parameters = new RequestParams();
		// new File only wraps the path, so a missing file is not noticed at this point, and a null
		// filePath makes the File constructor throw NullPointerException.
		parameters.put("file", new File(filePath));

		request(URL_UPLOAD_CONTACT_ICON, "POST", null, parameters, null, callback);
	}

	public static void uploadCommentFile(RequestCallBack callback, String filePath) {
		RequestParams parameters = new RequestParams();
		parameters.put("file", new File(filePath));

		request(URL_UPLOAD_COMMENT_FILE, "POST", null, parameters, null, callback);
	}
}
