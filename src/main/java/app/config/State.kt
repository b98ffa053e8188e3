/*
 * Carries an integer state code and an optional extra; the factory builds one with a string extra.
 */
package app.config

class State(val state: Int = 0, page: Int = 1, val extra: Any? = null, error: Throwable? = null) {

    companion object LoadStateFactory {
        fun create(state: Int, page: Int, extra: String?): State {
            return State(state, page, extra)
        }
    }

}
