package com.fenvitix.friend;

/**
 * What VK's upload server answers for an uploaded photo.
 */
public class VKFileUploadInfo {
    public final String server;
    public final String photo;
    public final String hash;

    public VKFileUploadInfo(String server, String photo, String hash) {
        this.server = server;
        this.photo = photo;
        this.hash = hash;
    }
}
