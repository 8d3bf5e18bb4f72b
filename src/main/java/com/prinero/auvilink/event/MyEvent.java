package com.prinero.auvilink.event;

import android.os.Bundle;

/**
 * EventBus message: a name and a bundle of values. The bundle is empty until one is set.
 */
public class MyEvent {
    private String _string;
    private Bundle _bundle = new Bundle();

    public MyEvent(String string) {
        _string = string;
    }

    public String get_string() {
        return _string;
    }

    public Bundle get_bundle() {
        return _bundle;
    }

    public void set_bundle(Bundle bundle) {
        _bundle = bundle;
    }
}
