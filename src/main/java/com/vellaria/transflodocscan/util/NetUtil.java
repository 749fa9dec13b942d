/*
 * Holds a connectivity check and a writer for multipart/form-data uploads. MultipartUtility needs
 * its calls in order: addContentTypeHeader while the connection is unopened, then init to open the
 * request stream, then addFilePart for each file, then finish to write the closing boundary and
 * close the stream. Reading the response stays with the caller.
 */
package com.vellaria.transflodocscan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.UUID;

/**
 * Network helpers.
 */
public class NetUtil {

    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Writes a multipart/form-data body to a connection: the content type header before connecting,
     * then the parts, then the closing boundary. The response is left to the caller.
     */
    public static class MultipartUtility {

        /**
         * Multipart lines must end in CRLF, not a bare newline.
         */
        private static final String LINE_FEED = "\r\n";

        private final String boundary;
        private final String charset;
        private OutputStream outputStream;
        private PrintWriter writer;

        public MultipartUtility(String charset) {
            this.charset = charset;
            // A random UUID inside the boundary keeps it from appearing in the file bytes.
            this.boundary = "===" + UUID.randomUUID().toString() + "===";
        }

        public void addContentTypeHeader(HttpURLConnection connection) throws IOException {
            // Must come before init, because a request property cannot be set once getOutputStream
            // has opened the connection.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        }

        public void init(HttpURLConnection connection) throws IOException {
            outputStream = connection.getOutputStream();
            // Autoflush only acts on println and format, so the append calls below are followed by
            // explicit flush calls.
            writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
        }

        public void addFilePart(String fieldName, File uploadFile) throws IOException {
            String fileName = uploadFile.getName();
            writer.append("--").append(boundary).append(LINE_FEED);
            writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                    .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
            writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
            writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
            writer.append(LINE_FEED);
            // Flushes the part headers before the raw file bytes go straight to outputStream, so
            // the headers come first in the body.
            writer.flush();

            FileInputStream inputStream = new FileInputStream(uploadFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
            } finally {
                inputStream.close();
            }
            // CRLF ends the file data before the next boundary line.
            writer.append(LINE_FEED);
            writer.flush();
        }

        public void finish() throws IOException {
            // The closing boundary is the only one with a trailing "--".
            writer.append("--").append(boundary).append("--").append(LINE_FEED);
            writer.flush();
            // Closing the writer also closes the connection's output stream, so no part can be
            // added after finish.
            writer.close();
        }
    }
}
