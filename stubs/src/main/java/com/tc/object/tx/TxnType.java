// Stand-in for the host's transaction type.
package com.tc.object.tx;

public class TxnType {
}
