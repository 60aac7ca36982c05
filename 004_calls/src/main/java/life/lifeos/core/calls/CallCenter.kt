package life.lifeos.core.calls

/** Stage des aktiven Anrufs aus Sicht eines fremden Raums. */
internal fun ActiveCall?.foreignStage(): ForeignCallStage = when {
    this == null || isOver() -> ForeignCallStage.None
    // An outgoing call in Ringing falls through to Live here.
    incoming && phase == ActiveCall.Phase.Ringing -> ForeignCallStage.Ringing
    else -> ForeignCallStage.Live
}
