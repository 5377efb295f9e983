/*
 * Posts a VK wall entry with a message, the link as an attachment and, when an image path is
 * given, an uploaded photo. onExecute either posts at once or waits for IT.queryBitmap to supply
 * the bitmap and posts from its onNotify callback. With a bitmap, sendVKShare gets an upload
 * server, inserts the bitmap into MediaStore, resolves that entry to a file path, uploads it,
 * saves it as a wall photo and attaches the result. Failures on the callback path become code 1100
 * through requestFailed; on the direct path, exceptions leave onExecute for the caller.
 */
package com.fenvitix.friend;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKHttpPostCall;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/** Posts text, link and an optional image to the user's VK wall. */
public class VKShareRequest extends ApiCommand<Integer> {

    /**
     * Used only to tag log lines and the failure result sent by requestFailed.
     */
    private final String seqID;

    private final String text;
    private final String imagePath;
    private final String url;

    public VKShareRequest(String seqID, String text, String image, final String url) {
        this.seqID = seqID;
        this.text = text;
        this.imagePath = image;
        this.url = url;
    }

    private String getPath(Context context, Uri uri) {
        if (uri.getScheme() != null && uri.getScheme().equals("file")) {
            if (uri.getPath() != null) {
                return uri.getPath();
            }
        } else {
            String column_name = "_data";
            String[] proj = {column_name};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(column_name);
                cursor.moveToFirst();
                String path = "file://" + cursor.getString(column_index);
                cursor.close();
                return path;
            }
        }
        return "";
    }

    /**
     * Returns 0 on both branches. When imagePath is set, the post is made inside onNotify, and its
     * exceptions are caught there and reported by requestFailed instead of being thrown from here.
     */
    @Override
    protected Integer onExecute(VKApiManager manager)
            throws VKApiException, IOException, InterruptedException {
        if (imagePath != null) {
            IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
                @Override
                public void onNotify(HashMap<String, Bitmap> maps) {
                    // Posts only when the map holds a bitmap for exactly imagePath that is not
                    // recycled; otherwise the share fails with code 1100.
                    if (!EmptyUtils.isEmpty(maps)
                            && maps.get(imagePath) != null && !maps.get(imagePath).isRecycled()) {
                        try {
                            sendVKShare(manager, maps.get(imagePath));
                        } catch (InterruptedException e) {
                            requestFailed(e);
                        } catch (IOException e) {
                            requestFailed(e);
                        } catch (VKApiException e) {
                            requestFailed(e);
                        }
                    } else {
                        INTLLog.w("vk share query bitmap onNotify: can't find imagePath: " + imagePath);
                        requestFailed(new Exception("vk share can't find imagePath"));
                    }
                }

                @Override
                public void onResult(INTLResult result) {
                    INTLLog.w("vk share query bitmap onResult, imagePath : " + imagePath + ", message : " + result.third_msg_);
                }
            }, imagePath);
        }
        else {
            // With no image path, the post runs directly in this call, so its exceptions propagate
            // out of onExecute.
            sendVKShare(manager, null);
        }
        return 0;
    }

    private void requestFailed(Exception e) {
        INTLLog.i("[" + seqID + "] vk share error : " + e.getMessage());
        INTLResult result = new INTLFriendResult();
        result.ret_code_ = 1100;
        result.ret_msg_ = IT.getRetMsg(1100);
        // The method id is fixed at 201, whatever id the caller of the share used.
        result.method_id_ = 201;
        IT.onPluginRetCallback(201, result, seqID);
    }

    private void sendVKShare(VKApiManager manager, Bitmap bitmap)
            throws VKApiException, IOException, InterruptedException {
        VKMethodCall.Builder builder = new VKMethodCall.Builder()
                .method("wall.post")
                .version(manager.getConfig().getVersion());

        builder.args("message", text);
        // Attachments start with the url, if any, and the photo is appended after a comma: url U
        // and photo attachment P give "U,P". With neither, the parameter is sent empty.
        String attachments = "";
        if (url != null) {
            attachments += url;
        }
        if (bitmap != null) {
            // The upload server is requested before the bitmap is written, so this call is made
            // even when the MediaStore insert below fails.
            VKServerUploadInfo serverUploadInfo = getServerUploadInfo(manager);
            Uri uri = null;
            try {
                // Any exception while inserting or parsing leaves uri null, and the post then goes
                // out without a photo.
                uri = Uri.parse(MediaStore.Images.Media.insertImage(INTLSDK.getActivity().getContentResolver(),
                        bitmap, null, null));
            } catch (Exception ex) {
                INTLLog.e("vk write photo to media error : " + ex.getMessage());
            }
            if (uri != null) {
                if (attachments.length() > 0) {
                    attachments += ",";
                }
                attachments += uploadPhoto(Uri.parse(getPath(INTLSDK.getActivity(), uri)), serverUploadInfo, manager);
            }
        }

        builder.args("attachments", attachments);
        manager.execute(builder.build(), new VKApiResponseParser<Integer>() {
            @Override
            public Integer parse(String responseText) {
                try {
                    // A response without response.post_id is logged and parsed as null.
                    return new JSONObject(responseText).getJSONObject("response").getInt("post_id");
                } catch (JSONException ex) {
                    INTLLog.e("vk parse share response error : " + ex.getMessage());
                    return null;
                }
            }
        });
    }

    private VKServerUploadInfo getServerUploadInfo(VKApiManager manager) throws VKApiException, IOException, InterruptedException {
        return manager.execute((new VKMethodCall.Builder())
                .method("photos.getWallUploadServer")
                .version(manager.getConfig().getVersion())
                .build(), new VKApiResponseParser<VKServerUploadInfo>() {
            @Override
            public VKServerUploadInfo parse(String responseText) {
                // Returns null when the body is not JSON or has no response object; uploadPhoto
                // reads uploadUrl from this value.
                VKServerUploadInfo serverUploadInfo = null;
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(responseText);
                    responseJson = responseJson.optJSONObject("response");
                } catch (JSONException ex) {
                    INTLLog.e("vk parse serverUploadInfo error : " + ex.getMessage());
                }
                if (responseJson != null) {
                    serverUploadInfo = new VKServerUploadInfo(
                            responseJson.optString("upload_url"),
                            responseJson.optInt("album_id"),
                            responseJson.optInt("user_id"));
                }
                return serverUploadInfo;
            }
        });
    }

    private String uploadPhoto(Uri uri, VKServerUploadInfo serverUploadInfo, VKApiManager manager) throws VKApiException, IOException, InterruptedException {
        // Uploads the file under the form field photo, named image.jpg, with a 5-minute timeout
        // (300000 ms) and 3 retries. The server, photo and hash fields of the reply are passed
        // unchanged to photos.saveWallPhoto.
        VKFileUploadInfo uploadInfo = manager.execute((new VKHttpPostCall.Builder()).url(serverUploadInfo.uploadUrl).args("photo", uri, "image.jpg").timeout(TimeUnit.MINUTES.toMillis(5L)).retryCount(3).build(), null, new VKApiResponseParser<VKFileUploadInfo>() {
            @Override
            public VKFileUploadInfo parse(String responseText) {
                JSONObject response = null;
                try {
                    response = new JSONObject(responseText);
                } catch (JSONException ex) {
                    INTLLog.e("vk parse fileUploadInfo error : " + ex.getMessage());
                }
                return response != null ? new VKFileUploadInfo(response.optString("server"), response.optString("photo"), response.optString("hash")) : null;
            }
        });
        VKSaveInfo photo_info = manager.execute((new VKMethodCall.Builder())
                .method("photos.saveWallPhoto")
                .args("server", uploadInfo.server)
                .args("photo", uploadInfo.photo)
                .args("hash", uploadInfo.hash)
                .version(manager.getConfig().getVersion())
                .build(), new VKApiResponseParser<VKSaveInfo>() {
            @Override
            public VKSaveInfo parse(String responseText) {
                VKSaveInfo saveInfo = null;
                JSONObject response = null;
                try {
                    // Only the first saved photo in the response array is used.
                    response = new JSONObject(responseText).getJSONArray("response").getJSONObject(0);
                } catch (JSONException ex) {
                    INTLLog.e("vk parse saveInfo error : " + ex.getMessage());
                }
                if (response != null) {
                    saveInfo = new VKSaveInfo(response.optInt("id"), response.optInt("album_id"), response.optInt("owner_id"));
                }
                return saveInfo;
            }
        });
        // A missing save result becomes an IOException, which the onNotify path in onExecute
        // reports as code 1100.
        if (photo_info == null) {
            throw new IOException("vk photos.saveWallPhoto saved no photo");
        }
        return photo_info.getAttachment();
    }
}
