package com.tc.util.tickertoken;

import com.tc.io.TCByteBufferInput;
import com.tc.io.TCByteBufferOutput;
import com.tc.util.tickertoken.msg.TickerTokenMessage;

/**
 * Carries an EnterpriseTickerToken from one group to the next.
 */
public class EnterpriseTickerTokenMessage extends TickerTokenMessage {

  public EnterpriseTickerTokenMessage() {
    super();
  }

  public EnterpriseTickerTokenMessage(TickerToken token) {
    super(token);
  }

  public void basicSerializeTo(TCByteBufferOutput out) {
    ((EnterpriseTickerToken) token).serializeTo(out);
  }

  public void basicDeserializeFrom(TCByteBufferInput in) {
    token = (TickerToken) new EnterpriseTickerToken().deserializeFrom(in);
  }
}
