package life.lifeos.core.livekitmedia

/**
 * Internal to this module, so callers outside it never see these states.
 */
internal enum class AudioInterruption { None, Transient, Lasting }
