/*
 * Holds one process-wide metric registry and a JMX reporter that publishes its metrics, started
 * once when the class loads. Callers fetch metrics by name through the four accessors, which lock
 * the registry while it looks up or creates a metric; stopReporter halts publishing.
 */
package com.ixveria.util;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.JmxReporter;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * metric statistic tool
 */
public class JMetricUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(JMetricUtil.class);

    private static JmxReporter jmxReporter;//jmx reporter

    private static final MetricRegistry METRIC_REGISTRY = new MetricRegistry();
    static {
        init();
    }

    private static void init() {
        try {
            // If the build fails, jmxReporter stays null, which is why stopReporter checks it.
            jmxReporter = JmxReporter.forRegistry(METRIC_REGISTRY).build();
            jmxReporter.start();
            LOGGER.info("Initialized {}.", JMetricUtil.class.getName());
        } catch (Exception e) {
            LOGGER.error("Initialized {} error", JMetricUtil.class.getName(), e);
        }
    }

    public static void stopReporter() {
        if (jmxReporter != null) {
            jmxReporter.stop();
        }
    }

    /**
     * meter 表示度量一系列事件发生的比率，例如https请求量。
     */
    public static Meter meter(String meterName) {
        synchronized (METRIC_REGISTRY) {
            // Repeated calls with the same name return the same meter, so marks from every caller
            // add up; a name already used by another metric type makes the registry throw.
            return METRIC_REGISTRY.meter(meterName);
        }
    }

    /**
     * timer, 表示度量执行某段代码的时间以及其相应的频率
     */
    public static Timer timer(String timerName) {
        synchronized (METRIC_REGISTRY) {
            return METRIC_REGISTRY.timer(timerName);
        }
    }

    /**
     * counter, 一个计数器，可以是增长的，也可以是减长的
     */
    public static Counter counter(String counterName) {
        synchronized (METRIC_REGISTRY) {
            return METRIC_REGISTRY.counter(counterName);
        }
    }

    /**
     * histogram，表示度量某一事件的发生规模，例如响应正文的大小
     */
    public static Histogram histogram(String name) {
        synchronized (METRIC_REGISTRY) {
            return METRIC_REGISTRY.histogram(name);
        }
    }

}
