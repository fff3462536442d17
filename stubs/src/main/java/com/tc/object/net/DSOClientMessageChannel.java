// Stand-in for the host's client channel with its message factories.
package com.tc.object.net;

import com.tc.net.GroupID;
import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.object.ClientIDProvider;
import com.tc.object.msg.CommitTransactionMessageFactory;
import com.tc.object.msg.RequestManagedObjectMessageFactory;
import com.tc.object.msg.RequestRootMessageFactory;
import com.tc.object.msg.SearchRequestMessageFactory;
import com.tc.object.msg.ServerMapMessageFactory;

public interface DSOClientMessageChannel {

  ClientMessageChannel channel();

  GroupID[] getGroupIDs();

  ClientIDProvider getClientIDProvider();

  CommitTransactionMessageFactory getCommitTransactionMessageFactory();

  RequestRootMessageFactory getRequestRootMessageFactory();

  RequestManagedObjectMessageFactory getRequestManagedObjectMessageFactory();

  ServerMapMessageFactory getServerMapMessageFactory();

  SearchRequestMessageFactory getSearchRequestMessageFactory();
}
