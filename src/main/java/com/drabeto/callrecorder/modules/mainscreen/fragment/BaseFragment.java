package com.drabeto.callrecorder.modules.mainscreen.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.core.DataEvent;
import app.core.EventBus;

/**
 * Base of the four record lists. While its view exists it listens on the event bus, which
 * delivers on the main thread, and hands every records-changed event to onDataEvent.
 */
public class BaseFragment extends Fragment {

    /**
     * A single subscriber object, so unregister removes exactly what register added.
     */
    private EventBus.Subscriber subscriber = new EventBus.Subscriber() {
        @Override
        public void onEvent(Object event) {
            if (event instanceof DataEvent) {
                onDataEvent((DataEvent) event);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view, not the fragment, so events never reach a fragment whose view is gone.
        EventBus.getDefault().register(subscriber);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(subscriber);
        super.onDestroyView();
    }

    /**
     * Subclasses override this. By default the event is ignored.
     */
    public void onDataEvent(DataEvent event) {
    }
}
