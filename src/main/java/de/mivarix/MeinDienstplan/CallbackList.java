package de.mivarix.MeinDienstplan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Simple utility class
 * <p>
 * This class can be used to allow registering multiple
 * listeners for a FolderPicker.
 */
class CallbackList {
    /**
     * Raw list, so any listener type can be added and the dispatching Callback casts it. Adding
     * the same listener twice calls it twice.
     */
    private List callbacks = new ArrayList();

    /**
     * Invoke each registered Callback.
     */
    public interface Callback {
        public void invoke(Object callback);
    }

    /**
     * Add a new listener to the list
     */
    @SuppressWarnings("unchecked")
    public void add(Object callbackClass) {
        callbacks.add(callbackClass);
    }

    /**
     * Dispatch all Callbacks
     */
    @SuppressWarnings("rawtypes")
    public void dispatch(Callback callback) {
        // Iterates a copy so a listener may add others during dispatch. Those run from the next
        // dispatch on.
        ArrayList callbacksCopy = new ArrayList(callbacks);
        for (Iterator iterator = callbacksCopy.iterator();
             iterator.hasNext(); ) {
            Object cb = iterator.next();
            callback.invoke(cb);
        }
    }
}
