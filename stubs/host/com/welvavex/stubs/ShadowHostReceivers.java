/*
 * Keeps Robolectric from registering a receiver twice on one context: a call whose receiver and
 * filter (actions, categories, schemes, types) match an existing registration returns null and
 * registers nothing.
 */
package com.welvavex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the host's receiver registry (the system's activity manager), where Robolectric
 * plays it otherwise: as the host does, a receiver registered again on the same context with an
 * equal filter (same actions, categories, data schemes and types) is not added a second time, so
 * it hears each broadcast once. Robolectric alone would deliver it once per registration.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowHostReceivers extends ShadowContextImpl {
    @RealObject
    private Context context;

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter, flags);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler) {
        return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter, permission, scheduler);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler, int flags) {
        return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter, permission, scheduler, flags);
    }

    private boolean registered(BroadcastReceiver receiver, IntentFilter filter) {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            IntentFilter f = w.getIntentFilter();
            // Compared as sets, so order and repeats don't count; priority, authorities and paths
            // are ignored, and a null receiver never matches.
            if (receiver != null && w.getBroadcastReceiver() == receiver && w.getContext() == context
                    && set(f.actionsIterator()).equals(set(filter.actionsIterator()))
                    && set(f.categoriesIterator()).equals(set(filter.categoriesIterator()))
                    && set(f.schemesIterator()).equals(set(filter.schemesIterator()))
                    && set(f.typesIterator()).equals(set(filter.typesIterator()))) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> set(Iterator<String> values) {
        Set<String> set = new HashSet<>();
        while (values != null && values.hasNext()) {
            set.add(values.next());
        }
        return set;
    }
}
