/*
 * Wraps one mutable EbMessageType tag as an event object; the nested enum lists the two update
 * kinds it can carry.
 */
package com.dorsazo.leansettings.model;

public class EbMessageEvent {
  private EbMessageType type;

  public EbMessageEvent(EbMessageType type) {
    this.type = type;
  }

  public EbMessageType getType() {
    return type;
  }

  public void setType(EbMessageType type) {
    this.type = type;
  }

  public static enum EbMessageType {
    UPDATECATEGORYROWDATA,
    UPDATEWIFILIST,
  }
}
