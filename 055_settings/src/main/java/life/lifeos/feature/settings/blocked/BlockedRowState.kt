/*
 * Per-row flags: locked disables Unblock, and busy shows its progress state.
 */
package life.lifeos.feature.settings.blocked

class BlockedRowState(
    val locked: Boolean,
    val busy: Boolean,
)
