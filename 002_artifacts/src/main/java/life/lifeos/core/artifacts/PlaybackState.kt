package life.lifeos.core.artifacts

/** Snapshot do player com uma leitura total: estado e posição andam juntos. */
public data class PlaybackState(
    val currentId: String? = null,
    val phase: PlaybackPhase = PlaybackPhase.Idle,
    val position: Double = 0.0,
    val duration: Double? = null,
    val speed: PlaybackSpeed = PlaybackSpeed.Normal,
    val failure: PlaybackFailure? = null,
    val isVideo: Boolean = false,
) {
    /** Verdade da linha ativa em todas as formas de ausência. */
    public fun isCurrent(artifactId: String): Boolean = currentId == artifactId

    /**
     * Decisão do botão, observável sem UI. Ausente e falha iniciam; o mesmo
     * arquivo pausa e retoma; em carregamento a ação é parar.
     */
    public fun toggleCommand(artifactId: String, prepared: Boolean): PlaybackCommand = when {
        // A different file or a failed one always starts over. This is checked first so a stale
        // phase never pauses the wrong file.
        currentId != artifactId || phase == PlaybackPhase.Failed -> PlaybackCommand.Start
        // While loading, the button cancels instead of toggling.
        phase == PlaybackPhase.Loading -> PlaybackCommand.Stop
        // Same file but the player is not prepared, so it must be rebuilt even if the phase says
        // Paused.
        !prepared -> PlaybackCommand.Start
        phase == PlaybackPhase.Playing -> PlaybackCommand.Pause
        else -> PlaybackCommand.Resume
    }

    /**
     * Only speed carries over. Position, duration and failure reset.
     */
    public fun starting(artifactId: String, video: Boolean): PlaybackState =
        PlaybackState(
            currentId = artifactId,
            phase = PlaybackPhase.Loading,
            speed = speed,
            isVideo = video,
        )

    public fun stopped(): PlaybackState = PlaybackState(speed = speed)

    /**
     * The file stays current at position 0, so the next tap resumes from the start.
     */
    public fun ended(): PlaybackState = copy(phase = PlaybackPhase.Paused, position = 0.0)

    public fun failed(reason: PlaybackFailure): PlaybackState =
        copy(phase = PlaybackPhase.Failed, failure = reason)

    /** Estado cru do player reconciliado com o que a superfície mostra. */
    public fun playing(isPlaying: Boolean, buffering: Boolean): PlaybackState = when {
        // With nothing current or after a failure, raw player events must not revive the state.
        currentId == null || phase == PlaybackPhase.Failed -> this
        isPlaying -> copy(phase = PlaybackPhase.Playing)
        // Buffering during load keeps Loading instead of dropping to Paused.
        phase == PlaybackPhase.Loading && buffering -> this
        phase == PlaybackPhase.Playing || phase == PlaybackPhase.Loading ->
            copy(phase = PlaybackPhase.Paused)
        else -> this
    }

    public companion object {
        /** Faixa de códigos de erro de I/O: 2000..2999. */
        private val IO_ERRORS = 2000..2999

        /**
         * For example, 2500 maps to Unreachable, while 1999 or 3000 map to Unreadable.
         */
        public fun failureOf(errorCode: Int): PlaybackFailure =
            if (errorCode in IO_ERRORS) PlaybackFailure.Unreachable
            else PlaybackFailure.Unreadable
    }
}
