package com.sf.flat.support.utils;

import com.sf.flat.download.DownloadManager;
import com.sf.flat.download.DownloadRequest;
import com.sf.flat.download.DownloadTask;
import com.sf.flat.download.TaskStatus;

import java.nio.charset.Charset;

/**
 * Posts a text body to a URL in the background through the download package.
 */
public class UploadTask {

	/**
	 * POSTs content (UTF-8) to url with the request header "sign"; the request runs on the
	 * task's own worker thread and its end state is only logged.
	 */
	public void execute(String url, String sign, String content) {
		try {
			// Only Finished and Error are logged; no result reaches the caller.
			DownloadRequest request = new DownloadRequest(url, null, (task, state, data) -> {
				if (state == TaskStatus.Finished || state == TaskStatus.Error) {
					DebugLog.logError("upload " + state + " " + url);
				}
			}, XFramework.lock);
			// The bytes under "@DATA" go out as the POST body, and "sign" as a header of that
			// name.
			request.setParam("@DATA", content.getBytes(Charset.forName("UTF-8")));
			request.setParam("sign", sign);
			DownloadTask task = new DownloadManager().createTask(request, true);
			// A null task means the URL was not accepted, and nothing is sent.
			if (task == null) {
				DebugLog.logError("upload unsupported url " + url);
			}
		} catch (Exception e) {
			DebugLog.logError("upload err: " + e);
		}
	}
}
