package com.fenvitix.friend;

/**
 * Where VK takes a wall photo upload.
 */
public class VKServerUploadInfo {
    public final String uploadUrl;
    public final int albumId;
    public final int userId;

    public VKServerUploadInfo(String uploadUrl, int albumId, int userId) {
        this.uploadUrl = uploadUrl;
        this.albumId = albumId;
        this.userId = userId;
    }
}
