/* Stand-in: the wrapped app's activity, which can't be had; a plain Activity. */
package cn.norlania.android.app.zheye;

import android.app.Activity;

public class IntroActivity extends Activity {
}
