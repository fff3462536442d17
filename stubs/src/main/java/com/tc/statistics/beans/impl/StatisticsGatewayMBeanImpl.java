// Stand-in for the host's statistics gateway bean; handed to the management only.
package com.tc.statistics.beans.impl;

public class StatisticsGatewayMBeanImpl {
}
