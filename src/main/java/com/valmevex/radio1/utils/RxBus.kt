package com.valmevex.radio1.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * global bus instance for publishing events and listening to them by type
 */
object RxBus {

    /**
     * PublishSubject never replays, so listeners get only events published after subscribing.
     */
    private val publisher: PublishSubject<Any> = PublishSubject.create()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    /**
     * ofType also passes subclasses of eventType.
     */
    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)

}
