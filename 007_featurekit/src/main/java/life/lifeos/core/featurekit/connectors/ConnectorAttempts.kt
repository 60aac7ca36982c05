package life.lifeos.core.featurekit.connectors

import java.util.UUID

/**
 * Mints the correlation key and binding together — one consistent pair.
 */
public fun interface ConnectorAttempts {
    public fun next(): ConnectorAttempt

    public companion object {
        /** A fresh CSPRNG key and a fresh CSPRNG binding, per attempt. */
        public val Random: ConnectorAttempts =
            ConnectorAttempts {
                // Both values are built inside the lambda, so every next() call yields a new key
                // with its own new binding.
                ConnectorAttempt(
                    key = UUID.randomUUID().toString().lowercase(),
                    binding = AppBinding.fresh(),
                )
            }
    }
}
