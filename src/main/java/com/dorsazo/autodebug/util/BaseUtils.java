/*
 * Static helpers shared across the app: lenient string-to-number parsing that falls back to 0, a
 * one-time copy of a bundled .apk from assets to a file path, extracting the file name from an
 * .apk path, finding a release entry by package name in the list held on MApplication, and opening
 * an HTTP download stream wrapped in a DownloadBean. The three view helpers share one convention:
 * the first vararg view is the ImageView and an optional second one is the TextView. A caller
 * starts the spin with startAnimation, then ends it with setCheckFinishInfo or setCheckNoPassInfo,
 * which clear the animation before setting the final image.
 */
package com.dorsazo.autodebug.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.bean.javabean.DownloadBean;
import com.dorsazo.autodebug.bean.javabean.ReleaseAppInfo;
import com.dorsazo.autodebug.ui.MApplication;
import com.dorsazo.autodebug.workthread.ThreadManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * BaseUtils
 * Description: 一些公共desr 工具类
 */

public class BaseUtils {

    //字符转成intger
    public static int convertStrToInt(String str) {
        int result = 0;
        try {
            // Integer.parseInt throws on null, empty or non-numeric text and on values outside int
            // range, so "12" gives 12 while "12.5", "abc" or null all give 0.
            result = Integer.parseInt(str);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    //字符转float
    public static float convertStrToFloat(String str) {
        float result = 0;
        try {
            // Float.parseFloat accepts forms such as "2.5" or "1e3" (1000.0); any failure,
            // including null, returns 0.
            result = Float.parseFloat(str);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }



    /**
     * 从assets目录中复制apk文件到本地
     *
     * @param strFile     String  目标文件路径
     * @param localFile   String  assets中的apk文件名
     */
    public static boolean copyAsset(String strFile,String localFile) {
        // strFile is the destination path and localFile is the asset name read from assets; the
        // asset name must end in .apk or nothing is copied.
        if(strFile==null) {
            return  false;
        }
        if(localFile==null || !localFile.endsWith(".apk")) {
            return  false;
        }
        File in=new File(strFile);
        // An existing destination counts as success without the asset being read, so the copy
        // happens at most once per path until that file is removed.
        if(in.exists()) {
            return true;
        }
        // Parent directories are created first so FileOutputStream can open the file; strFile must
        // contain a directory part, since getParent() of a bare name is null.
        File fp=new File(in.getParent());
        if(!fp.exists()) {
            fp.mkdirs();
        }
        int count=0;
        byte[] buf=new byte[2048];
        InputStream isa =null;
        FileOutputStream osa=null;
        try {
            isa = MApplication.mContext.getApplicationContext().getAssets().open(localFile);
            osa = new FileOutputStream(in);
            // Reads in 2048-byte chunks until read returns -1 at end of stream, e.g. a 5000-byte
            // asset is written as 2048, 2048 and 904 bytes.
            count=isa.read(buf);
            while (count > 0) {
                osa.write(buf,0,count);
                count=isa.read(buf);
            }
            osa.flush();
            return  true;
        } catch (IOException e1) {
            e1.printStackTrace();
            // The partly written file is deleted so the exists() check above won't later report it
            // as a finished copy.
            in.delete();
        } finally {
            // Runs on success and failure alike; a close failure is only printed and doesn't
            // change the returned value.
            try {
                if (isa != null) {
                    isa.close();
                }
                if (osa != null) {
                    osa.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return  false;
    }

    /**
     * 获取apk文件名称
     * @param path
     * @return
     */
    public static String getApkFileName(String path){
        String strFile=null;
        if(path==null) {
            return  strFile;
        }
        // Only paths ending in .apk yield a name, so "a/b.zip" returns null; for
        // "/sdcard/x/app.apk" the last '/' gives "app.apk", and a path with no '/' is returned
        // whole.
        if(path.endsWith(".apk")) {
            int pos=path.lastIndexOf("/");
            if(pos>=0) {
                strFile = path.substring(pos+1);
            } else {
                strFile = path;
            }
        }
        return strFile;
    }



    /**
     * 根据包名获取ReleaseInfo
     * @param packageName
     * @return appinfo
     */
    public static ReleaseAppInfo getReleaseAppInfo(String packageName) {
       if (StringUtil.isEmpty(packageName)) {
            return null;
        }
        ReleaseAppInfo releaseAppInfo = null;
        // An unset or empty shared list gives null, as does a package with no match.
        if(MApplication.releaseAppInfos==null || MApplication.releaseAppInfos.isEmpty()){
            return null;
        }
        // Linear scan that stops at the first equal pkgName, so if two entries share a pkgName the
        // earlier one in the list wins.
        for(ReleaseAppInfo releaseAppInfo1 : MApplication.releaseAppInfos){
            if(packageName.equals(releaseAppInfo1.pkgName)){
                releaseAppInfo = releaseAppInfo1;
                break;
            }
        }
        return releaseAppInfo;
    }

    /**
     * 从下载的apk文件里获取并初始化下载的文件大小，并且获得输入的流
     * @param url
     * @return
     */
    public static  DownloadBean initDownloadFile(String url){
        // The bean is always returned; the caller detects failure by a null stream and the
        // exception message set in the catch.
        DownloadBean downloadBean = new DownloadBean();
        downloadBean.setUrl(url);
        try {
            // A malformed URL throws MalformedURLException, an IOException, so it lands in the
            // same catch.
            URL urlLocal = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection)urlLocal.openConnection();
            // getContentLength is -1 when the server sends no length; getInputStream makes the
            // request and throws for HTTP error codes such as 404.
            int size  = urlConnection.getContentLength();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            // The caller takes ownership of this stream and must close it, because nothing here
            // closes it.
            downloadBean.setBufferedInputStream(bufferedInputStream);
            downloadBean.setAllSize(size);
        } catch (IOException e) {
            e.printStackTrace();
            downloadBean.setBufferedInputStream(null);
            downloadBean.setExceptionMsg(e.getMessage());
        }
        return downloadBean;
    }

    /**
     * 叫停网络检查的ui 以及子线程
     */
    public static void stopNetCheckUi(){
        ThreadManager.getInstance().stopWorkThread();
        ThreadManager.getInstance().stopWorkFlowThread();
    }


    /**
     * 启动 ui动画
     * @param context
     * @param msg
     * @param views
     */
    public static void startAnimation(Context context, String msg, View... views) {
        ImageView imageView = null;
        TextView textView = null;
        // With two or more views, the first must be an ImageView and the second a TextView, or the
        // cast throws; extra views are ignored. With one view only the icon changes, and an empty
        // call fails at views[0].
        if (views.length >= 2) {
            imageView = (ImageView) views[0];
            textView = (TextView) views[1];
        } else {
            imageView = (ImageView) views[0];
        }
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.load_animation);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.autodebug_loading);
            // Clearing first restarts the spin from its beginning if the view was already
            // animating.
            imageView.clearAnimation();
            imageView.startAnimation(animation);
        }
        // A null or empty message leaves the label's previous text in place.
        if (textView != null && !TextUtils.isEmpty(msg)) {
            textView.setText(msg);
        }
    }

    /**
     * 检查完成
     * @param msg 检查完成结果信息
     * @param views
     */
    public static void setCheckFinishInfo(String msg, View... views) {
        ImageView imageView = null;
        TextView textView = null;
        if (views.length >= 2) {
            imageView = (ImageView) views[0];
            textView = (TextView) views[1];
        } else {
            imageView = (ImageView) views[0];
        }
        if (imageView != null) {
            // Stops the spin started by startAnimation before the passed image replaces the
            // loading background.
            imageView.clearAnimation();
            imageView.setBackgroundResource(R.drawable.correct);
        }
        if (textView != null && !TextUtils.isEmpty(msg)) {
            textView.setText(msg);
        }
    }

    /**
     * 检查失败
     * @param msg
     * @param views
     */
    public static void setCheckNoPassInfo(String msg, View... views) {
        ImageView imageView = null;
        TextView textView = null;
        if (views.length >= 2) {
            imageView = (ImageView) views[0];
            textView = (TextView) views[1];
        } else {
            imageView = (ImageView) views[0];
        }
        if (imageView != null) {
            // Same as the passed case, but the error image replaces the loading background.
            imageView.clearAnimation();
            imageView.setBackgroundResource(R.drawable.error);
        }
        if (textView!= null && !TextUtils.isEmpty(msg)) {
            textView.setText(msg);
        }
    }



}
