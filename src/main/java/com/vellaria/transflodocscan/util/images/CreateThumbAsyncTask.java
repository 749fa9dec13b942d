/*
 * Builds a thumbnail in the background from the first path argument and returns its Uri. mContext
 * must be set before execute, because createThumbnail reads resources from it.
 */
package com.vellaria.transflodocscan.util.images;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

public class CreateThumbAsyncTask extends AsyncTask<String, Void, Uri> {
    protected Context mContext;

    @Override
    protected Uri doInBackground(String... params) {
        String url = params[0];
        return ImageThumbHelper.createThumbnail(mContext, url);

    }
}
