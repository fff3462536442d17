/*
 * Class factory for a client that talks to several server groups. It declares no fields and no
 * methods of its own. The constructor accepts the field factory, configuration, class provider,
 * encoding, manager and both map managers, but stores none of them.
 */
package com.tc.object;

import com.tc.object.bytecode.Manager;
import com.tc.object.config.DSOClientConfigHelper;
import com.tc.object.dna.api.DNAEncoding;
import com.tc.object.field.TCFieldFactory;
import com.tc.object.loaders.ClassProvider;
import com.tc.object.servermap.localcache.L1ServerMapLocalCacheManager;

/**
 * Class factory of a client of several server groups.
 */
public class EnterpriseTCClassFactoryImpl implements TCClassFactory {

  public EnterpriseTCClassFactoryImpl(final TCFieldFactory fieldFactory, final DSOClientConfigHelper config,
                                      final ClassProvider classProvider, final DNAEncoding dnaEncoding,
                                      final Manager manager,
                                      final L1ServerMapLocalCacheManager globalLocalCacheManager,
                                      final RemoteServerMapManager remoteServerMapManager) {
  }
}
