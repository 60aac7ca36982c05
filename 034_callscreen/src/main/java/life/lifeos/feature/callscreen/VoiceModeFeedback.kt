package life.lifeos.feature.callscreen

/** 声音与读屏解耦 */
public interface VoiceModeFeedback {
    /** [starting]=开麦/关麦 */
    fun chime(starting: Boolean)

    /** [text] 已本地化 */
    fun announce(text: String)
}
