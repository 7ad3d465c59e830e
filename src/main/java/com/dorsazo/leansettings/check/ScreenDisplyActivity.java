/*
 * Shows the R.layout.show screen with its exit button focused, so key navigation starts there.
 * Clicking exit or pressing back closes the activity.
 */
package com.dorsazo.leansettings.check;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.dorsazo.leansettings.R;

/**
 * LCD屏内部校验
 *
 */
public class ScreenDisplyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show);
        // findViewById needs the layout already set, which is why init follows setContentView.
        init();
    }

    private void init() {
        //拿到退出按钮
        final Button exit = (Button) findViewById(R.id.exit);
        //获取焦点
        exit.requestFocus();
        exit.setOnClickListener(new OnClickListener() {
            //点击退出
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
