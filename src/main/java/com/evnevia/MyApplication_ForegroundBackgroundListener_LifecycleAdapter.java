/*
 * Routes lifecycle events to a ForegroundBackgroundListener: ON_START calls onForeground, ON_STOP
 * calls onBackground, and other events are ignored. When a MethodCallsLogger is passed, its
 * approveCall decides whether each call goes ahead; with no logger, the call always goes ahead.
 */
package com.evnevia;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MyApplication_ForegroundBackgroundListener_LifecycleAdapter implements GeneratedAdapter {
    final MyApplication.ForegroundBackgroundListener mReceiver;

    MyApplication_ForegroundBackgroundListener_LifecycleAdapter(MyApplication.ForegroundBackgroundListener receiver) {
        this.mReceiver = receiver;
    }

    @Override // androidx.lifecycle.GeneratedAdapter
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = true;
        if (logger == null) {
            hasLogger = false;
        }
        // The receiver has no ON_ANY handler, so the onAny pass returns without calling anything.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onForeground", 1)) {
                this.mReceiver.onForeground();
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onBackground", 1)) {
                this.mReceiver.onBackground();
            }
        }
    }
}
