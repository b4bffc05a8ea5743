package com.solvarel.mgmt;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Base of the management views: the MBean server and the name of the MBean they read.
 */
public class ESGenericInstance {

  public MBeanServer server;
  public ObjectName mbeanObjectName;

  /**
   * monitor is the name of the MBean read; both fields are public and may be reassigned.
   */
  public ESGenericInstance(ObjectName monitor, MBeanServer server) {
    this.mbeanObjectName = monitor;
    this.server = server;
  }
}
