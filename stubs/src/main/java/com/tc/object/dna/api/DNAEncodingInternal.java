// Stand-in for the host's internal object encoding.
package com.tc.object.dna.api;

public interface DNAEncodingInternal extends DNAEncoding {
}
