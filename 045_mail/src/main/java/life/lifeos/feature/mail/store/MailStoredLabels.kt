package life.lifeos.feature.mail.store

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.MailLabel

/**
 * The cached label tree, wrapped in an object rather than stored as a bare list.
 */
@Serializable
data class MailStoredLabels(val labels: List<MailLabel>)
