/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: base of the message bodies in
 * io.rong.message. Each body keeps its values in a Bundle, so one Parcelable implementation (the
 * class name followed by the values) serves every body type when a message travels in an Intent.
 */
package io.rong.imlib.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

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

    public static final Creator<MessageContent> CREATOR = new Creator<MessageContent>() {
        @Override
        public MessageContent createFromParcel(Parcel in) {
            ClassLoader loader = MessageContent.class.getClassLoader();
            try {
                MessageContent content = (MessageContent) Class.forName(in.readString(), true, loader)
                        .getDeclaredConstructor().newInstance();
                content.values.putAll(in.readBundle(loader));
                return content;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public MessageContent[] newArray(int size) {
            return new MessageContent[size];
        }
    };
}
