package com.velrilin.docvilla.doctor.app;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Delivers process lifecycle events to ApplicationObserver: ON_START calls onForeground and
 * ON_STOP calls onBackground. All other events are ignored.
 */
public class DoctorApplication_ApplicationObserver_LifecycleAdapter implements GeneratedAdapter {

    final DoctorApplication.ApplicationObserver mReceiver;

    DoctorApplication_ApplicationObserver_LifecycleAdapter(DoctorApplication.ApplicationObserver receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The observer has no handlers for every-event dispatch, so that pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            // When a logger is given, approveCall must approve the call first, which guards
            // against calling the same method twice for one event.
            if (!hasLogger || logger.approveCall("onBackground", 1)) {
                mReceiver.onBackground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onForeground", 1)) {
                mReceiver.onForeground();
            }
            return;
        }
    }

}
