/*
 * Process-wide holder for a single scan completion handler, so that one component can register it
 * and another can fetch and invoke it later.
 */
package co.belrabex.hvqrmodule.providers;

import co.belrabex.hvqrmodule.listeners.QRCodeCompletionHandler;

public class CallbackProvider {
    static CallbackProvider instance;

    public static CallbackProvider get()
    {
        // The instance is created on the first call, and each later call returns that same object.
        if(instance==null)
            instance = new CallbackProvider();

        return instance;
    }

    QRCodeCompletionHandler callback;
    /**
     * Returns the handler last passed to setCallback, or null if none was set.
     */
    public QRCodeCompletionHandler injectCallback()
    {
        return callback;
    }

    public void setCallback(QRCodeCompletionHandler callback)
    {
        this.callback=callback;
    }
}
