/*
 * The shared instance fires the report API call through RxHelper with no owner and no callback, so
 * the result is ignored.
 */
package app.share2;

import com.alveza.datasdk.rxutils.RxHelper;

public final class ReportHelper {
    public static final ReportHelper instance = new ReportHelper();

    public final void reportEvent() {
        RxHelper.getInstance().enqueue(null, RxHelper.apiService().report(), null);
    }
}
