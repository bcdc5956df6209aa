/*
 * Bridges the CIS message dispatcher to MobSDK's SMS verification and OnekeyShare social sharing.
 * onCreate registers this object for the sms and share protocols and initializes MobSDK.
 * processMessage then routes each incoming message, first by protocol and then by name, to a
 * private handler. Results of SMS requests reach the dispatcher only after an init message has
 * registered the single SMSSDK event handler, which turns asynchronous SMSSDK callbacks into
 * outgoing messages; uninit or activity destruction removes that handler. Share requests open a
 * OnekeyShare dialog on the activity captured in onActivityCreated and report completion, error or
 * cancel back through the dispatcher.
 */
package com.gallaria.mob;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.ICIScustomSDK;
import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CISMobSDK implements ICIScustomSDK, CISApiDispatcher.CISApiProtocol
{
    public static final String TAG = "CISMobSDK";
    public static final String PROTOCOL_SMS = "com.gallaria.mob.sms";
    public static final String PROTOCOL_SHARE = "com.gallaria.mob.share";

    /**
     * Filled from the id and token fields of the first init message; they stay empty strings if
     * those keys are absent.
     */
    private String appKey = "";
    private String appSecret = "";
    /**
     * Set by onActivityCreated and used as the host for share dialogs; each newly created activity
     * replaces it, and it is null until the first one arrives.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Application app) {
        CISApiDispatcher.RegistReceiver(PROTOCOL_SMS, this);
        CISApiDispatcher.RegistReceiver(PROTOCOL_SHARE, this);
        MobSDK.init(app);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * Drops the SMS handler and resets the init flag just as uninit does, so a later init message
     * registers a fresh handler.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
            smsEventHandler = null;
        }
        isInited = false;
    }

    /**
     * A message whose protocol matches neither constant is ignored.
     */
    @Override
    public void processMessage(String name, CISApiMessage message) {
        if (PROTOCOL_SMS.equals(message.Protocol)) {
            processSMSProtocol(name, message);
        } else if (PROTOCOL_SHARE.equals(message.Protocol)) {
            processShareProtocol(name, message);
        }
    }

    /**
     * Returns null for every name, so neither protocol answers synchronous calls; all replies go
     * out later through CISApiDispatcher.SendMessage.
     */
    @Override
    public CISApiMessage processMessageCall(String name, CISApiMessage message) {
        return null;
    }

    private void processSMSProtocol(String name, CISApiMessage message)
    {
        // Names other than the four listed fall through the switch and are ignored, with no reply
        // sent.
        switch (name) {
            case "init":
                init(message);
                break;
            case "uninit":
                uninit();
                break;
            case "getCountryCode":
                getCountryCode();
                break;
            case "getCode":
                getCode(message);
                break;
        }
    }

    private void processShareProtocol(String name, CISApiMessage message)
    {
        switch (name) {
            case "shareToQQ":
                shareTo(QQ.NAME, message);
                break;
            case "shareToQZone":
                shareTo(QZone.NAME, message);
                break;
            case "shareToSinaWeibo":
                shareTo(SinaWeibo.NAME, message);
                break;
            case "shareToTwitter":
                shareTo(Twitter.NAME, message);
                break;
        }
    }

    /**
     * The single SMSSDK callback; it is non-null exactly while it is registered with SMSSDK.
     */
    private EventHandler smsEventHandler = null;

    /**
     * Guards init, so repeated init messages keep the first credentials and do not register a
     * second handler.
     */
    private boolean isInited = false;

    private void init(CISApiMessage message) {
        if (isInited) {
            return;
        }

        Map<String, Object> data = message.Data;

        // The casts assume string values; a non-string value under id or token throws
        // ClassCastException.
        if (data.containsKey("id")) {
            appKey = (String)data.get("id");
        }

        if (data.containsKey("token")) {
            appSecret = (String)data.get("token");
        }

        if (smsEventHandler == null) {
            smsEventHandler = new EventHandler() {
                @Override
                public void afterEvent(int event, int result, Object data) {
                    // A completed supported-countries request is forwarded as the zones list in a
                    // countryCode message. A completed verification-code request yields a
                    // successful getCodeResult.
                    if(result == SMSSDK.RESULT_COMPLETE) {
                        if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                            CISApiMessage message = CISApiMessage.create(PROTOCOL_SMS, "countryCode");
                            message.putProperty("zones", (ArrayList)data);
                            CISApiDispatcher.SendMessage(message);
                        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            // The fourth argument ties this reply to the MessageId of the most
                            // recent getCode message.
                            CISApiMessage message = CISApiMessage.create(PROTOCOL_SMS, "getCodeResult", null, msgIdFromGetCode);
                            message.putProperty("success", true);
                            message.putProperty("code", event);
                            message.putProperty("msg", "" + event);
                            CISApiDispatcher.SendMessage(message);
                        }
                    } else if (result == SMSSDK.RESULT_ERROR) {
                        ((Throwable)data).printStackTrace();
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            // The error text is expected to be JSON carrying an integer status,
                            // which becomes the code. If parsing fails or status is missing, the
                            // catch sends the same failure without a code.
                            try {
                                String msg = ((Throwable) data).getMessage();
                                JSONObject obj = new JSONObject(msg);
                                int status = obj.getInt("status");
                                CISApiMessage message = CISApiMessage.create(PROTOCOL_SMS, "getCodeResult", null, msgIdFromGetCode);
                                message.putProperty("success", false);
                                message.putProperty("code", status);
                                message.putProperty("msg", msg);
                                CISApiDispatcher.SendMessage(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CISApiMessage message = CISApiMessage.create(PROTOCOL_SMS, "getCodeResult", null, msgIdFromGetCode);
                                message.putProperty("success", false);
                                message.putProperty("msg", ((Throwable) data).getMessage());
                                CISApiDispatcher.SendMessage(message);
                            }
                        }
                    }
                }
            };
            SMSSDK.registerEventHandler(smsEventHandler);
        }

        isInited = true;
    }

    /**
     * Unregisters and clears the handler, so the next init message runs in full again.
     */
    private void uninit() {
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
            smsEventHandler = null;
        }
        isInited = false;
    }

    /**
     * Only starts the request; the zone list arrives later in afterEvent as a countryCode message,
     * and only if init has registered the handler.
     */
    private void getCountryCode(){
        SMSSDK.getSupportedCountries();
    }

    /**
     * MessageId of the latest getCode request. A second getCode before the first result arrives
     * overwrites it, so both results carry the newer id.
     */
    long msgIdFromGetCode;
    private void getCode(CISApiMessage message) {
        msgIdFromGetCode = message.MessageId;
        Map<String, Object> data = message.Data;
        // Without both zone and phone nothing is requested and no getCodeResult is sent, though
        // the id above has already been stored.
        if (data.containsKey("zone") && data.containsKey("phone")) {
            SMSSDK.getVerificationCode((String)data.get("zone"), (String)data.get("phone"));
        }
    }

    /**
     * Builds a OnekeyShare request for one fixed platform from the message's title, text,
     * imagePath and site fields; any absent key passes null to its setter.
     */
    private void shareTo(String platformName, @NonNull CISApiMessage message)
    {
        // platformName: [QQ, QZone, SinaWeibo, Twitter]

        String title = (String)message.Data.get("title");
        String text = (String)message.Data.get("text");
        String imagePath = (String)message.Data.get("imagePath");
        String site = (String)message.Data.get("site");

        Log.d(TAG, "java: ShareTo " + platformName + "! title = " + title + ", text = " + text + ", imagePath = " + imagePath + ", site = " + site);

        OnekeyShare oks = new OnekeyShare();

        oks.setPlatform(platformName);

        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);

        // text是分享文本
        oks.setText(text);

        // imagePath是图片的本地路径
        oks.setImagePath(imagePath);

        // site是分享此内容的网站名称
        oks.setSite(site);

        // Each outcome is reported as a share-protocol message naming the platform. Errors and
        // cancels also carry the action code, and errors also carry the throwable's message.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {   //分享成功
                CISApiMessage message = CISApiMessage.create(PROTOCOL_SHARE, "OnShareComplete");
                message.putProperty("platformName", platform.getName());
                CISApiDispatcher.SendMessage(message);
            }

            @Override

            public void onError(Platform platform, int action, Throwable throwable) {//分享失败

                CISApiMessage message = CISApiMessage.create(PROTOCOL_SHARE, "OnShareError");
                message.putProperty("platformName", platform.getName());
                message.putProperty("action", action);
                message.putProperty("errorMessage", throwable.getMessage());
                CISApiDispatcher.SendMessage(message);
            }

            @Override

            public void onCancel(Platform platform, int action) {//分享取消

                CISApiMessage message = CISApiMessage.create(PROTOCOL_SHARE, "OnShareCancel");
                message.putProperty("platformName", platform.getName());
                message.putProperty("action", action);
                CISApiDispatcher.SendMessage(message);
            }
        });
        // QQ additionally takes titleUrl, and QZone takes both titleUrl and siteUrl; for the other
        // platforms these fields are not read.
        if (platformName.equals(QQ.NAME)) {
            oks.setTitleUrl((String) message.Data.get("titleUrl"));
        }

        if (platformName.equals(QZone.NAME))
        {
            oks.setTitleUrl((String) message.Data.get("titleUrl"));
            oks.setSiteUrl((String) message.Data.get("siteUrl"));
        }
        // Opens the share UI on the activity last passed to onActivityCreated.
        oks.show(mActivity);
    }
}
