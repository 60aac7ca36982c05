package life.lifeos.core.featurekit

import kotlinx.coroutines.flow.StateFlow

/** A menu surface's tray attention signal. */
public interface MenuAttention {
    /** Latest attention state. */
    public val state: StateFlow<MenuAttentionState>

    /** Refreshes the attention state. */
    public suspend fun refresh()
}
