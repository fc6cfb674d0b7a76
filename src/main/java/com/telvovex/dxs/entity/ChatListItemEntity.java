/*
 * Serializable holder of ten public String fields for one chat list entry, read and written
 * directly with no accessors or checks.
 */
package com.telvovex.dxs.entity;

import java.io.Serializable;

public class ChatListItemEntity implements Serializable {
	private static final long serialVersionUID = 1L;
     public String  AgentID;
     public String  AgentLevel;
     public String  AgentName;
     public String  AParentID;
     public String  IDPath;
     public String  HeadImage;
     public String  UserName;
     public String  UserID;
     public String  UserAccount;
     public String  UserRoleCode;
}
