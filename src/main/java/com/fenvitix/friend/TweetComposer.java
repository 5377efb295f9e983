/*
 * Builds a tweet's text and link, then either sends them with an optional image straight to the
 * installed Twitter app or, when the app is absent, opens the web composer in whatever handles the
 * URL. Builder collects the values, and show() joins text and link into one body and picks the
 * route by probing the package manager.
 */
package com.fenvitix.friend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URL;

/**
 * Composes a tweet: with the Twitter app installed it is shared to the app, otherwise the web
 * composer opens with the text and link.
 */
public class TweetComposer {
    private static final String TWITTER_PACKAGE = "com.twitter.android";

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        /** Only the plain composer exists. */
        public Builder type(int type) {
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public void show() {
            String body = text == null ? "" : text;
            if (url != null) {
                body = body.isEmpty() ? url.toString() : body + " " + url;
            }
            Intent intent;
            if (isTwitterInstalled()) {
                intent = new Intent(Intent.ACTION_SEND).setPackage(TWITTER_PACKAGE).putExtra(Intent.EXTRA_TEXT, body);
                if (image != null) {
                    intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, image)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setType("text/plain");
                }
            } else {
                // The web route carries only the text, so any image is dropped; Uri.encode escapes
                // spaces and symbols so the body stays one query value.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(body)));
            }
            context.startActivity(intent);
        }

        private boolean isTwitterInstalled() {
            try {
                context.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
