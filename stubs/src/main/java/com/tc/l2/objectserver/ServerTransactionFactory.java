// Stand-in for the host's factory of server transactions; handed on only.
package com.tc.l2.objectserver;

public class ServerTransactionFactory {
}
