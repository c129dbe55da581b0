/*
 * Mutable holder for a session user's id, name, admin flag, organisation, access token and
 * privilege lists, filled through setters and read through getters. IotSessionManager builds one
 * from a bare session id when no user is given.
 */
package com.ai.bss.infrastructure.util;

import java.util.List;

public class IotSecSessionUser {

   private String userId;

   private String userName;

   /**
    * A Boolean wrapper, so it stays null, not false, until setIsAdmin is called.
    */
   private Boolean isAdmin;

   private String orgId;

   private String accessToken;

   private String orgName;

   private List<String> privObject;

   private List<String> privOrg;

   /**
    * Raw list; this class does not fix its element type.
    */
   private List privMenu;

   public  IotSecSessionUser(){

   }

   /**
    * Sets only the user and organisation ids; every other field starts null.
    */
   public IotSecSessionUser(String userId, String orgId) {

	   this.orgId = orgId;
	   this.userId = userId;
   }

   public void setUserId(String userId) {
      this.userId = userId;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }

   public void setIsAdmin(Boolean isAdmin) {
      this.isAdmin = isAdmin;
   }

   public void setOrgId(String orgId) {
      this.orgId = orgId;
   }

   public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
   }

   public void setOrgName(String orgName) {
      this.orgName = orgName;
   }

   public void setPrivObject(List<String> privObject) {
      this.privObject = privObject;
   }

   public void setPrivOrg(List<String> privOrg) {
      this.privOrg = privOrg;
   }

   public void setPrivMenu(List privMenu) {
      this.privMenu = privMenu;
   }

   public String getUserId() {
      return userId;
   }

   public String getUserName() {
      return userName;
   }
   public Boolean getIsAdmin() {
      return isAdmin;
   }
   public String getOrgId() {
      return orgId;
   }

   public String getAccessToken() {
      return accessToken;
   }


   public String getOrgName() {
      return orgName;
   }

   public List<String> getPrivObject() {
      return privObject;
   }

   public List<String> getPrivOrg() {
      return privOrg;
   }

   public List getPrivMenu() {
      return privMenu;
   }




}
