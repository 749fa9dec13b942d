package com.vellaria.transflodocscan.processor.net.methods;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonSyntaxException;
import com.vellaria.transflodocscan.data.Chest;
import com.vellaria.transflodocscan.data.model.ErrorModel;
import com.vellaria.transflodocscan.errors.ErrorsFabric;
import com.vellaria.transflodocscan.errors.JustThrowable;
import com.vellaria.transflodocscan.processor.json.JsonHandler;
import com.vellaria.transflodocscan.util.Log;
import com.vellaria.transflodocscan.util.NetUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Base Http method class, which implements common methods for performing such kind of request.
 */
public abstract class BaseHttpMethod implements HttpMethod {

    private static final String TAG = Log.getNormalizedTag(BaseHttpMethod.class);

    private static final int CONNECT_TIMEOUT = 20000;

    /* Will try three times to connect. */
    private static final int MAX_RETRY_CONNECT_ATTEMPTS_ALLOWED = 3;

    private static final String HEADER_APPLICATION_ID = "X-TransfloMobile-ApplicationId";

    private static final String HEADER_PARAM_APPLICATION_ID = "19";

    private static final String HEADER_CLIENT_VERSION = "X-TransfloMobile-ClientVersion";

    private static final String HEADER_DEVICE_MODEL = "X-TransfloMobile-DeviceModel";

    private static final String HEADER_DEVICE_OS = "X-TransfloMobile-DeviceOSVersion";

    private static final String HEADER_PLATFORM = "X-TransfloMobile-Platform";

    private static final String HEADER_INSTANCE_ID = "X-TransfloMobile-InstanceId";

    private static final String HEADER_CLIENT_APP_ID = "X-TransfloMobile-Client-Application-Id";

    public static final String HEADER_APP_ID = "8";

    private static final int TIMEOUT_MILLIS = 20000;

    // PUBLIC HEADERS
    public static final String HEADER_AUTHORIZATION = "Authorization";

    protected HttpURLConnection connection;

    /* Represents entity that will be sent on server. */
    protected final String entity;

    /* Map of the parameters which might be sent with request. */
    private final Map<String, String> params;

    /* Paths of our request. */
    private final String[] apiPaths;

    /* GET, POST, PUT, DELETE and etc. */
    protected String requestMethod;

    /* Code of the HTTP response. */
    private int responseCode;

    protected boolean sendLocationHeaders;

    /**
     * Main constructor.
     *
     * @param entity   Entity that will be sent.
     * @param apiPaths Paths that lead you to API URL.
     */
    BaseHttpMethod(final String entity, final String ... apiPaths) {
        this.entity = entity;
        this.params = null;
        this.apiPaths = apiPaths;
        this.requestMethod = "";
        this.sendLocationHeaders = false;
    }


    /**
     * Constructor which initializes parameters for that {@link #assembleUrl(String...)}.
     *
     * @param params   Parameters encapsulated in {@link Map} instance, where keys are names of
     *                 parameters, values are values of parameters.
     * @param apiPaths Paths that lead you to API URL.
     */
    BaseHttpMethod(final Map<String, String> params, final String ... apiPaths) {
        this.params = params;
        this.entity = null;
        this.apiPaths = apiPaths;
        this.sendLocationHeaders = false;
    }

    /**
     * Adds extra headers to {@link HttpURLConnection}.
     *
     * @param connection Connection the headers are added to.
     */
    private void addHeaders(final HttpURLConnection connection) {
        addAuthHeader(connection);
        connection.addRequestProperty(HEADER_APPLICATION_ID, HEADER_PARAM_APPLICATION_ID);
        connection.addRequestProperty(HEADER_CLIENT_VERSION, Chest.BuildInfo.getClientVersion());
        connection.addRequestProperty(HEADER_INSTANCE_ID, Chest.RegistrationInfo.getInstanceId());
        connection.addRequestProperty(HEADER_DEVICE_MODEL, Chest.BuildInfo.getDeviceModel());
        connection.addRequestProperty(HEADER_DEVICE_OS, Chest.BuildInfo.getDeviceOsVersion());
        connection.addRequestProperty(HEADER_CLIENT_APP_ID, HEADER_APP_ID);
        connection.addRequestProperty(HEADER_PLATFORM, "Android");
    }

