/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity. The engine, its GL view and the native game
 * are not rebuilt: this is a plain Activity for the game's own activity to extend.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
