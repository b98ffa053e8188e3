/*
 * Contract for two no-argument notifications: one for an action, one for a dismissal.
 */
package ui.callback;

public interface DismissListener {

    void onAction();

    void onDismiss();
}
