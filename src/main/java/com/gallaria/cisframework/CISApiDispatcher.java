/*
 * Game calls arrive as JSON text through PostMessage, which only delivers, or through CallMessage,
 * which returns the receiver's reply as JSON. Both parse with FromJson and pick the receiver
 * registered under the message's Protocol, so a plug-in must call RegistReceiver before its
 * messages arrive; otherwise they are dropped without a log. Replies go the other way: plug-ins
 * hand messages to SendMessage, and the game calls PollMessage repeatedly, getting one JSON
 * message per call in arrival order and null once the outbox is empty. The receiver table and the
 * outbox are static and shared by every caller in the process.
 */
package com.gallaria.cisframework;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes JSON messages {"Protocol", "Name", "MessageId", "Data"} from the game to the receiver of
 * their protocol, and queues the plug-ins' replies for the game to poll.
 */
public class CISApiDispatcher
{
    public static final String TAG = "CISApiDispatcher";

    /**
     * A plug-in implements this once per protocol. processMessage serves posted messages, which
     * get no direct reply. processMessageCall returns the reply that CallMessage serialises, and a
     * null return makes CallMessage return null.
     */
    public interface CISApiProtocol
    {
        void processMessage(String name, CISApiMessage message);

        CISApiMessage processMessageCall(String name, CISApiMessage message);
    }

    /**
     * The field names double as the JSON keys that FromJson reads and ToJson writes.
     */
    public static class CISApiMessage
    {
        public String Protocol;
        public String Name;
        public long MessageId;
        public Map<String, Object> Data;

        public static CISApiMessage create(String protocol, String name) {
            // Gives an empty Data map and MessageId 0.
            return create(protocol, name, null, 0);
        }

        public static CISApiMessage create(String protocol, String name, Map<String, Object> data, long messageId) {
            CISApiMessage message = new CISApiMessage();
            message.Protocol = protocol;
            message.Name = name;
            // putProperty needs a non-null Data, which create ensures; an instance made with new
            // has null Data.
            message.Data = data != null ? data : new HashMap<String, Object>();
            message.MessageId = messageId;
            return message;
        }

        public void putProperty(String key, Object value) {
            Data.put(key, value);
        }
    }

    /**
     * Holds one receiver per protocol, and registering the same protocol again replaces the
     * earlier one. ConcurrentHashMap rejects a null protocol or receiver with a
     * NullPointerException.
     */
    private static final Map<String, CISApiProtocol> Receivers = new ConcurrentHashMap<>();
    /**
     * Unbounded FIFO queue; ConcurrentLinkedQueue rejects null, so SendMessage(null) throws.
     */
    private static final Queue<CISApiMessage> Outbox = new ConcurrentLinkedQueue<>();

    public static void RegistReceiver(String protocol, CISApiProtocol receiver) {
        Receivers.put(protocol, receiver);
    }

    public static void SendMessage(CISApiMessage message) {
        Outbox.add(message);
    }

    public static void PostMessage(String json) {
        CISApiMessage message = FromJson(json);
        CISApiProtocol receiver = message != null ? Receivers.get(message.Protocol) : null;
        if (receiver != null) {
            receiver.processMessage(message.Name, message);
        }
    }

    public static String CallMessage(String json) {
        CISApiMessage message = FromJson(json);
        CISApiProtocol receiver = message != null ? Receivers.get(message.Protocol) : null;
        // Null here means unparsable JSON, an unregistered protocol or a null reply from the
        // receiver, and the caller cannot tell these apart.
        return receiver != null ? ToJson(receiver.processMessageCall(message.Name, message)) : null;
    }

    public static String PollMessage() {
        return ToJson(Outbox.poll());
    }

    private static CISApiMessage FromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Map<String, Object> data = new HashMap<>();
            // Missing or non-object Data gives an empty map. Values are copied as org.json gives
            // them, so nested objects stay JSONObject or JSONArray.
            JSONObject dataObj = obj.optJSONObject("Data");
            if (dataObj != null) {
                for (Iterator<String> keys = dataObj.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, dataObj.get(key));
                }
            }
            // Protocol and Name are required: a missing one throws JSONException, which is caught
            // below. MessageId is optional, e.g. {"Protocol":"p","Name":"n"} yields MessageId 0
            // and empty Data.
            return CISApiMessage.create(obj.getString("Protocol"), obj.getString("Name"), data, obj.optLong("MessageId"));
        } catch (JSONException e) {
            Log.e(TAG, "bad message: " + json, e);
            return null;
        }
    }

    private static String ToJson(CISApiMessage message) {
        if (message == null) {
            return null;
        }
        Map<String, Object> obj = new HashMap<>();
        obj.put("Protocol", message.Protocol);
        obj.put("Name", message.Name);
        obj.put("MessageId", message.MessageId);
        obj.put("Data", message.Data);
        return new JSONObject(obj).toString();
    }
}
