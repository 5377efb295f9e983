/*
 * Turns the completion of a Facebook Graph upload request into a single result report. The
 * response takes one of three paths: it is null, it carries an error, or it succeeded. Each path
 * logs and then makes exactly one IT.onPluginRetCallback call on channel 201, tagged with the
 * method id and sequence id given at construction.
 */
package com.fenvitix.friend;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.fenvitix.api.INTLResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

class MediaUploadCallback implements GraphRequest.Callback {
	public MediaUploadCallback(boolean isVideo, int methodId, String seqId) {
		this.isVideo = isVideo;
		this.methodId = methodId;
		this.seqId = seqId;
	}

	@Override
	public void onCompleted(GraphResponse response) {
		// A null response has no error object to read a code from, so both result codes are -1.
		if (response == null) {
			INTLLog.w("[" + seqId + "]upload media failed with null response");
			IT.onPluginRetCallback(201, new INTLResult(methodId, -1, -1, "upload media failed with null response"), seqId);
			return;
		}

		if (response.getError() != null) {
			INTLLog.w("[" + seqId + "]upload media failed : " + response.getError());
			// The Graph error's own code goes into the result next to 9999, and its text is added
			// to the message.
			IT.onPluginRetCallback(201, new INTLResult(methodId, 9999, response.getError().getErrorCode(),"upload media failed : " + response.getError()), seqId);
		} else {
			INTLLog.i("[" + seqId + "]upload media complete");
			IT.onPluginRetCallback(201, new INTLResult(methodId, 0, 0, "upload media complete"), seqId);
		}
	}

	private boolean isVideo;
	/**
	 * Copied into every result so the receiver can match the report to the request that started
	 * the upload.
	 */
	protected  int methodId;
	protected  String seqId;
}
