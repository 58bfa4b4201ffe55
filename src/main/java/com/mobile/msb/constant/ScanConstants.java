/*
 * Collects the string keys, request and fragment codes, user-facing message texts and option
 * values shared across the scanning screens, so that senders and receivers of intents, arguments
 * and settings use the same literals. All members are compile-time constants except IMAGE_PATH,
 * which is built once when the class is first loaded.
 */
package com.mobile.msb.constant;

import android.os.Environment;

public class ScanConstants {

    /**
     * Built from Environment.getExternalStorageDirectory() at class initialisation, so the path
     * reflects the storage root at that moment and is not re-read later.
     */
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/scanSample";

    public static final String INTERFACE_NAME = "AndroidFunction";
    /**
     * Orientation values are compared as exact strings, so the differing capitalisation of
     * "portrait" and "Landscape" must be kept as written.
     */
    public static final String PORTRAIT = "portrait";
    public static final String LANDSCAPE = "Landscape";
    /**
     * SimpleDateFormat-style pattern that puts a hyphen between hours and minutes, so formatted
     * text contains no colon, one of the characters listed in INVALID_CHARACTER_IN_DOCUMENT_NAME.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH-mm";
    public static final int PICKFILE_REQUEST_CODE = 1;
    public static final String SCANNED_RESULT = "scannedResult";
    public static final String SELECTED_BITMAP = "selectedBitmap";
    public static final String CAMERA_FLAG = "CAMERA_FLAG";
    public static final String APP_NAME = "MySignatureBook";
    public static final int PERMISSION_OPEN_CAMERA_REQUEST = 1;
    public static final int START_CAMERA_REQUEST_CODE = 2;
    public static final int SCAN_ACTIVITY_REQUEST_CODE = 99;
    public static final int SIGNATURE_REQUEST_CODE = 100;
    /**
     * EnhanceFragment puts the scanned Uri under this key, next to FRAGMENT_CODE, in the result
     * intent it hands back to the activity.
     */
    public static final String URI = "URI";
    public static final String SHOW_ALERT = "SHOW_ALERT";
    public static final String DISCARD_OPTION = "DISCARD_OPT";
    /**
     * Key whose value is one of the *_FRAGMENT_CODE ints further down; EnhanceFragment sends
     * RESULT_FRAGMENT_CODE under it.
     */
    public static final String FRAGMENT_CODE = "FRAGMENT_CODE";
    public static final String IMAGE_TAKEN = "IMAGE_TAKEN";
    public static final String RESTART = "RESTART";
    public static final String OPEN_DELETE_SHARED_PREF = "deletePref";
    public static final String OPEN_INTENT_PREFERENCE = "selectContent";
    public static final String REQUEST_CODE = "Request_code";
    public static final String DOC_MODE = "DOC_MODE";

    public static final String PERMISSION_GRANTED_MSG = "Permission granted";
    public static final String PERMISSION_DENIED_MSG = "Permission denied";
    public static final String ALLOW_ACCESS_TO_CAMERA = "You need to allow access to Camera";
    public static final String OUT_OF_MEMORY_MSG = "Out of Memory.Do you want to cancel or continue with ePak compose?";
    public static final String CANCEL = "Cancel";
    public static final String EDIT = "Edit";
    public static final String ENHANCE = "Enhance";
    public static final String SELECT = "Select";
    public static final String MESSAGE_ON_BACK_PRESS = "Do you want to cancel or continue with ePak compose?";
    public static final String OK = "OK";
    public static final String PROCESSING = "Processing";
    public static final String ROTATING = "Rotating";
    public static final String ENHANCING = "Enhancing";
    public static final String IMG_ERROR_MSG = "Please try again.Couldn't get the Image to display";
    public static final String ERROR_MSG = "Error occured.Please try again";
    public static final String WARN_MSG_FILENOTFOUND = "Please try again.File not found";
    public static final String IMAGE_BASE_PATH_EXTRA = "ImageBasePath";
    public static final String CONTINUE = "Continue";
    public static final String ENTER_DOCUMENT_NAME = "Please enter document name.";
    /**
     * After Java escaping, the shown text ends with a backslash followed by a double quote inside
     * the brackets.
     */
    public static final String INVALID_CHARACTER_IN_DOCUMENT_NAME = "Document name can't have any character out of [#%*?;:<>/|\\\"]";
    public static final String REPORT_EMAIL = "logs@reports.example";
    /**
     * logcat -d dumps the current log and exits; the filter AndroidRuntime:E *:S keeps error-level
     * lines from the AndroidRuntime tag and silences every other tag.
     */
    public static final String LOGCAT_COMMAND = "logcat -d AndroidRuntime:E *:S";

    /**
     * The *_STRING names and PAGE_SIZE are keys, while MODE_* are the values stored under the
     * colour-mode key; bw, grey and color match the values ScanSettings.setColorMode documents.
     */
    public static final String COLOR_MODE_STRING = "COLOR_MODE";
    public static final String PAGE_SIZE = "PAGE_SIZE";
    public static final String MODE_BLACK_WHITE = "bw";
    public static final String MODE_GREY = "grey";
    public static final String MODE_COLOR = "color";
    public static final String MODE_ENHANCE = "enhance";
    public static final String ORIENTATION_STRING = "ORIENTATION";
    public static final String THRESHOLD_STRING = "THRESHOLD";
    public static final String ORIENTATION_AUTOMATIC = "Automatic";
    /**
     * Page sizes are full display labels, including the dimensions, not short codes.
     */
    public static final String PAGESIZE_LETTER = "Letter (8.5\" x 11\")";
    public static final String PAGESIZE_A3 = "A3 (297mm x 420mm)";
    public static final String PAGESIZE_A4 = "A4 (210mm x 297mm)";
    public static final String PAGESIZE_A5 = "A5 (148mm x 210mm)";
    public static final String PAGESIZE_LEGAL = "Legal (8.5\" x 14\")";
    /**
     * Fragment codes 7 to 10 identify which screen a result refers to and are carried under
     * FRAGMENT_CODE.
     */
    public static final int SCAN_FRAGMENT_CODE = 7;
    public static final int RESULT_FRAGMENT_CODE = 8;
    public static final int ENHANCE_FRAGMENT_CODE = 9;
    public static final int THUMBNAIL_FRAGMENT_CODE = 10;
    public static final String FILE_PATH = "FILE_PATH";
    public static final String FILE_URI = "FILE_URI";
    public static final String POSITION_KEY = "POSITION";

    /**
     * Under EnhanceFragment's seek-bar table, which maps threshold t to position (t - 7) / 2, 21
     * sits at position 7 and MAX_THRESHOLD 25 at the last position, 9.
     */
    public static final int DEFAULT_THRESHOLD = 21;
    public static final int MAX_THRESHOLD = 25;

    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 0;
    public static final int DELETE_PREF = 1;
    public static final int CONVERT_TO_BLACK_WHITE = 2;
    public static final int CONVERT_TO_GREY = 3;
    public static final int OPEN_CAMERA = 4;
    public static final int OPEN_MEDIA = 5;
    public static final int COLOR_MODE = 6;

    public static final int COMMON_DIFFERENCE = 50;
    public static final String STOP_PLUGIN = "STOP_PLUGIN";
}
