import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.trtc.TRTCCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The start: does the uni-app host's part under Robolectric. Opens the host's entry activity,
 * hands the application to the pay plug-in's app hook, then for each call in -Dcalls
 * ([["Class.method", arg, ...], ...]) creates that module or component once over the activity,
 * calls the JS method and prints each payload that reaches JS (callbacks, fired events, what a
 * method returns) as one JSON line. Screens that a call starts are opened as the system would (a
 * screen started for a result hands it, with its request code, to the activity that started it;
 * what reaches the host's activity goes on to the modules created on it); toasts and finished
 * screens are printed too. A call may also name an open screen by its class's simple name,
 * "jftPay" (the JS interface of the open pay page, as the page calls window.jftPay) or
 * "TRTCCloudListener" (the engine's listener, playing the server).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
    /**
     * Simple names a call may use, each mapped to the class created for it. A name that is in
     * neither this map nor handled otherwise gives Class.forName a null.
     */
    private static final Map<String, String> CLASSES = new HashMap<>();

    static {
        CLASSES.put("JFTPayModule", "com.velrotor.jftpay.JFTPayModule");
        CLASSES.put("HWScanModule", "com.syvemex.uniplugin_hwscan.HWScanModule");
        CLASSES.put("Plug", "com.quanovex.uni_tencent_call.Plug");
        CLASSES.put("LiveRoom", "com.quanovex.uni_tencent_call.LiveRoom");
    }

    /**
     * Modules and components already created, keyed by simple name, so that later calls on the
     * same name reuse one instance and its state.
     */
    private final Map<String, Object> created = new HashMap<>();
    /**
     * Open screens by simple class name, in opening order. The linked map fixes the order in which
     * finished screens are checked and in which "jftPay" is searched.
     */
    private final Map<String, Activity> screens = new LinkedHashMap<>();
    /** Each open screen started for a result: its starter, which gets the result when it finishes, and its request code. */
    private final Map<Activity, Activity> starters = new HashMap<>();
    /**
     * Has an entry exactly when starters has one; both are added and removed together.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** What starts the screens now: the host's activity, the called screen, or the screen that opens or gets a result. */
    private Activity starter;

    @Test
    public void run() throws Exception {
        // setup() runs the activity through create, start and resume, so it is a live host for
        // modules and for the screens they start.
        Activity activity = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        // The user has granted what the plug-ins ask for.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES);
        ((UniAppHookProxy) Class.forName("com.velrotor.jftpay.JFTPayAppProxy").getDeclaredConstructor().newInstance())
                .onCreate(activity.getApplication());
        // One instance serves every module and component, so all their fired events reach this one
        // listener.
        WXSDKInstance instance = new WXSDKInstance(activity);
        instance.setEventListener((type, params) -> print("event", type, params));
        // With no -Dcalls property the list is empty and nothing is called.
        JSONArray calls = JSON.parseArray(System.getProperty("calls", "[]"));
        for (int i = 0; i < calls.size(); i++) {
            JSONArray call = calls.getJSONArray(i);
            // "JFTPayModule.pay" gives ["JFTPayModule", "pay"]. A name without a dot has no
            // name[1] and fails at the call.
            String[] name = call.getString(0).split("\\.");
            Object target = created.get(name[0]);
            // The order matters: an open screen wins over a created module of the same name, then
            // the two fixed names are tried, and only then is a new module made.
            if (screens.containsKey(name[0])) {
                target = screens.get(name[0]);
            } else if (name[0].equals("jftPay")) {
                // When several open screens hold the pay page, the last one in opening order is
                // used. Screens without the page keep the earlier target.
                for (Activity screen : screens.values()) {
                    WebView page = screen.findViewById(com.icbc.ndf.jft.R.id.jft_web);
                    target = page != null ? shadowOf(page).getJavascriptInterface("jftPay") : target;
                }
            } else if (name[0].equals("TRTCCloudListener")) {
                target = TRTCCloud.sharedInstance(activity).listener;
            } else if (target == null) {
                // Created once and stored; later calls on this name skip this branch.
                target = create(Class.forName(CLASSES.get(name[0])), instance);
                created.put(name[0], target);
            }
            // Screens this call starts are credited to the called screen when it is one, otherwise
            // to the host's activity.
            starter = target instanceof Activity ? (Activity) target : activity;
            invoke(target, call.getString(0), name[1], call);
            // Runs queued work and opens the screens the call started before the next call runs.
            idle(activity);
        }
    }

    /**
     * Up to five rounds of one simulated second each. A round ends the loop early once no screen
     * is pending, so at most five screens open in a chain per call.
     */
    private void idle(Activity activity) throws Exception {
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Only the latest toast of a round is printed. The reset keeps it from printing again
            // next round.
            if (ShadowToast.shownToastCount() > 0) {
                print("toast", ShadowToast.getTextOfLatestToast(), null);
                ShadowToast.reset();
            }
            // The explicit iterator lets finished screens be removed while walking the map.
            for (Iterator<Map.Entry<String, Activity>> it = screens.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Activity> screen = it.next();
                Activity finished = screen.getValue();
                if (finished.isFinishing()) {
                    print("finished", screen.getKey(), null);
                    it.remove();
                    // Only screens opened with a request code have a starter; any other finished
                    // screen is just dropped.
                    if (starters.containsKey(finished)) {
                        starter = starters.remove(finished);
                        // Never null here, because requestCodes holds an entry whenever starters
                        // does.
                        int requestCode = requestCodes.remove(finished);
                        int resultCode = shadowOf(finished).getResultCode();
                        Intent data = shadowOf(finished).getResultIntent();
                        shadowOf(starter).callOnActivityResult(requestCode, resultCode, data);
                        // The host hands its activity's results to the plug-ins created on it.
                        for (Object plugin : starter == activity ? created.values() : List.of()) {
                            // Components are neither kind and get no result.
                            if (plugin instanceof UniModule) {
                                ((UniModule) plugin).onActivityResult(requestCode, resultCode, data);
                            } else if (plugin instanceof WXModule) {
                                ((WXModule) plugin).onActivityResult(requestCode, resultCode, data);
                            }
                        }
                    }
                }
            }
            // One started screen is handled per round. An intent with no component ends the rounds
            // just like having none.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            Intent intent = started == null ? null : started.intent;
            if (intent == null || intent.getComponent() == null) {
                return;
            }
            print("screen", intent.getComponent().getClassName(), null);
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs the new screen's onCreate with the starting intent, so it reads its
            // extras as on a device.
            Activity opened = Robolectric.buildActivity(type, intent).setup().get();
            // A plain startActivity records -1, so only screens started for a result get a
            // starter.
            if (started.requestCode >= 0) {
                starters.put(opened, starter);
                requestCodes.put(opened, started.requestCode);
            }
            // The screen just opened is the starter of whatever opens in the next round.
            starter = opened;
            // Removing first moves a reopened screen of the same class to the end of the opening
            // order; put alone would keep its old place.
            screens.remove(type.getSimpleName());
            screens.put(type.getSimpleName(), opened);
        }
    }

    /**
     * Components get the three-argument constructor with no parent and ref "1", and createView
     * builds their view before any call. Modules need a no-argument constructor and get the
     * instance set before any call.
     */
    private static Object create(Class<?> type, WXSDKInstance instance) throws Exception {
        if (WXComponent.class.isAssignableFrom(type)) {
            WXComponent<?> component = (WXComponent<?>) type
                    .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                    .newInstance(instance, null, new BasicComponentData("1", type.getSimpleName()));
            component.createView();
            return component;
        }
        Object module = type.getDeclaredConstructor().newInstance();
        // A class that is neither a UniModule nor a WXModule fails the cast below.
        if (module instanceof UniModule) {
            ((UniModule) module).mUniSDKInstance = instance;
        } else {
            ((WXModule) module).mWXSDKInstance = instance;
        }
        return module;
    }

    /**
     * Runs the first public method with that name; overloads are not told apart. JSON arguments
     * from index 1 fill the non-callback parameters in order. Missing ones become null, and extra
     * ones are ignored.
     */
    private static void invoke(Object target, String callName, String methodName, JSONArray call) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            int next = 1;
            for (int i = 0; i < types.length; i++) {
                // A callback parameter consumes no JSON argument; each gets a printer tagged with
                // the call's name.
                if (types[i] == UniJSCallback.class || types[i] == JSCallback.class) {
                    args[i] = callback(callName);
                } else {
                    Object arg = next < call.size() ? call.get(next) : null;
                    next++;
                    // A JSON map passed to a JSONObject parameter is wrapped as one. Everything
                    // else goes through fastjson's cast, for example a JSON number for an int
                    // parameter.
                    args[i] = types[i] == JSONObject.class && arg instanceof Map ? new JSONObject((Map<String, Object>) arg)
                            : TypeUtils.cast(arg, types[i], ParserConfig.getGlobalInstance());
                }
            }
            // getMethods lists public methods, but a public method of a non-public class still
            // needs this to be invoked reflectively.
            method.setAccessible(true);
            Object returned = method.invoke(target, args);
            // A void method or a null return prints nothing.
            if (returned != null) {
                print("return", callName, returned);
            }
            return;
        }
        // Reached only when no public method has the name.
        throw new NoSuchMethodException(callName);
    }

    /** A host callback; a UniJSCallback is a JSCallback too, so it serves both kinds. */
    private static UniJSCallback callback(String callName) {
        return new UniJSCallback() {
            public void invoke(Object data) {
                print("callback", callName, data);
            }

            // Kept-alive and one-off callbacks print alike, so repeated deliveries show up as
            // repeated lines.
            public void invokeAndKeepAlive(Object data) {
                print("callback", callName, data);
            }
        };
    }

    /**
     * Writes one JSON line with the kind as the key and the name as its value, then "data".
     * fastjson leaves out null values by default, so toast, screen and finished lines have no data
     * key.
     */
    private static void print(String kind, String name, Object data) {
        // Ordered, so the kind key always comes before "data".
        JSONObject line = new JSONObject(true);
        line.put(kind, name);
        line.put("data", data);
        System.out.println(line.toJSONString());
    }
}
