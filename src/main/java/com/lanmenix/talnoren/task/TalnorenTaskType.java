/*
 * Each task kind is a constant that owns one DelegateTask, built with a TaskFactory pointing back
 * to that constant. schedule gives the executor the service under the name
 * "ScreenshotTasks.<NAME>". execute starts a run with the given params, and cancel stops the
 * executor. For each run the factory creates the task class that matches its constant.
 */
package com.lanmenix.talnoren.task;

import app.task.BaseTask;
import app.task.DelegateTask;

import service.TalnorenService;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;

public enum TalnorenTaskType {
	CAPTURE_SINGLE_SCENE,
	SAVE_STITCH_RESULT,
	SAVE_SELETED_SHOTS,
	SHARED_STITCH_RESULT,
	SHARED_SELECTED_SHOTS,
	MULTI_SCENE_STITCH_PREVIEW,
	MULTI_SCENE_STITCH,;

	private final DelegateTask<TalnorenService> executor;

	/**
	 * Every constant uses the no-argument constructor, so each one gets delay 0 and the TASK log
	 * category.
	 */
	private TalnorenTaskType(long delay, AppLog.LogCategory logLevel) {
		this.executor = new DelegateTask<>(new TaskFactory(this), delay, logLevel);
	}

	private TalnorenTaskType(long initialDelay) {
		this(initialDelay, AppLog.LogCategory.TASK);
	}

	private TalnorenTaskType() {
		this(0);
	}

	public final void cancel() {
		executor.stop();
	}

	public final void schedule(TalnorenService context) {
		executor.init("ScreenshotTasks." + name(), new ValueHolder<>(context));
	}

	public final void execute(ConcurrentBundle params) {
		executor.start(params);
	}

	private static class TaskFactory implements Factory<BaseTask, TalnorenService> {
		TalnorenTaskType owner;

		public TaskFactory(TalnorenTaskType owner) {
			this.owner = owner;
		}

		@Override
		public BaseTask create(ValueHolder<TalnorenService> context, String logTag, ConcurrentBundle params) {
			// The log category is resolved for each run from that run's params.
			AppLog.LogCategory logLevel = owner.executor.getLogLevel(params);
			TalnorenTask task = null;

			// SHARED_STITCH_RESULT builds a SharedStitchTask, which is a SaveStitchTask that also
			// shares its result.
			switch (owner) {
			case CAPTURE_SINGLE_SCENE:
				task = new CaptureTask(context.getValue(), logTag, logLevel);
				break;
			case SAVE_STITCH_RESULT:
				task = new SaveStitchTask(context.getValue(), logTag, logLevel);
				break;
			case SHARED_STITCH_RESULT:
				task = new SharedStitchTask(context.getValue(), logTag, logLevel);
				break;
			case SAVE_SELETED_SHOTS:
				task = new SaveSelectedTask(context.getValue(), logTag, logLevel);
				break;
			}
			return task;
		}
	}
}
