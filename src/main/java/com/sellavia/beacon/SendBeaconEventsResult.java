/*
 * Mutable holder gathering UDP responses, OTA requests and device command requests, plus an int
 * counter that starts at zero.
 */
package com.sellavia.beacon;

import java.util.ArrayList;

public class SendBeaconEventsResult {
  public final ArrayList<Messages.UdpResponse> udpResponses = new ArrayList<>();
  public final ArrayList<DBHelper.BeaconOtaRequest> otaRequests = new ArrayList<>();
  public final ArrayList<DeviceCommandRequest> commandRequests = new ArrayList<>();
  public int deviceFvUpdate = 0;
}
