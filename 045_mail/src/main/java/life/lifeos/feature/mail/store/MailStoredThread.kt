/*
 * Pairs a MailThread with two string lists for kotlinx serialization.
 */
package life.lifeos.feature.mail.store

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.MailThread

/**
 * Missing list fields decode as empty lists through their defaults.
 */
@Serializable
data class MailStoredThread(
    val thread: MailThread,
    val htmlOnline: List<String> = emptyList(),
    val trimmed: List<String> = emptyList(),
)
