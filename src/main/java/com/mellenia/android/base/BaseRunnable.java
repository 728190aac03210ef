/*
 * Base for background tasks: it holds a Context and a volatile state. Another thread writes state
 * through setStoped, and the running loop reads it.
 */
package com.mellenia.android.base;

import android.content.Context;

/**
 * 工作任务的基类
 * state: 0 = 停止/空闲, 1 = 已设置, 2 = 运行中, 3 = 已完成. 循环通过 state != 0 判断是否继续.
 */
public abstract class BaseRunnable implements Runnable {

	protected Context context = null;
	
	/** Public, because fragments in other packages read it. */
	public volatile int state = 0;
	
	public BaseRunnable(Context context) {
		this.context = context;
	}
	
	/**
	 * 0 asks a running loop to stop, 1 re-arms the task before a run.
	 */
	public void setStoped(int state) {
		this.state = state;
	}
	
	/**
	 * An interrupt ends the sleep early and is only printed, so the caller keeps running and
	 * should check state after waiting.
	 */
	protected void twait(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * No-op default; subclasses that are handed to a thread override it.
	 */
	@Override
	public void run() {
	}
}
