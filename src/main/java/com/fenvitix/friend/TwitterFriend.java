/*
 * Shares text, a link and an optional image through a TweetComposer built on the current activity,
 * and answers the other friend calls with fixed results. share accepts only types 10000, 10001 and
 * 10002. It drops the image when there is no image path or the Twitter app is missing, decodes a
 * local file directly, and otherwise hands the path to IT.queryBitmap and waits for its callback.
 * Any bitmap is turned into a Uri by getFileUri before composeTwitter builds and shows the
 * composer, which passes code 0, or 11 when nothing is left to share, to IT.onPluginRetCallback.
 */
package com.fenvitix.friend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

public class TwitterFriend implements FriendInterface {
    private final String TWITTER_PACKAGE = "com.twitter.android";
    private final String TWITTER_SHARE_DIRECTORY = "twitter_share";
    private final String TWITTER_SHARE_FILE = "image";
    private final int IMAGE_COMPRESSION_QUALITY = 100;//0 - 100
    /**
     * Built from the package name of the activity that is current when this object is constructed.
     * getFileUri passes it to FileProvider, which needs it to match a provider declared for that
     * package.
     */
    private final String TWITTER_PROVIDER_AUTH = INTLSDK.getActivityCur().getPackageName() + ".twitter.provider";//provider相关

    public TwitterFriend(String seqID) {
        INTLLog.i("[" + seqID + "] TwitterFriend init");
    }

    /**
     * Adds each non-empty part to the builder and shows the composer only if at least one part was
     * accepted. A url that fails to parse as a URL is logged and skipped, so a call with only a
     * malformed url and no text or image reports code 11 instead of showing the composer.
     */
    private void composeTwitter(String text, String url, Uri image_uri, String seqID) {
        final TweetComposer.Builder builder = new TweetComposer.Builder(INTLSDK.getActivityCur());
        builder.type(0);
        boolean hasData = false;
        if (!EmptyUtils.isEmpty(text)) {
            builder.text(text);
            hasData = true;
        }
        if (!EmptyUtils.isEmpty(url)) {
            try {
                builder.url(new URL(url));
                hasData = true;
            } catch (Exception ex) {
                INTLLog.e("link to url error, msg = " + ex.getMessage());
            }
        }
        if (image_uri != null) {
            builder.image(image_uri);
            hasData = true;
        }
        if (hasData) {
            builder.show();
            IT.onPluginRetCallback(201, new INTLResult(201, 0), seqID);
        } else {
            INTLLog.e("[" + seqID + "] : no data to share");
            IT.onPluginRetCallback(201, new INTLResult(201, 11), seqID);
        }
    }

    /**
     * 通过bitmap得到FileUri
     *
     * @param bitmap 原图bitmap
     * @return bitmap对应的FileUri
     */
    private Uri getFileUri(Bitmap bitmap, String seqID) {
        // A null or recycled bitmap gives a null Uri, which composeTwitter treats as no image, so
        // the share goes on with text and link only. BitmapFactory.decodeFile returns null for an
        // unreadable file, so that case also ends here.
        if (null != bitmap && !bitmap.isRecycled()) {
            Uri uri = null;
            //IMAGE_COMPRESSION_QUALITY为图片质量，有效值为0-100，其中0代表压缩后尺寸最小，100代表压缩后的尺寸最大
            File file = IT.saveBitmapToLocal(INTLSDK.getActivityCur(), bitmap, TWITTER_SHARE_DIRECTORY, TWITTER_SHARE_FILE, IMAGE_COMPRESSION_QUALITY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //Android 7.0全面禁止使用file://形式url，使用fileProvider获取content://形式uri
                INTLLog.i("[ " + seqID + " ] providerAuth path : " + TWITTER_PROVIDER_AUTH);
                uri = FileProvider.getUriForFile(INTLSDK.getActivityCur(), TWITTER_PROVIDER_AUTH, file);
            } else {
                //Android 7.0以下可以使用file://url的形式
                uri = Uri.fromFile(file);
            }
            return uri;
        } else {
            INTLLog.w("[" + seqID + "] saveBitmapToFile invalid bitmap");
            return null;
        }
    }

