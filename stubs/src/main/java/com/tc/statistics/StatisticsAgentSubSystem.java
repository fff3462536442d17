// Stand-in for the host's statistics agent.
package com.tc.statistics;

public interface StatisticsAgentSubSystem {
}
