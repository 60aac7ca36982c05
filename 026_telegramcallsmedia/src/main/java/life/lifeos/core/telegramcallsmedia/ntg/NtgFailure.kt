/*
 * Carries a numeric code and a reason. The message is reason and detail joined by ": ", or just
 * the reason when detail is null.
 */
package life.lifeos.core.telegramcallsmedia.ntg

class NtgFailure(
    val code: Int,
    val reason: String,
    detail: String? = null,
    cause: Throwable? = null,
) : RuntimeException(listOfNotNull(reason, detail).joinToString(": "), cause) {
    companion object {
        /** Код ошибки устройства. */
        const val DEVICE_ERROR = -404
    }
}
