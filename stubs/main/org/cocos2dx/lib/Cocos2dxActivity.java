// Stand-in for the cocos2d-x engine's activity: the engine (renderer, GL view, native loop) is not
// rebuilt here; GameActivity only needs a plain Activity to extend.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
