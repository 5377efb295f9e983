package com.fenvitix.friend;

/**
 * A saved wall photo; its attachment name is photo<owner>_<id>.
 */
public class VKSaveInfo {
    public final int id;
    public final int albumId;
    public final int ownerId;

    public VKSaveInfo(int id, int albumId, int ownerId) {
        this.id = id;
        this.albumId = albumId;
        this.ownerId = ownerId;
    }

    public String getAttachment() {
        return "photo" + ownerId + "_" + id;
    }
}
