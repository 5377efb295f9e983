/*
 * Adds a progress hook for video uploads, while reporting stays with the shared completion
 * callback.
 */
package com.fenvitix.friend;

import com.facebook.GraphRequest;

class VideoUploadCallback extends MediaUploadCallback implements GraphRequest.OnProgressCallback {
	public VideoUploadCallback(int methodId, String seqId) {
		super(true, methodId, seqId);
	}

	/**
	 * Progress updates are ignored, so only the final completion result reaches the caller.
	 */
	@Override
	public void onProgress(long current, long max) {
	}
}
