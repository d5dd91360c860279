/*
 * Drives JFTPayModule's jftPay, finishPay and openEcharPay from a Robolectric host activity and
 * follows each payment through the screens it starts. The host starts PayActivity (type 1 or no
 * type) or PayNoActivity (type 2), and PayNoActivity, keyed by payMethod, starts a wallet, success
 * or B2C web page, or calls a pay SDK. A test builds each next screen from its recorded intent
 * with next(), and a result a screen sets is handed back with callOnActivityResult. Payloads sent
 * to JS are compared as key-sorted JSON against result(). Two shadows record outgoing traffic: the
 * body a WebView posts and the request WeChat would receive.
 */
package com.velrotor.jftpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.icbc.ndf.jft.PayActivity;
import com.icbc.ndf.jft.PayNoActivity;
import com.icbc.ndf.jft.PayWallWebView;
import com.icbc.ndf.jft.QianBaoActivity;
import com.icbc.ndf.jft.R;
import com.icbc.ndf.jft.SucessActivity;
import com.icbc.ndf.jft.contants.Constants;
import com.icbc.paysdk.AliPayAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import io.dcloud.PandoraEntry;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/** The pay jobs as the host calls them: the module over the host's activity, a JS callback that records payloads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JFTPayModuleTest.PostedWebView.class, JFTPayModuleTest.WeChat.class})
public class JFTPayModuleTest {
    // Holds raw objects rather than JSONObjects, since openEcharPay answers with a plain String.
    private final List<Object> payloads = new ArrayList<>();
    private final UniJSCallback js = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            payloads.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            payloads.add(data);
        }
    };
    private Activity host;
    private JFTPayModule module;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(PandoraEntry.class).setup().get();
        module = new JFTPayModule();
        module.mUniSDKInstance = new UniSDKInstance(host);
    }

    @After
    public void tearDown() {
        // The UnionPay wallet flag is static, so it is reset here to keep an installed wallet from
        // reaching the next test.
        UPPayAssistEx.setWalletInstalled(false);
    }

    private void pay(String params) {
        module.jftPay(JSON.parseObject(params), js);
    }

    /** Opens the screen that from started last, as Android would. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the next intent started by from, checks it names the expected screen and builds
        // that screen through setup(); next(next(host, A), B) follows two hops. Fails with
        // NullPointerException when nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String sent(int i) {
        // MapSortField writes keys in sorted order, so the text matches result(), which writes
        // "data" before "type" and "payMethod" before "tranCode".
        return JSON.toJSONString(payloads.get(i), SerializerFeature.MapSortField);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String result(String payMethod, String tranCode) {
        // result("03", fail code) gives {"data":{"payMethod":"03","tranCode":"<fail
        // code>"},"type":"onError"}; only the success code gets "onSuccess", so a cancel is
        // "onError" as well.
        return "{\"data\":{\"payMethod\":\"" + payMethod + "\",\"tranCode\":\"" + tranCode + "\"},\"type\":\""
                + (Constants.JFT_PAY_SUCESS.equals(tranCode) ? "onSuccess" : "onError") + "\"}";
    }

    @Test
    public void alipayAnswerReachesJs() {
        // payMethod "03" under type 2 goes through AliPayAPI; idle() lets the pay finish before
        // the payload is read.
        String params = "{\"type\":2,\"payMethod\":\"03\",\"payData\":{\"appId\":\"a1\",\"tranData\":\"t\"}}";
        pay(params);
        PayNoActivity payNo = next(host, PayNoActivity.class);
        idle();
        // Before any answer is set, the Alipay call is reported as a failure and the pay screen
        // closes.
        assertEquals(result("03", Constants.JFT_PAY_FAIL), sent(0));
        assertTrue(payNo.isFinishing());

        // Answer "9000" maps to success; the answer stays on the shared AliPayAPI instance for the
        // pays that follow.
        AliPayAPI.getInstance().setAnswer("9000");
        pay(params);
        payNo = next(host, PayNoActivity.class);
        idle();
        assertEquals(result("03", Constants.JFT_PAY_SUCESS), sent(1));
        assertTrue(payNo.isFinishing());

        // A cancel leaves the pay screen open.
        AliPayAPI.getInstance().setAnswer("6001");
        pay(params);
        payNo = next(host, PayNoActivity.class);
        idle();
        assertEquals(result("03", Constants.JFT_PAY_CANCEL), sent(2));
        assertFalse(payNo.isFinishing());
    }

    @Test
    public void cashierTapPaysThroughPayUtils() {
        pay("{\"type\":1,\"payData\":{\"appId\":\"a1\"}}");
        PayActivity cashier = next(host, PayActivity.class);
        // A type 1 pay opens the cashier with one Button per pay method, nine in all.
        ViewGroup methods = cashier.findViewById(R.id.jft_pay_methods);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < methods.getChildCount(); i++) {
            View child = methods.getChildAt(i);
            if (child instanceof Button) {
                names.add(((Button) child).getText().toString());
                // Every button's name is gathered but only the Alipay-labelled one is clicked; the
                // count is checked after the loop.
                if ("支付宝支付".contentEquals(((Button) child).getText())) {
                    child.performClick();
                }
            }
        }
        assertEquals(9, names.size());
        // The click shows PayActivity's static progress dialog until the main looper runs; then
        // the dialog is hidden, the fail payload carries payMethod "03" and the cashier closes.
        assertTrue(PayActivity.progressDialog.isShowing());
        idle();
        assertEquals(result("03", Constants.JFT_PAY_FAIL), sent(0));
        assertFalse(PayActivity.progressDialog.isShowing());
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void unionPayNeedsTradeNoAndTheWallet() {
        // Without tradeNo the UnionPay method toasts, fails at once and closes the pay screen.
        pay("{\"type\":2,\"payMethod\":\"17\",\"payData\":{\"appId\":\"a1\"}}");
        PayNoActivity payNo = next(host, PayNoActivity.class);
        assertEquals("tradeNo不得为空", ShadowToast.getTextOfLatestToast());
        assertEquals(result("17", Constants.JFT_PAY_FAIL), sent(0));
        assertTrue(payNo.isFinishing());

        // With tradeNo but no UnionPay wallet installed it only toasts: no payload is added and
        // the screen stays open.
        pay("{\"type\":2,\"payMethod\":\"17\",\"payData\":{\"tradeNo\":\"T1\"}}");
        payNo = next(host, PayNoActivity.class);
        assertEquals("手机未安装云闪付app", ShadowToast.getTextOfLatestToast());
        assertEquals(1, payloads.size());
        assertFalse(payNo.isFinishing());
    }

    @Test
    public void walletPageAnswerReachesJs() {
        pay("{\"type\":2,\"payMethod\":\"04\",\"payData\":{\"appId\":\"a1\"}}");
        PayNoActivity payNo = next(host, PayNoActivity.class);
        ShadowActivity.IntentForResult started = shadowOf(payNo).getNextStartedActivityForResult();
        // PayNoActivity starts the wallet page for result under request code 1234.
        assertEquals(1234, started.requestCode);
        QianBaoActivity wallet = Robolectric.buildActivity(QianBaoActivity.class, started.intent).setup().get();
        WebView web = wallet.findViewById(R.id.jft_web);
        PostedWebView posted = Shadow.extract(web);
        assertEquals(Constants.JFT_SERVER_WALLETRURL, posted.url);
        // The page posts payData, URL-encoded, as the payJson form field to the wallet address
        // from Constants.
        assertEquals("payJson=" + Uri.encode("{\"appId\":\"a1\"}"), posted.data);

        ((QianBaoActivity) shadowOf(web).getJavascriptInterface("jftPay")).payResult("success");
        // The page's jftPay JavaScript interface is the activity itself; payResult("success")
        // finishes it, and its result is handed to the pay screen by hand because the two screens
        // were built apart.
        assertTrue(wallet.isFinishing());
        shadowOf(payNo).callOnActivityResult(1234, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        assertEquals(result("04", Constants.JFT_PAY_SUCESS), sent(0));
        assertTrue(payNo.isFinishing());
    }

    @Test
    public void resultsMapToSuccessCancelAndFail() {
        // "15": the success screen's OK.
        pay("{\"type\":2,\"payMethod\":\"15\",\"payData\":{\"appId\":\"a1\"}}");
        PayNoActivity payNo = next(host, PayNoActivity.class);
        ShadowActivity.IntentForResult started = shadowOf(payNo).getNextStartedActivityForResult();
        // The success screen is started for result under the same request code as the wallet page.
        assertEquals(1234, started.requestCode);
        SucessActivity sucess = Robolectric.buildActivity(SucessActivity.class, started.intent).setup().get();
        sucess.findViewById(R.id.jft_sucess_ok).performClick();
        shadowOf(payNo).callOnActivityResult(1234, shadowOf(sucess).getResultCode(), shadowOf(sucess).getResultIntent());
        // Its OK button sets a result that PayNoActivity maps to success for payMethod "15".
        assertEquals(result("15", Constants.JFT_PAY_SUCESS), sent(0));

        // Back from the wallet page.
        pay("{\"type\":2,\"payMethod\":\"04\",\"payData\":{\"appId\":\"a1\"}}");
        payNo = next(host, PayNoActivity.class);
        // A cancelled result with no data intent is reported as cancel.
        shadowOf(payNo).callOnActivityResult(1234, Activity.RESULT_CANCELED, null);
        assertEquals(result("04", Constants.JFT_PAY_CANCEL), sent(1));

        // UnionPay's answer.
        UPPayAssistEx.setWalletInstalled(true);
        pay("{\"type\":2,\"payMethod\":\"17\",\"payData\":{\"tradeNo\":\"T1\"}}");
        payNo = next(host, PayNoActivity.class);
        // UnionPay's answer comes back under request code 10 with its outcome in the pay_result
        // extra; "fail" maps to fail and closes the screen.
        shadowOf(payNo).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        assertEquals(result("17", Constants.JFT_PAY_FAIL), sent(2));
        assertTrue(payNo.isFinishing());
    }

    @Test
    public void b2cPagesGetTheirAddressAndForm() {
        pay("{\"type\":2,\"payMethod\":\"13\",\"payData\":{\"url\":\"https://b2c.test/a\","
                + "\"params\":{\"notify_url\":\"n\",\"ca\":\"c\",\"biz_content\":\"b c\"}}}");
        // B2C methods take two hops: the pay screen starts PayWallWebView, which posts a form to
        // payData.url.
        PayWallWebView page = next(next(host, PayNoActivity.class), PayWallWebView.class);
        PostedWebView posted = Shadow.extract(page.findViewById(R.id.jft_web));
        assertEquals("https://b2c.test/a", posted.url);
        // For "13" only biz_content is posted, encoded so "b c" becomes "b%20c"; notify_url and ca
        // are left out.
        assertEquals("biz_content=b%20c", posted.data);

        pay("{\"type\":2,\"payMethod\":\"18\",\"payData\":{\"url\":\"https://b2c.test/b\","
                + "\"params\":{\"ca\":\"c\",\"biz_content\":\"b\"}}}");
        page = next(next(host, PayNoActivity.class), PayWallWebView.class);
        posted = Shadow.extract(page.findViewById(R.id.jft_web));
        assertEquals("https://b2c.test/b", posted.url);
        // For "18" ca is posted as well; the fields are compared as a set since their order is not
        // fixed.
        assertEquals(new HashSet<>(Arrays.asList("biz_content=b", "ca=c")), new HashSet<>(Arrays.asList(posted.data.split("&"))));
        // Opening the pages sends nothing to JS; a payload needs the page's answer.
        assertTrue(payloads.isEmpty());
    }

    @Test
    public void b2cPageAnswerAndBackReachJs() {
        String b2c = "{\"type\":2,\"payMethod\":\"13\",\"payData\":{\"url\":\"u\",\"params\":{}}}";
        pay(b2c);
        PayNoActivity payNo = next(host, PayNoActivity.class);
        PayWallWebView page = next(payNo, PayWallWebView.class);
        ((PayWallWebView) shadowOf((WebView) page.findViewById(R.id.jft_web)).getJavascriptInterface("jftPay")).payResult("success");
        // The page's answer reaches JS after idle() and closes both the page and the pay screen
        // behind it.
        idle();
        assertEquals(result("13", Constants.JFT_PAY_SUCESS), sent(0));
        assertTrue(page.isFinishing());
        assertTrue(payNo.isFinishing());

        pay(b2c);
        page = next(next(host, PayNoActivity.class), PayWallWebView.class);
        // Back on the page reports cancel at once and closes the page.
        page.onBackPressed();
        assertEquals(result("13", Constants.JFT_PAY_CANCEL), sent(1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void unknownCodeAndNullParamsSendNothing() {
        module.jftPay(null, js);
        // null params start no screen.
        assertNull(shadowOf(host).getNextStartedActivity());

        // An unknown payMethod still opens the pay screen, which then starts nothing and sends
        // nothing, even after idling.
        pay("{\"type\":2,\"payMethod\":\"99\",\"payData\":{\"appId\":\"a1\"}}");
        PayNoActivity payNo = next(host, PayNoActivity.class);
        idle();
        assertNull(shadowOf(payNo).getNextStartedActivity());
        assertTrue(payloads.isEmpty());
    }

    @Test
    public void malformedPayDataAndB2cWithoutParamsFail() {
        // An empty-string payData fails the Alipay pay at once, with no idling, and closes the
        // screen.
        pay("{\"type\":2,\"payMethod\":\"03\",\"payData\":\"\"}");
        PayNoActivity payNo = next(host, PayNoActivity.class);
        assertEquals(result("03", Constants.JFT_PAY_FAIL), sent(0));
        assertTrue(payNo.isFinishing());
        for (String code : new String[]{"13", "18"}) {
            // A B2C pay without params starts no page, fails and closes the pay screen;
            // sent(payloads.size() - 1) reads the newest payload.
            pay("{\"type\":2,\"payMethod\":\"" + code + "\",\"payData\":{\"url\":\"u\"}}");
            payNo = next(host, PayNoActivity.class);
            assertNull(shadowOf(payNo).getNextStartedActivity());
            assertEquals(result(code, Constants.JFT_PAY_FAIL), sent(payloads.size() - 1));
            assertTrue(payNo.isFinishing());
        }
    }

    @Test
    public void miniProDataLaunchesTheMiniProgram() {
        pay("{\"type\":1,\"payData\":{},\"miniProData\":{\"miniPath\":\"pages/pay?o=1\",\"miniprogramType\":2,"
                + "\"miniProId\":\"gh_1\",\"wxAppId\":\"wx1\"}}");
        // With miniProData the pay goes to WeChat as a mini-program launch: miniProId becomes
        // userName, miniPath the path and miniprogramType is copied; no screen starts and nothing
        // is sent to JS.
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) WeChat.sent;
        assertEquals("gh_1", req.userName);
        assertEquals("pages/pay?o=1", req.path);
        assertEquals(2, req.miniprogramType);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(payloads.isEmpty());
    }

    @Test
    public void finishPayClosesTheCashier() {
        // payData without a type opens the cashier, the same screen as type 1.
        pay("{\"payData\":{}}");
        PayActivity cashier = next(host, PayActivity.class);
        // finishPay closes the open cashier from outside, through the module.
        module.finishPay();
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void openEcharPayHandsThePageStringToJsUnchanged() {
        // The page string is posted, URL-encoded, as the params field to the e-charge address from
        // Constants.
        module.openEcharPay("{\"billNo\":\"B1\"}", js);
        PayWallWebView page = next(host, PayWallWebView.class);
        WebView web = page.findViewById(R.id.jft_web);
        PostedWebView posted = Shadow.extract(web);
        assertEquals(Constants.JFT_SERVER_ECHARGEURL, posted.url);
        assertEquals("params=" + Uri.encode("{\"billNo\":\"B1\"}"), posted.data);
        ((PayWallWebView) shadowOf(web).getJavascriptInterface("jftPay")).payResult("{\"code\":\"0\"}");
        // The page's answer reaches JS as the same String, not parsed into JSON, and the page
        // closes.
        assertEquals(Arrays.asList("{\"code\":\"0\"}"), payloads);
        assertTrue(page.isFinishing());
    }

    /** Keeps what a screen posts; no page is fetched here. */
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        /**
         * Extending ShadowWebView keeps Robolectric's record of JavaScript interfaces, which the
         * tests read through shadowOf(web); these two fields keep only the latest postUrl call,
         * with the body decoded in the platform's default charset.
         */
        String url;
        String data;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            this.data = new String(postData);
        }
    }

    /** WeChat, which is not installed here: keeps the request the SDK would send it. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10", isInAndroidSdk = false)
    public static class WeChat {
        /**
         * The last request sent, kept static so a test can read it without a handle to the API
         * object; nothing resets it between tests.
         */
        static BaseReq sent;

        @Implementation
        public boolean sendReq(BaseReq req) {
            // Returning true reports the send as accepted.
            sent = req;
            return true;
        }
    }
}
