/*
 * Keeps one manager per Context in a static map and tracks which one is current for getInstance.
 * Each manager creates its ProcessCommander in the constructor and builds its EffectProcessor
 * lazily from a factory, registering the processor as the commander's listener. Callers must set
 * the factory before getEffectProcessor, or that call returns null. destoryInstance releases the
 * processor and drops the map entry.
 */
package com.oppo.cobox.filter;

import android.content.Context;

import com.oppo.photoeditor.process.ProcessCommander;

import java.util.HashMap;
import java.util.Map;

public class EffectManager {
	/**
	 * Entries stay, with their Context keys, until destoryInstance removes them.
	 */
	static private Map<Context, EffectManager> sInstanceSet = new HashMap<Context, EffectManager>();
	static private EffectManager sCurrentInstance = null;
	private ProcessCommander mProcessCommander = null;
	private EffectProcessor mEffectProcessor = null;
	private EffectProcesserFactory mEffectProcesserFactory = null; 
	
	private EffectManager(){
		mProcessCommander = new ProcessCommander();
	}
	/**
	 * Either branch makes the returned manager current, so a second call with a known context
	 * switches to it without creating another.
	 */
	static public EffectManager createInstance(Context context){
		if(!sInstanceSet.containsKey(context)) {
			EffectManager instance = new EffectManager();
			sInstanceSet.put(context, instance);
			sCurrentInstance = instance;
		}else {
			sCurrentInstance = sInstanceSet.get(context);
		}
		return sCurrentInstance;
	}
	
	static public void destoryInstance(Context context){
		if(sInstanceSet.containsKey(context)) {
			// Clears the current pointer whichever manager it held, so getInstance returns null
			// until createInstance or switchInstance runs again.
			if(sCurrentInstance != null) {
				sCurrentInstance = null;
			}
			EffectManager instance = sInstanceSet.remove(context);
			if(instance != null){
				if(instance.mEffectProcessor != null){
					instance.mEffectProcessor.release();
					instance.mEffectProcessor = null;
				}
			}
		}
	}
	static public EffectManager switchInstance(Context context){
		// An unknown context leaves the current manager unchanged and returns it.
		if(sInstanceSet.containsKey(context)) {
			sCurrentInstance = sInstanceSet.get(context);
		}
		return sCurrentInstance;
	}
	
	public EffectProcessor getEffectProcessor(){
		// The processor is built at most once, so a factory set later does not replace an existing
		// processor.
		if(mEffectProcessor == null && mEffectProcesserFactory != null){
			mEffectProcessor = mEffectProcesserFactory.createEffectProcesser();
			mProcessCommander.setOnProcessCommandListener(mEffectProcessor);
		}
		return mEffectProcessor;
	}
	
	public void onResume() {
		if (mEffectProcessor != null) mEffectProcessor.onResume();
	}
	
	public void onStop() {
		if (mEffectProcessor != null) mEffectProcessor.onStop();
	}
	
	public static EffectManager getInstance(){
		return sCurrentInstance;
	}
	public ProcessCommander getProcessCommander() {
		return mProcessCommander;
	}
	public interface EffectProcesserFactory{
		EffectProcessor createEffectProcesser();
	}
	public void setEffectProcesserFactory(EffectProcesserFactory factory) {
		mEffectProcesserFactory = factory;
	}

}
