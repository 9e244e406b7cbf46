package com.ixveria.filter;

import com.ixveria.util.JMetricUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * metrics filter,using for get and manager some Metrics info
 */
public class MetricsFilter implements Filter {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricsFilter.class);

    private static final String COUNT_METER_NAME = "rest.count.meter";//记录rest接口请求量的meter

    private static final String FILTER_PARAM_HOST_NAME = "hostname";

    private String restCountMeter;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        LOGGER.info("Filter [{}] init...", MetricsFilter.class.getName());
        // 从filter配置参数获取host
        String hostName = filterConfig.getInitParameter(FILTER_PARAM_HOST_NAME);
        // With hostname "web01" this gives "web01.rest.count.meter". A missing init parameter
        // formats as "null.rest.count.meter".
        restCountMeter = String.format("%s.%s", hostName, COUNT_METER_NAME);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        // The meter is marked only after the rest of the chain returns, so a request whose chain
        // throws is not counted.
        //后续filter执行
        filterChain.doFilter(servletRequest, servletResponse);
        //标记请求
        JMetricUtil.meter(restCountMeter).mark();
    }

    @Override
    public void destroy() {
        LOGGER.info("Filter [{}] destroyed...", MetricsFilter.class.getName());
        // The reporter is static and shared, so destroying one filter stops JMX reporting for
        // every metric in the registry.
        JMetricUtil.stopReporter();
    }
}
