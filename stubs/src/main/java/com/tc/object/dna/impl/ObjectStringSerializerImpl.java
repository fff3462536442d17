// Stand-in for the host's string table of a transaction batch.
package com.tc.object.dna.impl;

public class ObjectStringSerializerImpl {
}
