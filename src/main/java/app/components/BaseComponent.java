package app.components;

import android.content.Context;

import app.core.AppContext;

/**
 * Base of the app-wide components: gives them the application context.
 */
public abstract class BaseComponent {

    public Context getContext() {
        return AppContext.getContext();
    }
}
