/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: base of the message bodies in
 * io.rong.message. Each body keeps its values in a Bundle, so one Parcelable implementation (the
 * class name followed by the values) serves every body type when a message travels in an Intent,
 * and one JSON form ({"type": class name, "values": {name: text or number}}) when it travels to
 * and from the chat server.
 */
package io.rong.imlib.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public abstract class MessageContent implements Parcelable {
    protected final Bundle values = new Bundle();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeBundle(values);
    }

    public JSONObject encode() {
        JSONObject json = new JSONObject();
        JSONObject fields = new JSONObject();
        try {
            for (String name : values.keySet()) {
                Object value = values.get(name);
                fields.put(name, value instanceof Number || value instanceof Boolean ? value : String.valueOf(value));
            }
            json.put("type", getClass().getName());
            json.put("values", fields);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The body of the JSON form; whole numbers become ints, other numbers doubles. */
    public static MessageContent decode(JSONObject json) {
        MessageContent content = newContent(json.optString("type"));
        JSONObject fields = json.optJSONObject("values");
        for (Iterator<String> names = fields == null ? null : fields.keys(); names != null && names.hasNext();) {
            String name = names.next();
            Object value = fields.opt(name);
            if (value instanceof Integer || value instanceof Long) {
                content.values.putInt(name, ((Number) value).intValue());
            } else if (value instanceof Number) {
                content.values.putDouble(name, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                content.values.putBoolean(name, (Boolean) value);
            } else {
                content.values.putString(name, String.valueOf(value));
            }
        }
        return content;
    }

    private static MessageContent newContent(String className) {
        try {
            return (MessageContent) Class.forName(className, true, MessageContent.class.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<MessageContent> CREATOR = new Creator<MessageContent>() {
        @Override
        public MessageContent createFromParcel(Parcel in) {
            MessageContent content = newContent(in.readString());
            content.values.putAll(in.readBundle(MessageContent.class.getClassLoader()));
            return content;
        }

        @Override
        public MessageContent[] newArray(int size) {
            return new MessageContent[size];
        }
    };
}
