package com.ixveria.contextlistener;

import com.ixveria.mbean.MonitorTomcatMXBeanMBean;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * context listener ,register management beans to mbean server
 */
public final class ContextListener implements ServletContextListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContextListener.class);

    private MonitorTomcatMXBeanMBean monitorBean;

    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        LOGGER.info("Going to start tomcat monitor context listener");
        // Constructing the bean registers it with the MBean server. The reference is kept so
        // that contextDestroyed can unregister it.
        monitorBean = new MonitorTomcatMXBeanMBean();
    }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        LOGGER.info("Going to stop tomcat monitor context listener");
        monitorBean.unregister();
    }
}
