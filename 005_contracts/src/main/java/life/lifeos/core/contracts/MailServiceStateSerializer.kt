/*
 * Gives OpenEnumSerializer the serial name, MailServiceState.of to read strings, and raw to write
 * them.
 */
package life.lifeos.core.contracts

object MailServiceStateSerializer : OpenEnumSerializer<MailServiceState>(
    "MailServiceState",
    MailServiceState::of,
    { it.raw },
)
