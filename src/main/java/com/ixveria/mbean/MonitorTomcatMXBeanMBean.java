/*
 * Registers a status-and-uptime bean with an MBean server under one fixed object name when
 * constructed, then serves status and uptime reads and can unregister itself. The constructor
 * picks the server through getServer, keeps the name only if registration succeeds, and sets
 * status to "1" and the start time whatever the outcome. unregister relies on that kept name, so
 * it does nothing when registration failed.
 */
package com.ixveria.mbean;

import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * implementation for MonitorTomcatMXBean
 */
public class MonitorTomcatMXBeanMBean implements MonitorTomcatMXBean {
    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorTomcatMXBeanMBean.class);

    private long startTime;
    private String status;
    private ObjectName objectName;

    public MonitorTomcatMXBeanMBean() {
        MBeanServer server = getServer();
        try {
            ObjectName objectName = new ObjectName("Application:Name=Server,Type=Server");
            // Registration throws if this name is already taken on the server, such as by a second
            // instance; the error is only logged and the bean still answers reads.
            server.registerMBean(this, objectName);
            this.objectName = objectName;
            LOGGER.info("Register mbean[{}] to MBean Server Success", this.getClass().getName());
        } catch (Exception e) {
            LOGGER.error("Register mbean[{}] to MBean Server Failed", this.getClass().getName(), e);
        }
        //服务默认正常
        this.status = "1";
        //获取服务启动时间
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public String getStatus() {
        return this.status;
    }

    @Override
    public long getUpTime() {
        // Starting at 1000 and reading at 61000 returns 60000 ms.
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Unregisters this bean, if its own registration succeeded, so a redeployed application can register again.
     */
    public void unregister() {
        if (objectName == null) {
            return;
        }
        try {
            getServer().unregisterMBean(objectName);
        } catch (Exception e) {
            LOGGER.error("Unregister mbean[{}] from MBean Server Failed", this.getClass().getName(), e);
        }
    }

    private MBeanServer getServer() {
        MBeanServer mBeanServer = null;
        // Only servers created through the factory are listed; the first one found is used.
        ArrayList<MBeanServer> mbServers = MBeanServerFactory.findMBeanServer(null);
        if (CollectionUtils.isNotEmpty(mbServers)) {
            mBeanServer = mbServers.get(0);
        }

        if (mBeanServer != null) {
            LOGGER.info("Found our MBean Server");
        } else {
            LOGGER.info("Not fount our MBean Server");
            // The factory keeps a reference to a server it creates, so the later lookup in
            // unregister finds this same one.
            mBeanServer = MBeanServerFactory.createMBeanServer();
        }
        return mBeanServer;
    }
}
