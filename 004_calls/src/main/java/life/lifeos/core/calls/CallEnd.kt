/*
 * Names each way a call can end as a sealed set; only Failed carries data, a reason text.
 */
package life.lifeos.core.calls

/**
 * The reason a call ended.
 */
sealed interface CallEnd {
    data object HungUp : CallEnd

    data object Declined : CallEnd

    data object DeclinedElsewhere : CallEnd

    data object RemoteEnded : CallEnd

    data object AnsweredElsewhere : CallEnd

    data object Busy : CallEnd

    data object Unavailable : CallEnd

    data class Failed(val reason: String) : CallEnd
}
