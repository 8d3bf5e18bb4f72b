/*
 * Counts received bytes and frames in one shared instance and reports the rate in kilobytes once
 * per second. handleFlowRate reports through the app message handler when more than 1000 ms have
 * passed since its last report. handleFlowRatePerSecond posts the bitrate and frame count on
 * EventBus every second until stopShowFlowRate is called. Both paths reset totalSize after
 * reporting, so they share one counter.
 */
package com.prinero.auvilink.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.prinero.auvilink.event.MyEvent;
import com.prinero.auvilink.mainapp.AppConst;
import com.prinero.auvilink.mainapp.Constants;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * FlowRateCount
 */
public class FlowRateCount {
    private long startTime;
    public int framecount;
    public int totalSize;
	private Thread showFlowRateThread;
	private boolean isStopShow;

	/**
	 * 初始化
	 */
	private FlowRateCount(){
		startTime = SystemClock.uptimeMillis();
		framecount = 0;
		totalSize = 0;
		isStopShow = false;
	}

	public static FlowRateCount getInstance() {
		return FlowRateCountHolder.mInstance;
	}

    /**
     * 速率计算，每秒发送一次速率(KB)
     */
    public synchronized int handleFlowRate(int size) {
		// Bytes add up until a report; for example, three calls of 409600 bytes spanning more than
		// a second report 1200 KB.
		totalSize += size;
		long time = SystemClock.uptimeMillis();
		if ((time - startTime) > 1000) {

			startTime = time;
			int rate = totalSize / 1024;

			Message msg=new Message();
			msg.obj=rate;
			msg.what=Constants.MSG_GET_FLOW_RATE;
			AppConst.getInstance().m_msgHandler.sendMessage(msg);

			totalSize = 0;
			return rate;
		}
		return 0;
	}

	/**
	 * 每秒通过EventBus发布码率和帧数
	 */
	public synchronized void handleFlowRatePerSecond(final Handler refreshHandler) {
		isStopShow = false;
		if (showFlowRateThread == null) {
			showFlowRateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The thread runs only the first tick. Each tick reposts itself on
					// refreshHandler 1000 ms later, so later ticks run on that handler's thread
					// until isStopShow is set.
					if (!isStopShow) {
						int rate = totalSize / 1024;

						MyEvent eventRate = new MyEvent("bitrate");
						Bundle bundleRate = new Bundle();
						bundleRate.putInt("bitrate", rate);
						bundleRate.putInt("framecount", framecount);
						bundleRate.putInt("cpuUsage", 0);
						eventRate.set_bundle(bundleRate);
						EventBus.getDefault().post(eventRate);

						totalSize = 0;
						framecount = 0;
						refreshHandler.postDelayed(this, 1000);
					}
				}
			});
			showFlowRateThread.start();
		}
	}

	/**
	 * 结束每秒发布码率
	 */
	public void stopShowFlowRate(Handler refreshHandler) {
		isStopShow = true;
		totalSize = 0;
		framecount = 0;

		// Removes every pending callback and message on refreshHandler, not just the tick, and
		// clears the thread so the next start creates a new one.
		refreshHandler.removeCallbacksAndMessages(null);
		showFlowRateThread = null;
	}

	private static class FlowRateCountHolder{
		private static FlowRateCount mInstance=new FlowRateCount();
	}

    /***
     * 获取该包名应用的cpu使用率
     *
     * @param pkgName
     * @return cpu使用率，失败返回-1
     */
    public int getAppCpuUsedPercent(String pkgName){
        int cpuRate = -1;
        try{
            int pid = android.os.Process.myPid();
            Process proc = null;
            // Runs top once and looks for the line that names both the package and this process
            // ID; the three characters before the first percent sign are read as the usage. If no
            // line matches, content stays null, and the exception this causes is caught, giving
            // -1.
            proc = Runtime.getRuntime().exec("top -n 1");
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()),500);
            String content = reader.readLine();
            while (content != null) {
                if (content.contains(pkgName) && content.contains(String.valueOf(pid))) {
                    break;
                }
                content = reader.readLine();
            }
            reader.close();
            String[] proInfo = content.split("%");
            String usedPercent = proInfo[0].substring(proInfo[0].length()-3).trim();
            cpuRate = Integer.parseInt(usedPercent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return cpuRate;
    }
}
