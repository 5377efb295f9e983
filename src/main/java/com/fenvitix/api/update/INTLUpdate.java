package com.fenvitix.api.update;

import java.util.Set;

/**
 * All update calls are native. The Java side only passes ids and sets through.
 */
public class INTLUpdate {

	/**
	 * set a observer
	 */
	public static native void setUpdateObserver(INTLUpdateObserver listener);

	/**
	 * start updating
	 *
	 * @param update_id update id
	 */
	public static native boolean startUpdate(int obs_id, long update_id, int download_mode, String version, String res_version);

	/**
	 * get the updating resource version
	 */
	public static native String getCurrentResourceVersion();

	/**
	 * get the updating app version
	 */
	public static native String getCurrentAppVersion();

	/**
	 * continue to update
	 *
	 * @param update_id update id
	 */
	public static native boolean continueUpdate(long update_id);

	/**
	 * stop updating
	 *
	 * @param update_id update id
	 */
	public static native boolean stopUpdate(long update_id, int reason);

	/**
	 * The Set types mean duplicate repo names collapse before the call, and statuses come back
	 * unordered.
	 */
	public static native int downloadOptionalRepoFiles(long update_id, Set<String> repoNameSet);
	public static native Set<INTLUpdateOptionalRepoFilesStatus> checkOptionalRepoFiles(long update_id, Set<String> repoNameSet);
}
