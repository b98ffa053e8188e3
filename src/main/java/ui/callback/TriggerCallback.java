/*
 * Contract for a single no-argument notification fired when something triggers.
 */
package ui.callback;

public interface TriggerCallback {
    void onTrigger();
}
