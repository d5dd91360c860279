/* Stand-in for Tencent's TRTC SDK (native code driving Tencent's servers): the statistics the engine reports. */
package com.tencent.trtc;

public class TRTCStatistics {
    public int appCpu;
    public int systemCpu;
    public int upLoss;
    public int downLoss;
    public int rtt;
    public int gatewayRtt;
    public long sendBytes;
    public long receiveBytes;
}
