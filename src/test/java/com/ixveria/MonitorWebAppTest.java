/*
 * Starts one embedded Tomcat for the whole class, serving src/main/webapp at the root context, and
 * takes the MBean server from Tomcat's modeler registry. Each test drives the webapp or
 * JMetricUtil and then reads JMX attributes by object name. All tests share that one server, so
 * counts such as the request meter hold only while no other test sends HTTP requests.
 */
package com.ixveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixveria.mbean.MonitorTomcatMXBeanMBean;
import com.ixveria.util.JMetricUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.modeler.Registry;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * deploys src/main/webapp into an embedded Tomcat and checks each job over JMX; stopRemovesBeans stops Tomcat, so its name sorts it last
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MonitorWebAppTest {

    private static final String STATUS_BEAN = "Application:Name=Server,Type=Server";

    private static Tomcat tomcat;
    private static MBeanServer server;

    @BeforeClass
    public static void start() throws Exception {
        tomcat = new Tomcat();
        tomcat.setBaseDir("target/tomcat");
        // Port 0 lets the system pick a free port, which requestsAreCounted reads back through
        // getLocalPort.
        tomcat.setPort(0);
        // Creates the default connector, so the server also listens for HTTP.
        tomcat.getConnector();
        tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
        tomcat.start();
        // This is the server the webapp's beans are registered in, so every attribute lookup below
        // goes through it.
        server = Registry.getRegistry(null, null).getMBeanServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    private static Object attribute(String name, String attribute) throws Exception {
        return server.getAttribute(new ObjectName(name), attribute);
    }

    @Test
    public void statusBeanIsRegistered() throws Exception {
        assertEquals("1", attribute(STATUS_BEAN, "Status"));
        long upTime = (Long) attribute(STATUS_BEAN, "UpTime");
        // Waits 20 ms so that UpTime must have grown by the second read.
        Thread.sleep(20);
        assertTrue((Long) attribute(STATUS_BEAN, "UpTime") > upTime);
    }

    @Test
    public void requestsAreCounted() throws Exception {
        for (int i = 0; i < 2; i++) {
            URL url = new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + "/missing");
            assertEquals(404, ((HttpURLConnection) url.openConnection()).getResponseCode());
        }
        // The two 404 responses above give a meter Count of exactly 2.
        assertEquals(2L, attribute("metrics:name=web01.rest.count.meter", "Count"));
    }

    @Test
    public void metricsArePublished() throws Exception {
        JMetricUtil.timer("test.timer").update(10, TimeUnit.MILLISECONDS);
        JMetricUtil.timer("test.timer").update(30, TimeUnit.MILLISECONDS);
        JMetricUtil.counter("test.counter").inc(2);
        JMetricUtil.counter("test.counter").inc(3);
        JMetricUtil.histogram("test.histogram").update(1);
        JMetricUtil.histogram("test.histogram").update(3);
        assertEquals(2L, attribute("metrics:name=test.timer", "Count"));
        // Updates of 10 ms and 30 ms give Count 2 and Max 30.0, read back as a Double in
        // milliseconds.
        assertEquals(30.0, (Double) attribute("metrics:name=test.timer", "Max"), 0.001);
        // Increments of 2 and 3 add to 5.
        assertEquals(5L, attribute("metrics:name=test.counter", "Count"));
        assertEquals(2L, attribute("metrics:name=test.histogram", "Count"));
        assertEquals(3L, attribute("metrics:name=test.histogram", "Max"));
    }

    @Test
    public void reusedNamesAreHandled() throws Exception {
        long upTime = (Long) attribute(STATUS_BEAN, "UpTime");
        new MonitorTomcatMXBeanMBean();
        // A second bean under the same name must not fail, and since UpTime has not dropped, the
        // running uptime has not restarted.
        assertTrue((Long) attribute(STATUS_BEAN, "UpTime") >= upTime);

        JMetricUtil.counter("test.reused");
        try {
            JMetricUtil.meter("test.reused");
            fail("a name used by a counter must not give a meter");
        } catch (IllegalArgumentException expected) {
            // the registry refuses a second metric type under one name
        }
    }

    @Test
    public void stopRemovesBeans() throws Exception {
        JMetricUtil.meter("test.meter").mark();
        // Marking a meter first ensures there is at least one metrics bean, so the empty check
        // after stop means something.
        assertFalse(server.queryNames(new ObjectName("metrics:*"), null).isEmpty());
        tomcat.stop();
        assertTrue(server.queryNames(new ObjectName("metrics:*"), null).isEmpty());
        assertFalse(server.isRegistered(new ObjectName(STATUS_BEAN)));
    }
}
