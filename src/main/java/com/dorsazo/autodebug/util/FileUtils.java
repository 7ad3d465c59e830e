package com.dorsazo.autodebug.util;

import android.content.res.AssetManager;

import com.dorsazo.autodebug.ui.MApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
    /**
     * Loads a JSON asset through the application's AssetManager; the path is trimmed first. A null
     * or blank path returns null. An IOException is rethrown after the finally block closes the
     * stream.
     */
    public static JSONObject getJsonObjFromConfig(String configPath) throws IOException {
        if (configPath == null || configPath.trim().equals("")) {
            return null;
        }
        AssetManager assetManager = MApplication.mContext.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(configPath.trim());
            // available() is taken as the whole asset size, and the loop keeps reading until the
            // buffer is full, because one read may return fewer bytes.
            int size = is.available();
            byte[] buffer = new byte[size];
            int readCount = 0;
            readCount = is.read(buffer);
            while (readCount < size) {
                readCount += is.read(buffer, readCount, (size - readCount));
            }
            // Decoded with the platform default charset.
            String rst = new String(buffer);
            JSONObject jsonObject = JsonUtil.convertStrToJSON(rst);
            return jsonObject;
        } catch (IOException  e) {
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Always returns 0. An IOException is printed and swallowed, so callers cannot tell success
     * from failure.
     */
    public static int upZipFile(File zipFile, String folderPath) throws ZipException {
        int ret = 0;
        try {
            ZipFile zf = new ZipFile(zipFile);
            for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String name = entry.getName();
                if (name != null && name.contains(" ")){
                    // Entries with a ".." segment are skipped, so nothing is written outside
                    // folderPath.
                    if (hasParentSegment(name)) {
                        continue;
                    }
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(getRealFileName(folderPath, entry.getName())));
                    InputStream in = new BufferedInputStream(zf.getInputStream(entry));
                    int len;
                    byte[] buffer = new byte[1024];
                    while ((len = in.read(buffer, 0, 1024)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    out.close();
                    break;
                }
            }
            zf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Checks whole segments only. "a/../b" is true; "a..b/c" is false.
     */
    private static boolean hasParentSegment(String entryName) {
        for (String part : entryName.split("/")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For "x/y/z.txt" under "/out", this creates /out/x/y and returns /out/x/y/z.txt.
     */
    public static File getRealFileName(String baseDir, String absFileName) {
        String[] dirs = absFileName.split("/");//从"/"处将路径分开，放入一个String数组
        File ret = new File(baseDir);//创建一个File对象
        if (dirs.length > 1) {//如果大于一才有路径
            // 除了最后一个外前面都是路径，全部先创建
            for (int i = 0; i < dirs.length - 1; i++) {
                ret = new File(ret, dirs[i]);
            }
            if (!ret.exists()) {
                ret.mkdirs();
            }
            ret = new File(ret, dirs[dirs.length - 1]);//最后一个是文件
            return ret;
        }
        // A name without "/" returns baseDir itself, not a child file.
        return ret;
    }

    /**
     * envData is a file path. Returns null for a null path, a read error, or text that fails to
     * parse as JSON.
     */
    public static JSONObject parseEnvFile(String envData){
        if(null == envData){
            return null;
        }
        File file = new File(envData);
        if(!file.exists() && !file.canRead()){
            return null;
        }
        int size = 0;
        byte[] buffer = new byte[1024 * 2];
        StringBuffer buf = new StringBuffer();
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            size = is.read(buffer);
            while (size > 0){
                // Each 2 KB chunk is decoded on its own with the default charset.
                String s = new String(buffer, 0, size);
                buf.append(s);
                size = is.read(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            buf = null;
        }finally {
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if(null != buf){
            JSONObject jo = null;
            try {
                jo = new JSONObject(buf.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo;
        }else {
            return null;
        }
    }
}
