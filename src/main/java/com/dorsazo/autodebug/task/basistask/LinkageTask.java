/*
 * Lazily created singleton with helpers that read the player's link-move layout info and the
 * current screen id. get uses double-checked locking on the volatile field, so concurrent first
 * calls create one instance.
 */
package com.dorsazo.autodebug.task.basistask;

import android.content.Context;

import com.dorsazo.data.ScreenInfo;
import com.dorsazo.player.client.PlayerClient;
import com.dorsazo.screen.ScreenClient;

public class LinkageTask  {
    private static volatile LinkageTask sLinkageTask;

    public static LinkageTask get(){
        if(sLinkageTask==null){
            synchronized (LinkageTask.class){
                if(sLinkageTask==null){
                    sLinkageTask = new LinkageTask();
                }
            }
        }
        return sLinkageTask;
    }

    private LinkageTask(){
    }

    private String getLinkageInfo() {
        String info = PlayerClient.get().getLinkMoveLayoutInfo();
        return info;
    }
    private String getScreenId(Context context) {
        ScreenInfo screenInfo = ScreenClient.get().getScreenInfo();
        // Returns "" when the screen client has no info, and otherwise the id as a decimal string.
        return screenInfo == null ? "" : Long.toString(screenInfo.id);
    }
    public void startIntent(final Context context){
    }
}
