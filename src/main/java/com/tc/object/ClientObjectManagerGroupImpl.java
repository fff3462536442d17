/*
 * Client object manager type the client builder makes for a client of several server groups. Its
 * constructor takes the full set of parts that builder supplies, from the object lookup table and
 * remote object manager to the client's channel, reference manager and self-object store.
 */
package com.tc.object;

import com.tc.object.config.DSOClientConfigHelper;
import com.tc.object.idprovider.api.ObjectIDProvider;
import com.tc.object.loaders.ClassProvider;
import com.tc.object.logging.RuntimeLogger;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.util.ToggleableReferenceManager;

/**
 * Client object manager the client builder makes over the server groups, on the lookup table it shares with
 * the transaction manager; the host asks nothing more of it here.
 */
public class ClientObjectManagerGroupImpl extends ClientObjectManagerImpl {

  public ClientObjectManagerGroupImpl(final ObjectLookupTable objectLookupTable,
                                      final RemoteObjectManager remoteObjectManager,
                                      final DSOClientConfigHelper dsoConfig, final ObjectIDProvider idProvider,
                                      final RuntimeLogger rtLogger, final ClientIDProvider clientIDProvider,
                                      final ClassProvider classProvider, final TCClassFactory classFactory,
                                      final TCObjectFactory objectFactory, final Portability portability,
                                      final DSOClientMessageChannel dsoChannel,
                                      final ToggleableReferenceManager toggleRefMgr,
                                      final TCObjectSelfStore tcObjectSelfStore) {
  }
}
