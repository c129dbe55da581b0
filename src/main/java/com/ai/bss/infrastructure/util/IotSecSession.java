/*
 * Pairs a session id with the IotSecSessionUser it belongs to; the constructor fixes both, and the
 * class only reads them back.
 */
package com.ai.bss.infrastructure.util;

public class IotSecSession {

   private String sessionId;

   private IotSecSessionUser iotSecSessionUser;

   public IotSecSession(String sessionId, IotSecSessionUser iotSecSessionUser) {
      this.sessionId = sessionId;
      this.iotSecSessionUser = iotSecSessionUser;
   }

   public String getSessionId() {
      return sessionId;
   }

   public IotSecSessionUser getIotSecSessionUser() {
      return iotSecSessionUser;
   }
}
