/*
 * Asks the server for its version info with an empty POST to the path constant inherited as
 * URL_SERVER_VER_INFO.
 */
package com.mellenia.android.api;

import com.mellenia.android.httpclient.RequestCallBack;
import com.mellenia.android.httpclient.RequestParams;

public class MelleniaServerAPI extends MelleniaAPI {

	/**
	 * Always sent to MelleniaAPIConfig.DEF_SVR_URL (see BaseHttpAPI.getHttpUrl).
	 */
	public static void getServerVerInfo(RequestCallBack callback) {
		request(URL_SERVER_VER_INFO, "POST", null, new RequestParams(), null, callback);
	}
}
