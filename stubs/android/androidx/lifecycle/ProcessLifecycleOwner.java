// Stand-in for AndroidX lifecycle-process's ProcessLifecycleOwner: ON_START when the app's first activity starts, ON_STOP when its last one stops.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static ProcessLifecycleOwner sInstance;

    private final Application mApplication;
    private final ProcessLifecycle mLifecycle = new ProcessLifecycle();
    private int mStartedCounter;
    private int mResumedCounter;

    /** One owner per Application object (a host may make a new Application per run). */
    public static LifecycleOwner get() {
        Application application = ActivityThread.currentApplication();
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new ProcessLifecycleOwner(application);
        }
        return sInstance;
    }

    private ProcessLifecycleOwner(Application application) {
        mApplication = application;
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (++mStartedCounter == 1) mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (++mResumedCounter == 1) mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // AndroidX delays ON_PAUSE and ON_STOP by 700 ms so a configuration change doesn't
                // report a pause or stop; here they fire at once.
                if (--mResumedCounter == 0) mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--mStartedCounter == 0) mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    /** Calls each observer through Lifecycling, which finds its generated adapter. */
    private class ProcessLifecycle extends Lifecycle {
        private final LinkedHashMap<LifecycleObserver, LifecycleEventObserver> mObservers = new LinkedHashMap<>();
        private State mState = State.INITIALIZED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            LifecycleEventObserver eventObserver = Lifecycling.lifecycleEventObserver(observer);
            // AndroidX's LifecycleRegistry ignores an observer already added; this one replaces it
            // and replays the events.
            mObservers.put(observer, eventObserver);
            State state = State.INITIALIZED;
            while (state.compareTo(mState) < 0) {
                Event event = Event.upFrom(state);
                eventObserver.onStateChanged(ProcessLifecycleOwner.this, event);
                state = event.getTargetState();
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            mObservers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return mState;
        }

        void handleLifecycleEvent(Event event) {
            mState = event.getTargetState();
            for (LifecycleEventObserver eventObserver : new ArrayList<>(mObservers.values())) {
                eventObserver.onStateChanged(ProcessLifecycleOwner.this, event);
            }
        }
    }
}
