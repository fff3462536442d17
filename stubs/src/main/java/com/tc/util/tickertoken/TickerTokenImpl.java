// Stand-in for the host's base ticker token: the starting ticker's id, the tick it started at and the number of tickers.
package com.tc.util.tickertoken;

import com.tc.io.TCByteBufferInput;
import com.tc.io.TCByteBufferOutput;

import java.io.IOException;

public abstract class TickerTokenImpl implements TickerToken {

  private int   primaryID;
  private int   startTick;
  protected int totalTickers;

  public TickerTokenImpl() {
  }

  public TickerTokenImpl(int primaryID, int startTick, int totalTickers) {
    this.primaryID = primaryID;
    this.startTick = startTick;
    this.totalTickers = totalTickers;
  }

  public int getPrimaryID() {
    return primaryID;
  }

  public int getStartTick() {
    return startTick;
  }

  public void serializeTo(TCByteBufferOutput out) {
    out.writeInt(primaryID);
    out.writeInt(startTick);
    out.writeInt(totalTickers);
  }

  public Object deserializeFrom(TCByteBufferInput in) {
    try {
      primaryID = in.readInt();
      startTick = in.readInt();
      totalTickers = in.readInt();
      return this;
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }
}
