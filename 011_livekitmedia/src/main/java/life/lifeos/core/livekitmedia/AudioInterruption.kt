/*
 * Declares three kinds of audio interruption: none, transient and lasting.
 */
package life.lifeos.core.livekitmedia

enum class AudioInterruption { None, Transient, Lasting }
