/*
 * Declares three lifecycle steps for a unit of home-screen work.
 */
package com.yixia.videoeditor.home.base;

public interface HomeActions {

	/**
	 * 初始化
	 */
	void prepare();

	/**
	 * 运行单元
	 */
	void execute();

	/**
	 * 释放和清理工作
	 */
	void release();
}
