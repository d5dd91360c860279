/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package io.dcloud;

import android.app.Activity;

/** The host app's entry activity. */
public class PandoraEntry extends Activity {
}
