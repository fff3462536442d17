// Stand-in for the host's statistics agent; handed to the management only.
package com.tc.statistics;

public class StatisticsAgentSubSystemImpl {
}
