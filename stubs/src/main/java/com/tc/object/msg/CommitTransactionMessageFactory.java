// Stand-in for the host's factory of commit messages.
package com.tc.object.msg;

import com.tc.net.GroupID;

public interface CommitTransactionMessageFactory {

  CommitTransactionMessage newCommitTransactionMessage(GroupID groupID);
}
