// Stand-in for the host's election weights; handed on only.
package com.tc.l2.ha;

public class WeightGeneratorFactory {
}
