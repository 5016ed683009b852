// Stand-in for the Cocos2d-x engine (not available here): the game view. It renders nothing here; the keys the
// engine handles (Back, Menu) are taken by it.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Dropped; Cocos2d-x forwards them to native.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
