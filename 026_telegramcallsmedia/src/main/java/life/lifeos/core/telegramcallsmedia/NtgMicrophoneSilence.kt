package life.lifeos.core.telegramcallsmedia

/** Reports only changes of the microphone silence. */
internal class NtgMicrophoneSilence {
    private var silenced = false

    fun changed(anySilenced: Boolean): Boolean? = synchronized(this) {
        // Null means unchanged; it starts unsilenced, so an initial false is never reported.
        if (anySilenced == silenced) return@synchronized null
        silenced = anySilenced
        anySilenced
    }
}
