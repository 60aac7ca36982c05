package life.lifeos.core.callmedia

/**
 * Keeps a call's audio active until [release] is called.
 */
fun interface CallAudioHold {
    /**
     * Ends this hold; until then the call's audio stays active.
     */
    fun release()

    /** Updates whether the running call carries [video]; no-op by default. */
    fun setVideo(video: Boolean) {}
}
