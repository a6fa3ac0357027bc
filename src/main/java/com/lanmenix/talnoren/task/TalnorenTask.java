package com.lanmenix.talnoren.task;

import app.task.BaseTask;

import service.TalnorenService;

import app.log.AppLog;

/**
 * Base for talnoren tasks; the delay passed to BaseTask is always 0.
 */
public abstract class TalnorenTask extends BaseTask<TalnorenService> {

	public TalnorenTask(TalnorenService context, String logTag, AppLog.LogCategory tag) {
		super(context, logTag, 0, tag);
	}

	@Override
	public String getClassName() {
		return TalnorenTask.class.getSimpleName();
	}

}
