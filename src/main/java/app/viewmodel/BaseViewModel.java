package app.viewmodel;

import app.lifecycle.w;

/**
 * Shares one disposables container with subclasses; b() calls a() on it.
 */
public abstract class BaseViewModel extends w {

    public final i.a.x.a disposables = new i.a.x.a();

    @Override
    public void b() {
        disposables.a();
    }
}
