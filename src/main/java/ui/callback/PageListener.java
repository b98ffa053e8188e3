/*
 * Contract for a refresh request and for a change to an integer index.
 */
package ui.callback;

public interface PageListener {

    void onRefresh();

    void onIndexChanged(int index);
}
