package com.vellaria.transflodocscan.processor.net.methods;

import com.vellaria.transflodocscan.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Similar to {@link MethodPut}, but allows file transfering.
 */
public class MethodMultipartPut extends BaseHttpMethod {

    private static final String REQUEST_METHOD = "PUT";
    private final String mPartName;
    private NetUtil.MultipartUtility multipart;

    private File mFile;

    /**
     * Constructor for multipart uploading procedure.
     *
     * @param path     path to the file that is going to be transfered.
     * @param partName Name of the post part.
     * @param args     Paths to the server URL/URI.
     */
    public MethodMultipartPut(String path, String partName, String... args) {
        super(path, args);
        requestMethod = REQUEST_METHOD;
        mPartName = partName;
        mFile = new File(path);
    }


    @Override
    protected void configureConnection(final URL url) throws IOException {
        multipart = new NetUtil.MultipartUtility("UTF-8");
        super.configureConnection(url);
        multipart.addContentTypeHeader(connection);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
    }

    @Override
    protected void writeToOpenedConnection(final String entity) throws IOException {
        multipart.init(connection);
        multipart.addFilePart(mPartName, mFile);
        multipart.finish();
    }
}