    @Override
    public void sendMessage(INTLBaseParams params, INTLFriendReqInfo req_info) {
        // Direct messages are not handled; the result carries the caller's method id and code 7.
        INTLLog.e("[" + params.seq_id_ + "], no support for twitter sendMessage");
        IT.onPluginRetCallback(201, new INTLResult(params.method_id_, 7), params.seq_id_);
    }

    @Override
    public void share(INTLBaseParams params, INTLFriendReqInfo req_info) {
        final String seqID = params.seq_id_;
        INTLLog.i("[" + seqID + "] with args reqInfo : " + req_info.toString());
        // Types 10000 to 10002 share one path; any other type gets code 7 from the default branch.
        switch (req_info.type_) {
            case 10000:
            case 10001:
            case 10002: {
                final String text = req_info.description_;
                final String imagePath = req_info.image_path_;
                final String url = req_info.link_;
                // Without an image path, the install check and every image step are skipped, and
                // only text and link go to the composer.
                if (EmptyUtils.isEmpty(imagePath)) {
                    //分享非图片信息
                    composeTwitter(text, url, null, seqID);
                } else {
                    if (!IT.isAppInstalledNative(TWITTER_PACKAGE)) {
                        //twitter应用未安装，仅可以分享文字信息
                        INTLLog.w("twitter app not installed, cannot share image");
                        composeTwitter(text, url, null, seqID);
                    } else {
                        File file = new File(imagePath);
                        try {
                            // isFile is false for a path that is not an existing regular file,
                            // such as a remote address, so those paths skip this block and reach
                            // IT.queryBitmap.
                            if (file.isFile()) {
                                //本地图片
                                // Saved as the share file, so that Android 7 and later get a
                                // content Uri from the provider.
                                composeTwitter(text, url, getFileUri(BitmapFactory.decodeFile(file.getPath()), seqID), seqID);
                                // Returning stops the local image from also going through
                                // IT.queryBitmap; an exception thrown inside this block is caught
                                // below and falls through to it instead.
                                return;
                            }
                        } catch (Exception ex) {
                            INTLLog.e("check image exception, msg = " + ex.getMessage());
                        }
                        //远程图片则需要转换
                        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
                            @Override
                            public void onNotify(HashMap<String, Bitmap> maps) {
                                Uri compose_image_uri = null;
                                if (EmptyUtils.isEmpty(maps)) {
                                    INTLLog.w("[" + seqID + "] query bitmap onNotify has empty result");
                                } else {
                                    // The map is looked up by the same imagePath string passed to
                                    // IT.queryBitmap; a missing key gives null, which getFileUri
                                    // turns into a null Uri, and the share proceeds without the
                                    // image.
                                    Bitmap bmp = maps.get(imagePath);
                                    compose_image_uri = getFileUri(bmp, seqID);
                                    if (compose_image_uri == null) {
                                        INTLLog.w("[" + seqID + "] fail to create image Uri");
                                    }
                                }
                                composeTwitter(text, url, compose_image_uri, seqID);
                            }

                            @Override
                            public void onResult(INTLResult result) {
                                //查询带回来的只有一个消息，认为图片查询失败了，此时仅使用图片的描述信息进行发送
                                INTLLog.i("[ " + seqID + " ] queryBitmap onResult: " + result.toString());
                                composeTwitter(text, url, null, seqID);
                            }
                        }, imagePath);
                    }
                }
                break;
            }
            default:
                INTLLog.e("[" + params.seq_id_ + "], no support for system share type : " + req_info.type_);
                IT.onPluginRetCallback(201, new INTLResult(201, 7), params.seq_id_);
                break;
        }
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int retCode) {
        // Returns false for every return code, as needChannelUid does for every request.
        return false;
    }

    @Override
    public void queryFriends(INTLBaseParams baseParams, int offset, int number, boolean interactiveFriendsOnly) {
        INTLLog.e("[" + baseParams.seq_id_ + "], no support for twitter queryFriends");
        IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 7), baseParams.seq_id_);
    }

    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        return false;
    }
}
