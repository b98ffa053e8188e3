/*
 * Tracks the application's activity lifecycle as a lazily created singleton and rescales screen
 * density to follow a design width. Its constructor registers one lifecycle callback on the global
 * application. Counts of created and started activities become state changes (alive, foreground,
 * background, none), which are stored and pushed to a subject. Each newly created activity, and
 * the application's resources, have their density overwritten before the activity joins the
 * tracked list.
 */
package app.components

import android.app.Activity
import android.app.Application
import android.os.Bundle
import utils.ScreenUtils
import com.alveza.lxy.app.GlobalApplication
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference
import java.util.LinkedList

/**
 * activity状态监测，计算设计图的逻辑像素密度
 */
class ActivityMonitor : BaseComponent() {
    /**
     * A behavior subject replays the latest state to each new subscriber, so late observers still
     * see the current phase.
     */
    private val stateSubject: BehaviorSubject<Int>
    private var state: Int = 0
    @Volatile
    private var createdCount: Int = 0
    @Volatile
    private var startedCount: Int = 0
    private val activities: LinkedList<Activity>
    /**
     * Held weakly so this field never keeps an activity from being collected; it is null between a
     * pause and the next resume.
     */
    private var resumedActivityRef: WeakReference<Activity>? = null
    private val application: GlobalApplication
    private val designWidth: Int

    init {
        this.stateSubject = BehaviorSubject.create()
        this.activities = LinkedList()
        this.application = GlobalApplication.getGlobalApp()
        this.designWidth = ScreenUtils.computeDesignWidth(getContext())

        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                // Only the step from zero to one created activity emits ALIVE; later creations
                // change nothing but the count.
                createdCount++
                if (createdCount == 1) {
                    state = STATE_ALIVE
                    stateSubject.onNext(STATE_ALIVE)
                }

                // Runs while the activity's onCreate dispatches this callback, so views inflated
                // after it use the rescaled metrics.
                adjustDensity(activity)
                synchronized(activities) { activities.add(activity) }
            }

            override fun onActivityDestroyed(activity: Activity) {
                createdCount--
                if (createdCount == 0) {
                    state = STATE_NONE
                    stateSubject.onNext(STATE_NONE)
                }

                synchronized(activities) { activities.remove(activity) }
            }

            override fun onActivityStarted(activity: Activity) {
                startedCount++
                if (startedCount == 1) {
                    state = STATE_FOREGROUND
                    stateSubject.onNext(STATE_FOREGROUND)
                }
            }

            override fun onActivityStopped(activity: Activity) {
                startedCount--
                if (startedCount == 0) {
                    state = STATE_BACKGROUND
                    stateSubject.onNext(STATE_BACKGROUND)
                }

                // Keeps the started count from staying negative, so the next start still reaches
                // one and emits FOREGROUND.
                if (startedCount < 0) startedCount = 0
            }


            override fun onActivityResumed(activity: Activity) {
                resumedActivityRef = WeakReference(activity)
            }


            override fun onActivityPaused(activity: Activity) {
                resumedActivityRef = null
            }


            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
            }
        })
    }

    /**
     * 根据设计图尺寸计算手机实际逻辑像素密度
     */
    private fun adjustDensity(activity: Activity) {
        val appResources = activity.resources
        val appDisplayMetrics = appResources.displayMetrics
        // Example: a design width of 1080 gives 1080 / 375 = 2.88, so a 375-unit-wide design fills
        // that width.
        val targetDensity = designWidth / 375F // 设计图宽度为375
        // Keeps the user's font scale: scaledDensity 3.3 over density 3.0 is 1.1, and 1.1 × 2.88
        // gives 3.168.
        val targetScaledDensity = appDisplayMetrics.scaledDensity / appDisplayMetrics.density * targetDensity // 大号字体，放大比例
        // Truncated, so 160 × 2.88 = 460.8 becomes 460.
        val targetDensityDpi = (160 * targetDensity).toInt() // 160 * 逻辑像素密度
        appDisplayMetrics.density = targetDensity
        appDisplayMetrics.scaledDensity = targetScaledDensity
        appDisplayMetrics.densityDpi = targetDensityDpi

        // The application's metrics get the same values, so resources resolved through the
        // application context match the activity.
        val applicationResources = application.resources
        val applicationDisplayMetrics = applicationResources.displayMetrics
        applicationDisplayMetrics.density = targetDensity
        applicationDisplayMetrics.scaledDensity = targetScaledDensity
        applicationDisplayMetrics.densityDpi = targetDensityDpi
    }

    companion object {
        private val STATE_NONE = 1
        private val STATE_ALIVE = 2
        private val STATE_FOREGROUND = 3
        private val STATE_BACKGROUND = 4

        /**
         * Kotlin's default lazy is synchronized, so the constructor and its callback registration
         * run once.
         */
        private val sInst: ActivityMonitor by lazy { ActivityMonitor() }

        @JvmStatic
        fun getInstance() : ActivityMonitor {
            return sInst
        }
    }
}
