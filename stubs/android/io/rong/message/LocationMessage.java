/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: a location message body
 * (latitude, longitude, place name). The app passes it to its location screen as a Parcelable
 * extra.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {

    public static LocationMessage obtain(double lat, double lng, String poi) {
        LocationMessage message = new LocationMessage();
        message.values.putDouble("lat", lat);
        message.values.putDouble("lng", lng);
        message.values.putString("poi", poi);
        return message;
    }

    public double getLat() {
        return values.getDouble("lat");
    }

    public double getLng() {
        return values.getDouble("lng");
    }

    public String getPoi() {
        return values.getString("poi");
    }
}
