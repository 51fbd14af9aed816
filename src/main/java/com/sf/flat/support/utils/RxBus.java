package com.sf.flat.support.utils;

/**
 * Process-wide singleton around one shared subject.
 */
public class RxBus {

	private static RxBus instance;

	private RxBus() {
	}

	/**
	 * Double-checked locking; instance is not volatile.
	 */
	public static RxBus getInstance() {
		if (null == instance) {
			synchronized (RxBus.class) {
				if (null == instance)
					instance = new RxBus();
			}
		}

		return instance;
	}

	private f.a.p.a<Object> subject = f.a.p.b.q().o();

	public f.a.b<Object> getObservable() {
		return subject;
	}
}
