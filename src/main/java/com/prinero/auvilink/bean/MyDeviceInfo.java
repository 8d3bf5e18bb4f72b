/*
 * Keeps one process-wide copy of the camera's details, replaced as a whole by each setResult call.
 */
package com.prinero.auvilink.bean;

/**
 * The camera's last reported information; getResult is null until the first report.
 */
public class MyDeviceInfo {
    /**
     * Created when the class loads, so Instant never returns null.
     */
    private static MyDeviceInfo m_instance = new MyDeviceInfo();
    private Result m_result;

    public static MyDeviceInfo Instant() {
        return m_instance;
    }

    public void setResult(String deviceId, String model, String firmware, String totalSpace,
                          String freeSpace, String usedPercent) {
        Result result = new Result();
        result.deviceId = deviceId;
        result.model = model;
        result.firmware = firmware;
        result.totalSpace = totalSpace;
        result.freeSpace = freeSpace;
        result.usedPercent = usedPercent;
        // A new Result is filled in and then swapped in, so setResult never changes a Result a
        // reader already holds.
        m_result = result;
    }

    public Result getResult() {
        return m_result;
    }

    public static class Result {
        public String deviceId;
        public String model;
        public String firmware;
        public String totalSpace;
        public String freeSpace;
        public String usedPercent;
    }
}
