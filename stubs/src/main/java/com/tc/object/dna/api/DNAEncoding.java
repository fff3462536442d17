// Stand-in for the host's object encoding.
package com.tc.object.dna.api;

public interface DNAEncoding {
}
