/*
 * Shows a live camera preview inside a dialog, with a cancel button that dismisses it. onCreate
 * registers the dialog as the SurfaceView holder's callback, so a camera is opened and previewed
 * only once the surface exists. The camera is stopped and released when the surface is destroyed,
 * and mCamera holds the handle between those two callbacks. If no camera opens, no preview starts;
 * if its parameters can't be read, a not-connected message replaces the surface.
 */
package com.dorsazo.leansettings.detection;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.Lg;

import java.io.IOException;

public class CameraDialog extends AlertDialog implements View.OnClickListener, SurfaceHolder.Callback {
    private Context mContext;
    /**
     * Null until surfaceCreated opens a camera, and set back to null after surfaceDestroyed
     * releases it.
     */
    private Camera mCamera;
    private SurfaceView camera_surfaceView;
    private android.view.SurfaceHolder mSurfaceHolder;
    private Button camera_cancel_bt;
    private TextView camera_tip;

    public CameraDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_dialog);
        initWidget();
    }

    private void initWidget() {
        camera_cancel_bt = (Button) findViewById(R.id.camera_cancel_bt);
        camera_cancel_bt.setOnClickListener(this);
        camera_surfaceView = (SurfaceView) findViewById(R.id.camera_surfaceView);
        camera_tip = (TextView) findViewById(R.id.camera_tip);
        mSurfaceHolder = camera_surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // The count is only logged here; surfaceCreated queries it again when it actually opens a
        // camera.
        int cameraCount = Camera.getNumberOfCameras();
        Lg.d("settings", "[CameraDialog] initWidget cameraCount:" + cameraCount);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_cancel_bt) {
            this.dismiss();
        }
    }

    /**
     * Tries cameras in index order and keeps the first that opens; an exception from open moves on
     * to the next index. Because the loop breaks right after a successful open, info still
     * describes the opened camera when its orientation is read below.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Camera.Parameters param ;
        Lg.d("settings", "[CameraDialog] surfaceCreated");
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            try {
                //不同摄像头适配
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCamera = Camera.open(i);
                }else{
                    mCamera = Camera.open(i);
                }
                break;
            }catch (Exception e){
                e.printStackTrace();
                continue;
            }
        }
        // Reached with mCamera null when there are no cameras or every open threw; no preview is
        // started in that case.
        if (mCamera == null){
           return;
        }
        try {
            param = mCamera.getParameters(); // 获取相机参数
        } catch (Exception e) {
            // Hides the preview surface and shows the not-connected text instead; mCamera is left
            // as it is.
            camera_surfaceView.setVisibility(View.GONE);
            camera_tip.setText(mContext.getString(R.string.unconnectcamera));
            return;
        }
        //控制图像的正确显示方向
        int rotation = info.orientation;
        mCamera.setDisplayOrientation(rotation);
        param.setPreviewSize(640, 480);
        mCamera.setParameters(param);
        try {
            mCamera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            // preview is started even if the display could not be set
        }
        mCamera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Stops the preview and clears any preview callback before release, then nulls the field
        // so the next surfaceCreated starts from no camera.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }
}
