/*
 * Contract for receiving one value of any type through a single untyped callback.
 */
package ui.callback;

public interface ValueCallback2 {
    void onValue(Object value);
}
