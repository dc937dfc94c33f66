/*
 * Stand-in for the RongCloud chat SDK, which no registry serves: a snapshot of a discussion
 * (multi-user chat) kept in memory by RongIMClient.
 */
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Discussion {
    private final String name;
    private final String creatorId;
    private final List<String> memberIdList;

    public Discussion(String name, String creatorId, List<String> memberIdList) {
        this.name = name;
        this.creatorId = creatorId;
        this.memberIdList = new ArrayList<String>(memberIdList);
    }

    public String getName() {
        return name;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public List<String> getMemberIdList() {
        return new ArrayList<String>(memberIdList);
    }
}
