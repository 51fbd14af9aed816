/*
 * Provides one process-wide event bus: post pushes an event into a shared PublishSubject.
 * Subscribers to getObservable get only events posted after they subscribe. toSerialized lets post
 * be called from several threads.
 */
package com.sf.flat.support.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {

	private static volatile RxBus instance;

	private RxBus() {
	}

	/**
	 * Double-checked locking on a volatile instance.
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

	private Subject<Object> subject = PublishSubject.create().toSerialized();

	public Observable<Object> getObservable() {
		return subject;
	}

	public void post(Object event) {
		subject.onNext(event);
	}
}
