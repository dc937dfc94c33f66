/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: a group (id, name, portrait) as
 * the app supplies it to RongIMClient.joinGroup/syncGroup and RongIM.GroupInfoProvider.
 */
package io.rong.imlib.model;

import android.net.Uri;

public class Group {
    private final String id;
    private final String name;
    private final Uri portraitUri;

    public Group(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
