/*
 * Turns numeric error codes and throwables into user-facing messages taken from the app's string
 * resources. The code overload looks a code up in a switch. The throwable overload picks a message
 * by exception type, and in some cases falls back to the code overload with a code of its own. The
 * code constants are shared with JustThrowable, and the switch decides which of them get a
 * specific message; any code the switch does not list, such as STRANGE_ERROR_CODE or
 * TRANSFLO_SERVER_ERROR, gets the generic unknown-error text.
 */
package com.vellaria.transflodocscan.errors;

import android.content.Context;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.util.image.exceptions.RemoteStorageNotSupportedException;
import com.vellaria.transflodocscan.util.StringUtils;

import java.io.FileNotFoundException;

/**
 * Helper methods and constants for errors.
 */
public class ErrorsFabric {
    /**
     * The values from 401 to 503 match HTTP status codes, so a server status can be passed in
     * directly; values of 1000 and above are the app's own codes.
     */
    public static final int FORBIDDEN_ERROR_CODE = 403;
    public static final int UNAUTHORIZED_ERROR_CODE = 401;
    public static final int NOT_ACCEPTABLE_ERROR_CODE = 406;
    public static final int SERVICE_UNAVAILABLE_ERROR_CODE = 503;
    public static final int INTERNAL_SERVER_ERROR_ERROR_CODE = 500;
    public static final int LOGIN_IS_EMPTY_ERROR_CODE = 1001;
    public static final int PASSWORD_IS_EMPTY_ERROR_CODE = 1002;
    public static final int LOGIN_OR_PASSWORD_IS_EMPTY = 1003;
    public static final int NET_PROBLEM_ERROR_CODE = 1500;
    public static final int NETWORK_UNAVAILABLE = 1501;
    public static final int JSON_PARSING_ERROR = 1050;
    public static final int RESPONSE_PARSING_ERROR_CODE = 1600;
    public static final int EXTERNAL_STORAGE_ISSUE_ERROR_CODE = 1700;
    public static final int DATABASE_ERROR = 1800;
    public static final int GEOCODER_EXCEPTION = 1900;
    public static final int CAMERA_NOT_AVAILABLE = 2000;
    /**
     * Default code of a JustThrowable built without one; it has no case in the switch, so it
     * resolves to the unknown-error message.
     */
    public static final int STRANGE_ERROR_CODE = -1;
    public static final int NO_DOCUMENTS_FOR_UPLOAD = 5001;
    public static final int TRANSFLO_SERVER_ERROR = 5000;
    public static final int FILE_NOT_FOUND = 5200;

    public static String getErrorString(Context context, int errorCode) {
        return getErrorStringInner(context, errorCode);
    }

    /**
     * Construct message string by code or string that would be simply taken from throwable.
     *
     * @param context - {@link Context}
     * @param throwable - {@link Throwable}
     * @return - {@link String}
     */
    public static String getErrorString(Context context, Throwable throwable) {
        String res;

        // The throwable must not be null: a null fails every instanceof check and reaches the
        // final getMessage call.
        if (throwable instanceof JustThrowable) {
            JustThrowable justThrowable = (JustThrowable) throwable;

            // A non-empty message wins over the code, so new JustThrowable(503, "Upload failed")
            // shows "Upload failed" while new JustThrowable(503) shows the service-unavailable
            // text.
            if (!StringUtils.isEmpty(justThrowable.getMessage())) {
                res = justThrowable.getMessage();
            } else {
                res = getErrorString(context, justThrowable.getErrorCode());
            }
        } else if (throwable instanceof RemoteStorageNotSupportedException) {
            // This exception names its own string resource through a constant, so no code is
            // involved.
            res = context.getString(RemoteStorageNotSupportedException.RESOURCE_ERROR_ID);
        } else if (throwable instanceof FileNotFoundException){
            res = ErrorsFabric.getErrorString(context, ErrorsFabric.FILE_NOT_FOUND);
        }else {
            // Any other throwable shows its raw message, which may be null.
            res = throwable.getMessage();
        }

        return res;
    }

    private static String getErrorStringInner(Context context, int errorCode) {
        // Without a context no resources can be read, so code 1501 becomes the plain text "Error
        // code: 1501".
        if (context == null) {
            return "Error code: " + errorCode;
        }

        String errorString;

        switch (errorCode) {
            case LOGIN_IS_EMPTY_ERROR_CODE:
                errorString = context.getString(R.string.error_login_is_empty);
                break;

            case PASSWORD_IS_EMPTY_ERROR_CODE:
                errorString = context.getString(R.string.error_password_is_empty);
                break;

            case UNAUTHORIZED_ERROR_CODE:
                errorString = context.getString(R.string.error_unauthorized);
                break;

            // These four server statuses all share one message, so the user cannot tell them apart
            // from the text alone.
            case FORBIDDEN_ERROR_CODE:
            case NOT_ACCEPTABLE_ERROR_CODE:
            case INTERNAL_SERVER_ERROR_ERROR_CODE:
            case SERVICE_UNAVAILABLE_ERROR_CODE:
                errorString = context.getString(R.string.error_service_unavailable);
                break;

            case DATABASE_ERROR:
                errorString = context.getString(R.string.error_cannot_write_to_db_storage);
                break;

            case NET_PROBLEM_ERROR_CODE:
                errorString = context.getString(R.string.error_net_problem);
                break;

            case NETWORK_UNAVAILABLE:
                errorString = context.getString(R.string.error_network_unavailable);
                break;

            case LOGIN_OR_PASSWORD_IS_EMPTY:
                errorString = context.getString(R.string.error_login_or_password_is_empty);
                break;

            case CAMERA_NOT_AVAILABLE:
                errorString = context.getString(R.string.error_camera_unavailable);
                break;

            case JSON_PARSING_ERROR:
                errorString = context.getString(R.string.error_json_parsing_error);
                break;

            case EXTERNAL_STORAGE_ISSUE_ERROR_CODE:
                errorString = context.getString(R.string.error_external_storage_unmounted);
                break;

            case GEOCODER_EXCEPTION:
                errorString = context.getString(R.string.error_geocoder_fail);
                break;


            case RESPONSE_PARSING_ERROR_CODE:
                errorString = context.getString(R.string.error_response_parsing);
                break;

            case NO_DOCUMENTS_FOR_UPLOAD:
                errorString = context.getString(R.string.error_no_docs_in_list);
                break;

            case FILE_NOT_FOUND:
                errorString = context.getString(R.string.error_file_not_found);
                break;
            // Unlisted codes, including -1 and 5000, land here.
            default:
                errorString = context.getString(R.string.error_unknown);
        }

        return errorString;
    }
}
