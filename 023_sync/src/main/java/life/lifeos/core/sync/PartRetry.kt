package life.lifeos.core.sync

import life.lifeos.core.network.ApiError

/** Как исход докидывания части меняет дальнейшее.
 *
 *  [Busy] — сервер занят (`artifact_upload_busy`), повторять позже. [Broken] —
 *  сбой, который сервер разрешает повторить. [Never] — не повторять. */
enum class PartRetry {
    Busy, Broken, Never;

    companion object {
        const val BUSY_CODE = "artifact_upload_busy"

        fun of(failure: ApiError): PartRetry = when {
            // Checked first, so the busy code wins even over cancellation.
            failure.code == BUSY_CODE -> Busy
            // отменённую отдачу не повторяем
            failure.isCancellation -> Never
            // Retry only when the server offers it; anything else is Never.
            failure.mayOfferRetry -> Broken
            else -> Never
        }
    }
}
