package life.lifeos.core.voicemode

import life.lifeos.core.contracts.VoiceModeNoticeKind
import life.lifeos.core.contracts.VoiceSessionSight

/**
 * 'Ajan kamerayı görüyor mu?' Sırayla ajanın bildirdiği durum, oturumun sight'ı
 * ve seçilen sight'a bakar.
 */
class VoiceSees(private val chosen: VoiceSessionSight? = null) {
    /**
     * Agent's reported state; outranks session and chosen sight in [value].
     */
    private var vision: Boolean? = null
    private var session: VoiceSessionSight? = null
    private var switchNoticed = false
    private var switchPending = false
    private var keptOnce = false

    /** Şu an ajan kamerayı görüyor mu? */
    val value: Boolean
        get() = vision ?: session?.camera ?: chosen?.camera ?: false

    /** Oturumun sight'ını saklar; null gelirse değiştirmez. */
    fun started(sight: VoiceSessionSight?) {
        if (sight != null) session = sight
    }

    /**
     * Ajan görünümünü işler. Kamera açıkken ajan kapandığını bildirirse ilk seferinde
     * true döner ve durum saklanmaz; sağlayıcı değişiminden sonra gelen kapanma kabul edilir.
     * [owned] değilse hiçbir şey yapmaz.
     */
    fun heard(view: VoiceAgentView, owned: Boolean): Boolean {
        if (!owned) return false
        val notice = view.notice
        val switched = notice?.kind == VoiceModeNoticeKind.ProviderSwitched
        // Only the first notice of a ProviderSwitched run arms the pending switch; repeats don't.
        if (switched && !switchNoticed) switchPending = true
        switchNoticed = switched
        return when (val said = view.vision) {
            null -> false
            // A contradicting off report is dropped unless a switch is pending; only the first
            // drop returns true.
            false -> if (said != value && !switchPending) {
                val it = keptOnce
                keptOnce = true
                !it
            } else {
                // A pending switch is spent only by a report that changes [value].
                if (said != value) switchPending = false
                vision = said
                false
            }
            else -> { vision = said; false }
        }
    }
}
