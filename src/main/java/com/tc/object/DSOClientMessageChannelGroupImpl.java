/*
 * Presents a ClientGroupMessageChannel as the client's DSOClientMessageChannel and is its own
 * factory for every message kind it lists, so each factory getter returns this object. channel()
 * and the client ID come from the group channel. A commit message, in contrast, is bound to the
 * channel of the group named when it is made.
 */
package com.tc.object;

import com.tc.net.GroupID;
import com.tc.net.protocol.clientgroup.ClientGroupMessageChannel;
import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.object.msg.CommitTransactionMessage;
import com.tc.object.msg.CommitTransactionMessageFactory;
import com.tc.object.msg.RequestManagedObjectMessageFactory;
import com.tc.object.msg.RequestRootMessageFactory;
import com.tc.object.msg.SearchRequestMessageFactory;
import com.tc.object.msg.ServerMapMessageFactory;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.tx.TransactionBuffer;
import com.tc.object.tx.TxnBatchID;

import java.util.List;

/**
 * The client channel over several server groups: a commit message goes to the channel of its group.
 */
public class DSOClientMessageChannelGroupImpl implements DSOClientMessageChannel, CommitTransactionMessageFactory,
    RequestRootMessageFactory, RequestManagedObjectMessageFactory, ServerMapMessageFactory,
    SearchRequestMessageFactory {

  private final ClientGroupMessageChannel groupChannel;
  private final GroupID[]                 groupIDs;

  public DSOClientMessageChannelGroupImpl(final ClientGroupMessageChannel groupChannel, final GroupID[] groupIDs) {
    this.groupChannel = groupChannel;
    this.groupIDs = groupIDs;
  }

  @Override
  public ClientMessageChannel channel() {
    return groupChannel;
  }

  @Override
  public GroupID[] getGroupIDs() {
    // A copy, so callers cannot change the group list this object holds.
    return groupIDs.clone();
  }

  @Override
  public ClientIDProvider getClientIDProvider() {
    return groupChannel.getClientIDProvider();
  }

  @Override
  public CommitTransactionMessage newCommitTransactionMessage(final GroupID groupID) {
    // The channel is looked up once, when the message is made; send uses that same channel however
    // much later it is called.
    final ClientMessageChannel channel = groupChannel.getChannel(groupID);
    return new CommitTransactionMessage() {
      private TxnBatchID              batchID;
      private List<TransactionBuffer> transactions;

      @Override
      public void setBatch(final TxnBatchID id, final List<TransactionBuffer> buffers) {
        // The batch and its buffers are stored on the message itself, which is the object handed
        // to the channel on send.
        this.batchID = id;
        this.transactions = buffers;
      }

      @Override
      public void send() {
        channel.send(this);
      }
    };
  }

  @Override
  public CommitTransactionMessageFactory getCommitTransactionMessageFactory() {
    return this;
  }

  @Override
  public RequestRootMessageFactory getRequestRootMessageFactory() {
    return this;
  }

  @Override
  public RequestManagedObjectMessageFactory getRequestManagedObjectMessageFactory() {
    return this;
  }

  @Override
  public ServerMapMessageFactory getServerMapMessageFactory() {
    return this;
  }

  @Override
  public SearchRequestMessageFactory getSearchRequestMessageFactory() {
    return this;
  }
}
