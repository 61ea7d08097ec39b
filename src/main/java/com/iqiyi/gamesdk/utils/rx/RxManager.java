/*
 * Lets components exchange tagged events through one static subject. post wraps the tag and
 * content in an Event; subscribe filters by tag, casts the content and delivers it on the main
 * thread. Each instance tracks only its own subscriptions in a CompositeSubscription, so clear on
 * one instance leaves the subscribers of other instances untouched.
 */
package com.iqiyi.gamesdk.utils.rx;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * Event bus keyed by tag. All instances share one bus: post from any instance reaches every
 * subscriber of that tag, on the main thread. Each instance keeps the subscriptions it made, and
 * clear() ends them. An event posted while nobody subscribes to its tag is dropped.
 */
public class RxManager {

    /**
     * SerializedSubject lets post be called from several threads at once; PublishSubject replays
     * nothing to subscribers that arrive later.
     */
    private static final Subject<Event, Event> bus =
            new SerializedSubject<Event, Event>(PublishSubject.<Event>create());

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public void post(String tag, Object content) {
        bus.onNext(new Event(tag, content));
    }

    /**
     * The content posted under tag is cast to T, so every poster of a tag must send the type its
     * subscribers expect.
     */
    public <T> Subscription subscribe(final String tag, Action1<T> action) {
        Subscription subscription = bus
                .filter(new Func1<Event, Boolean>() {
                    @Override
                    public Boolean call(Event event) {
                        // equals is called on the subscriber's tag, so a null tag here throws when
                        // an event arrives, while a null event tag simply fails to match.
                        return tag.equals(event.tag);
                    }
                })
                .map(new Func1<Event, T>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public T call(Event event) {
                        // The cast is unchecked because of erasure, so a wrong content type is not
                        // caught here but fails when action receives it.
                        return (T) event.content;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action);
        subscriptions.add(subscription);
        return subscription;
    }

    public <T> Subscription on(String tag, Action1<T> action) {
        return subscribe(tag, action);
    }

    /**
     * Ends every subscription this instance made; the instance can subscribe again afterwards.
     */
    public void clear() {
        subscriptions.clear();
    }

    public void unsubscribe() {
        clear();
    }

    public void unsubscribeAll() {
        clear();
    }

    private static class Event {
        final String tag;
        final Object content;

        Event(String tag, Object content) {
            this.tag = tag;
            this.content = content;
        }
    }
}
