package life.lifeos.core.featurekit

import life.lifeos.core.strings.StringKey

/** A pair of messages told by the same call as an audio one or as a video one. */
internal class CallWording(
    private val audio: StringKey,
    private val video: StringKey,
) {
    /**
     * The parameter shadows the property, so this.video names the stored key.
     */
    fun of(video: Boolean): StringKey = if (video) this.video else audio
}
