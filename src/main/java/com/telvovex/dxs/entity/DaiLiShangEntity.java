/*
 * Tree node whose children are nodes of the same type. Each node holds int ids, a level and a
 * parent id, a name, online and total terminal counts, and a list of child nodes. Accessors store
 * and return values as given, with no check that counts agree or that a child's ParentID matches
 * this AgentID.
 */
package com.telvovex.dxs.entity;

import java.util.List;

public class DaiLiShangEntity {

    private int AgentID;
    private int AgentLevel;
    private int ParentID;
    private String AgentName;
    private int TerOnlineCount;
    private int TerAllCount;
    /**
     * Null until setLists runs; setLists keeps the caller's list itself, so later changes to that
     * list show here.
     */
    private List<DaiLiShangEntity> lists;

    public List<DaiLiShangEntity> getLists() {
        return lists;
    }

    public void setLists(List<DaiLiShangEntity> lists) {
        this.lists = lists;
    }

    public int getTerAllCount() {
        return TerAllCount;
    }

    public void setTerAllCount(int terAllCount) {
        TerAllCount = terAllCount;
    }

    public int getTerOnlineCount() {
        return TerOnlineCount;
    }

    public void setTerOnlineCount(int terOnlineCount) {
        TerOnlineCount = terOnlineCount;
    }

    public int getAgentID() {
        return AgentID;
    }

    public void setAgentID(int agentID) {
        AgentID = agentID;
    }

    public int getAgentLevel() {
        return AgentLevel;
    }

    public void setAgentLevel(int agentLevel) {
        AgentLevel = agentLevel;
    }

    public String getAgentName() {
        return AgentName;
    }

    public void setAgentName(String agentName) {
        AgentName = agentName;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

}
