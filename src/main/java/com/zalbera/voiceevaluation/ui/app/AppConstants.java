/*
 * Collects constants shared across the app: server result codes, auto-login flag values, the log
 * tag, the database file path, an API version value, application identifiers, key names and
 * user-type codes.
 */
package com.zalbera.voiceevaluation.ui.app;

import com.zalbera.voiceevaluation.logic.common.init.InternalStorageFileDirectory;

public class AppConstants {

    public static final String AUTH_FAILED_CODE = "172001";
    public static final String RESPONSE_OK = "200";

    /**
     * AUTO_LOGIN and UNAUTO_LOGIN are the values written by setAutoLoginFlag; UNAUTO_LOGIN (0) is
     * also what getAutoLoginFlag returns when nothing was stored.
     */
    public final static int AUTO_LOGIN = 1;
    public final static int UNAUTO_LOGIN = 0;

    public static final String LOGTAG = "xhp_main";

    /**
     * Not a compile-time constant: it is built once, when this class is initialized, by appending
     * the file name to the directory value from InternalStorageFileDirectory.database.
     */
    public static final String DB_PATH = InternalStorageFileDirectory.database.getValue() + "service.db";
    public static final String X_API_VERSION = "V001R001C01";

    // 应用APPID
    public static final String APPLICATION_ID = "391000000000";
    // 更新应用APPID
    public static final String APPLICATION_UPDATA_ID = "391000000001";

    public static final String USERNAME = "username";
    public static final String USERTYPE = "usertype";
    public static final String USERID = "userid";
    public static final String GRADE = "grade";
    public static final String ADDRESS = "address";
    public static final String MESSAGECONTENT = "messagecontent";

    /**
     * User types are strings, so compare them with equals rather than ==.
     */
    public static final String STUDENT = "1";
    public static final String TEACHER = "2";

}
