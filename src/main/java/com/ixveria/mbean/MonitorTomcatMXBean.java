package com.ixveria.mbean;

/**
 * interface define the bean server function
 */
public interface MonitorTomcatMXBean {
    /**
     * 当前服务状态，"1" 表示正常
     */
    String getStatus();

    /**
     * 获取当前服务自启动以来的运行时间（毫秒）
     */
    long getUpTime();
}