    /**
     * Creates URL from the paths and arguments.
     *
     * @param args Arguments, which might be null.
     * @return URL instance according to arguments passed.
     */
    private URL assembleUrl(final String ... args) throws JustThrowable {
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme(ConnectionUtils.getHttpScheme());
        builder.encodedAuthority(ConnectionUtils.getHostUrl());
        if (args != null) {
            for (String arg : args) {
                builder.appendPath(arg);
            }
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        try {
            return new URL(builder.build().toString());
        } catch (Throwable e) {
            throw new JustThrowable(ErrorsFabric.STRANGE_ERROR_CODE, "Can't create URL... :(");
        }
    }

    /**
     * Retrieves response of the HTTP request.
     *
     * @return Text string of the response.
     * @throws JustThrowable As there is no certainty on what kind of exception will be
     *                       thrown during performing this method.
     */
    private String getResponse() throws JustThrowable {
        String response;
        try {
            responseCode = connection.getResponseCode();
            if (responseCode < 400) {
                response = readResponse(connection);
            } else if (responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                response = readError(connection);
            } else {
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new JustThrowable(ErrorsFabric.UNAUTHORIZED_ERROR_CODE);
                }

                String errorData = readError(connection);
                try {
                    final JsonHandler<ErrorModel> handler = new JsonHandler<>();
                    final ErrorModel errorModel = handler.fromJsonString(errorData, ErrorModel.class);
                    if (errorModel != null) {
                        throw new JustThrowable(ErrorsFabric.TRANSFLO_SERVER_ERROR,
                                errorModel.getError());
                    } else {
                        throw new JustThrowable(
                                1500,
                                responseCode);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    throw new JustThrowable(ErrorsFabric.JSON_PARSING_ERROR);
                }
            }
        } catch (IOException e) {
            throw new JustThrowable(
                    1500,
                    responseCode);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Reads error data from the {@link HttpURLConnection} instance using
     * {@link BaseHttpMethod#readString(InputStream)} method.
     *
     * @param connection Connection the error stream is read from.
     * @return Text of the error stream.
     * @throws IOException In case of error while reading.
     * @see #readString(InputStream)
     */
    private String readError(final HttpURLConnection connection) throws IOException {
        final InputStream errorStream = connection.getErrorStream();
        if (errorStream == null) {
            throw new IOException("No error stream available");
        }
        return readString(errorStream);
    }

    /**
     * Reads response body from the {@link HttpURLConnection} instance using
     * {@link BaseHttpMethod#readString(InputStream)} method.
     *
     * @param connection Connection the response body is read from.
     * @return Text of the response body.
     * @throws IOException In case of error while reading.
     * @see #readString(InputStream)
     */
    private String readResponse(final HttpURLConnection connection) throws IOException {
        return readString(connection.getInputStream());
    }

    /**
     * Reads text string from the {@link InputStream} object.
     *
     * @param inputStream Object we're getting lines from.
     * @return String built from the {@link InputStream} object.
     * @throws IOException In case of the non-valid {@link InputStream#read()} method.
     */
    private String readString(final InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        reader.close();
        return response.toString();
    }

    /**
     * Adds authentication header and value to the {@link HttpURLConnection} object.
     *
     * @param urlConnection Connection that will be authenticated by the header.
     */
    protected void addAuthHeader(final HttpURLConnection urlConnection) {
        urlConnection.addRequestProperty(HEADER_AUTHORIZATION, Chest.RegistrationInfo.getAuthorizationHeader());
    }

    /**
     * Configures Http connection according to request method specified, sets appropriate timeouts.
     *
     * @param url Url that will be used to connect.
     * @throws IOException In case of error while connecting.
     */
    protected void configureConnection(final URL url) throws IOException {
        connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestMethod(requestMethod);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        addHeaders(connection);
    }

    /**
     * Performs {@link BaseHttpMethod#MAX_RETRY_CONNECT_ATTEMPTS_ALLOWED} attempts to
     * perform HTTP request which was built.
     *
     * @param context Context instance used to check network availability.
     * @return String model of the request response.
     */
    @Override
    public String perform(final Context context) throws JustThrowable {

        if (!NetUtil.isNetworkAvailable(context)) {
            throw new JustThrowable(ErrorsFabric.NET_PROBLEM_ERROR_CODE,
                    2000);
        }

        for (int i = 0; i < MAX_RETRY_CONNECT_ATTEMPTS_ALLOWED; i++) {
            try {
                final URL url = assembleUrl(apiPaths);
                configureConnection(url);
                connection.connect();
                writeToOpenedConnection(entity);
                return getResponse();
            } catch (final IOException e) {
                if (i >= 1) {
                    e.printStackTrace();
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        throw new JustThrowable(ErrorsFabric.NET_PROBLEM_ERROR_CODE);
    }

    /**
     * Writes text entity to the OutputStream.
     *
     * @param entity Text that will be used as parameter of request.
     * @throws IOException In case of error while writing that encapsulates
     *                     all kinds of exceptions to one exception type.
     */
    protected void writeToOpenedConnection(final String entity) throws IOException {
        if (entity == null) {
            return;
        }
        BufferedWriter bufferedWriter = new BufferedWriter(
                new OutputStreamWriter(connection.getOutputStream()));
        bufferedWriter.write(entity);
        bufferedWriter.flush();
        bufferedWriter.close();
    }
}
