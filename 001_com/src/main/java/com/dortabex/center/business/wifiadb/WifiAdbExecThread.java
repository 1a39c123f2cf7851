package com.dortabex.center.business.wifiadb;

import com.dortabex.center.utils.LogUtils2;

public class WifiAdbExecThread extends Thread {
  	private Runnable task;
  	private boolean started;

  	public WifiAdbExecThread(){
  		LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbExeThread crate");
  		LogUtils2.writeRotatingLogA("WifiAdbActivateManager WifiAdbExeThread crate", "wifiAdbActiveLog.txt");
	}
  	@Override
  	public void run() {
  		super.run();
  		if(task != null){
  			task.run();
  		}
  	}

	public void setTask(Runnable task) {
		this.task = task;
	}

	public void stopThread(){
  		if(this.isAlive()){
			LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbExeThread threadStop");
			LogUtils2.writeRotatingLogA("WifiAdbActivateManager WifiAdbExeThread threadStop", "wifiAdbActiveLog.txt");
  			// 中断线程
  			this.interrupt();
		}
	}

	@Override
	public synchronized void start() {
		this.started = true;
		super.start();
	}

	public boolean isStarted() {
		return started;
	}

}
