package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URL;

/**
 * Stand-in for the Twitter SDK's TweetComposer: hands the tweet (text, link, image) to whichever
 * app on the device takes a send intent.
 */
public class TweetComposer {

    public static class Builder {
        private final Context mContext;
        private String mText = "";
        private Uri mImageUri;
        private URL mUrl;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            mImageUri = imageUri;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            String text = mUrl == null ? mText : TextUtils.isEmpty(mText) ? mUrl.toString() : mText + " " + mUrl;
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (mImageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }
            mContext.startActivity(intent);
        }
    }
}
