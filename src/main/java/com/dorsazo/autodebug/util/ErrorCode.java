/*
 * Seven integer codes, 0x1002 through 0x1008, naming file-download failures; the fields are static
 * but not final, so any code can reassign them.
 */
package com.dorsazo.autodebug.util;

public class ErrorCode {
    public static int CODE_DEST_FILE_PATH_NULL = 0x1002;
    public static int CODE_DEST_FILE_CREATE_FAILED = 0x1003;
    public static int CODE_DOWNLOAD_URL_NULL= 0x1004;
    public static int CODE_DOWNLOAD_URL_INVALID= 0x1005;
    public static int CODE_DOWNLOAD_URL_NOT_FOUND= 0x1006;
    public static int CODE_IO_EXCEPTION = 0x1007;
    public static int CODE_WRITE_CACHE_EXCEPTION = 0x1008;
}
