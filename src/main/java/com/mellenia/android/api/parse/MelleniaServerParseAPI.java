package com.mellenia.android.api.parse;

import com.mellenia.android.api.bean.ServerInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

public class MelleniaServerParseAPI {
	/**
	 * Null input returns null. Empty or malformed JSON, or a missing required key, also returns
	 * null.
	 */
	public static ServerInfoBean getServerInfo(final String source) {
		ServerInfoBean serverInfo = null;
		if (source != null) {
			try {
				JSONObject jsonResult = new JSONObject(source);
				serverInfo = new ServerInfoBean();
				serverInfo.setApiUrl(jsonResult.getString("api_url"));
				serverInfo.setFileUrl(jsonResult.getString("file_url"));
				serverInfo.setStatus(jsonResult.getInt("status"));

				// version, company, prompt and adv are optional. api_url, file_url, status and
				// email are required.
				if (jsonResult.has("version")) {
					serverInfo.setVersion(jsonResult.getInt("version"));
				}

				if (jsonResult.has("company")) {
					serverInfo.setCompany(jsonResult.getString("company"));
				}

				if (jsonResult.has("prompt")) {
					serverInfo.setPrompt(jsonResult.getString("prompt"));
				}
				
				if ( jsonResult.has ( "adv" ) ) {
					// Any nonzero value turns ads on.
					serverInfo.setShowAdv ( jsonResult.getInt ( "adv" ) != 0 );
				}

				// email is read last. If it is missing, null is returned like for the other required
				// keys.
				serverInfo.setEmail(jsonResult.getInt("email") != 0 ? true : false);
			} catch (JSONException e) {
				e.printStackTrace();
				serverInfo = null;
			}
		}

		return serverInfo;
	}
}
