/*
 * The tests drive CISMobSDK only through CISApiDispatcher's JSON entry points: they post SMS and
 * share messages, then poll the outbox for replies. The dispatcher's receivers and outbox are
 * static and outlive each test, so every test first drains stale replies and finally posts uninit.
 * Otherwise a still-initialised SDK or a leftover reply would leak into the next test. SMS
 * outcomes come from SMSSDK's local zone table, and share outcomes from the buttons of
 * OnekeyShare's dialog.
 */
package com.gallaria.mob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.gallaria.cisframework.CISApiDispatcher;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Runs on the app that Robolectric starts from the manifest, as the game drives it.
@RunWith(RobolectricTestRunner.class)
public class CISMobSDKTest
{
    private static final String SMS = CISMobSDK.PROTOCOL_SMS;

    @Before
    public void drain() {
        // PollMessage returns null only once the outbox is empty.
        while (CISApiDispatcher.PollMessage() != null) {
        }
    }

    @After
    public void uninit() {
        post(SMS, "uninit", 0, "{}");
    }

    private static String message(String protocol, String name, long id, String data) {
        // Single quotes keep the literals readable and become double quotes at the end, so data
        // must be object text with no literal single quote. For example, message(SMS, "init", 1,
        // "{}") gives {"Protocol":SMS,"Name":"init","MessageId":1,"Data":{}}, with SMS's value in
        // quotes.
        return ("{'Protocol':'" + protocol + "','Name':'" + name + "','MessageId':" + id + ",'Data':" + data + "}").replace('\'', '"');
    }

    private static void post(String protocol, String name, long id, String data) {
        CISApiDispatcher.PostMessage(message(protocol, name, id, data));
    }

    private static JSONObject poll() throws JSONException {
        String json = CISApiDispatcher.PollMessage();
        return json == null ? null : new JSONObject(json);
    }

    @Test
    public void countryCodeRepliesOnceWithTheZonesWhileCallsAndOtherProtocolsGetNone() throws JSONException {
        post(SMS, "init", 1, "{'id':'key','token':'secret'}");
        // A repeated init must not add a second listener; otherwise getCountryCode would queue two
        // replies and the last assertNull would fail.
        post(SMS, "init", 2, "{}");
        // The SMS receiver gives no reply to calls, only to posts.
        assertNull(CISApiDispatcher.CallMessage(message(SMS, "getCountryCode", 3, "{}")));
        post("com.gallaria.other", "getCountryCode", 4, "{}");
        // Confirms that neither the inits, the call nor the unregistered protocol queued anything.
        assertNull(poll());
        post(SMS, "getCountryCode", 5, "{}");
        JSONObject reply = poll();
        assertEquals("countryCode", reply.getString("Name"));
        // Zones arrive as JSON strings, so the check looks for the quoted code.
        assertTrue(reply.getJSONObject("Data").getJSONArray("zones").toString().contains("\"86\""));
        assertNull(poll());
    }

    @Test
    public void getCodeRepliesUnderTheRequestId() throws JSONException {
        post(SMS, "init", 1, "{}");
        // "13800138000" fits zone 86's pattern: 1, then 3, then nine more digits.
        post(SMS, "getCode", 7, "{'zone':'86','phone':'13800138000'}");
        JSONObject reply = poll();
        assertEquals("getCodeResult", reply.getString("Name"));
        assertEquals(7, reply.getLong("MessageId"));
        assertTrue(reply.getJSONObject("Data").getBoolean("success"));

        post(SMS, "getCode", 8, "{'zone':'86','phone':'123'}");
        reply = poll();
        assertEquals(8, reply.getLong("MessageId"));
        JSONObject data = reply.getJSONObject("Data");
        assertFalse(data.getBoolean("success"));
        // "123" fails the pattern, so msg carries status 2 (bad phone), and code must equal it.
        assertEquals(new JSONObject(data.getString("msg")).getInt("status"), data.getInt("code"));

        post(SMS, "getCode", 9, "{'zone':'86'}");
        // With no phone, nothing is queued at all, not even an error.
        assertNull(poll());
    }

    @Test
    public void activityDestroyAndUninitStopReplies() throws JSONException {
        post(SMS, "init", 1, "{}");
        // Destroying any activity after init silences replies just as uninit does.
        Robolectric.buildActivity(Activity.class).setup().destroy();
        post(SMS, "getCountryCode", 2, "{}");
        assertNull(poll());

        // A fresh init after the destroy makes replies flow again.
        post(SMS, "init", 3, "{}");
        post(SMS, "getCountryCode", 4, "{}");
        assertNotNull(poll());
        post(SMS, "uninit", 5, "{}");
        post(SMS, "getCountryCode", 6, "{}");
        assertNull(poll());
    }

    // Shares on a new activity, presses a button of the panel and checks the reply's name and platform.
    private static JSONObject share(String command, String data, int button, String platform, String name) throws JSONException {
        // setup() takes the new activity through create, start and resume before the share is
        // posted.
        Robolectric.buildActivity(Activity.class).setup();
        post(CISMobSDK.PROTOCOL_SHARE, command, 1, data);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs pending main-looper tasks, so any reply the click schedules reaches the outbox
        // before polling.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject reply = poll();
        assertEquals(name, reply.getString("Name"));
        assertEquals(platform, reply.getJSONObject("Data").getString("platformName"));
        return reply.getJSONObject("Data");
    }

    @Test
    public void shareReportsCompleteCancelAndError() throws JSONException {
        share("shareToQQ", "{'title':'Hi','text':'Play'}", DialogInterface.BUTTON_POSITIVE, "QQ", "OnShareComplete");
        assertTrue(share("shareToTwitter", "{'text':'Play'}", DialogInterface.BUTTON_NEGATIVE, "Twitter", "OnShareCancel").has("action"));
        // There is a title but no text or image, so the dialog reports an error although Share was
        // pressed.
        JSONObject error = share("shareToSinaWeibo", "{'title':'Hi'}", DialogInterface.BUTTON_POSITIVE, "SinaWeibo", "OnShareError");
        assertTrue(error.has("action") && error.has("errorMessage"));
    }
}
