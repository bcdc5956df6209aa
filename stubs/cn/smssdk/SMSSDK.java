// Stand-in for the Mob SMS SDK and its verification service, which no registry serves: a small
// table of supported zones, each a calling code with its phone-number pattern, checked locally.
package cn.smssdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class SMSSDK
{
    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;

    /** Error statuses reported as the "status" of the error message. */
    static final int STATUS_UNKNOWN_ZONE = 1;
    static final int STATUS_BAD_PHONE = 2;

    private static final Map<String, String> Zones = new LinkedHashMap<>();
    static {
        Zones.put("86", "1[3-9]\\d{9}");
        Zones.put("1", "[2-9]\\d{9}");
        Zones.put("44", "7\\d{9}");
        Zones.put("852", "[5-9]\\d{7}");
    }

    private static final List<EventHandler> Handlers = new CopyOnWriteArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        Handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        Handlers.remove(handler);
    }

    public static void getSupportedCountries() {
        report(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, new ArrayList<>(Zones.keySet()));
    }

    public static void getVerificationCode(String zone, String phone) {
        String pattern = Zones.get(zone);
        if (pattern == null) {
            report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(STATUS_UNKNOWN_ZONE, "unsupported zone " + zone));
        } else if (phone == null || !phone.matches(pattern)) {
            report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(STATUS_BAD_PHONE, "invalid phone number for zone " + zone));
        } else {
            report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
        }
    }

    private static Throwable error(int status, String detail) {
        return new Throwable("{\"status\":" + status + ",\"detail\":" + JSONObject.quote(detail) + "}");
    }

    /**
     * Handlers run at once on the caller's thread in this stub, whereas the Mob SMS SDK reports
     * events later, after its server replies.
     */
    private static void report(int event, int result, Object data) {
        for (EventHandler handler : Handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
