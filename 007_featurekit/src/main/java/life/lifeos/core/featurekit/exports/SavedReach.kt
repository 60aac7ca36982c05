package life.lifeos.core.featurekit.exports

import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.telegram.TelegramAccounts
import life.lifeos.core.telegram.TelegramSavedOffer

/**
 * How far the Telegram connection reaches — what the "export to Saved Messages" rows offer.
 */
public enum class SavedReach {
    /**
     * Nothing to offer: no Saved Messages target to use or to connect.
     */
    None,

    /**
     * A Saved Messages target exists but the server does not advertise the exports feature.
     */
    TextCopy,

    /**
     * A Saved Messages target exists and the server advertises the exports feature — the export button.
     */
    Export,

    /**
     * The server advertises the exports feature but there is no target yet — the connect nudge.
     */
    Connect,
    ;

    /**
     * Whether the server advertises the exports feature for this reach.
     */
    public val exports: Boolean get() = this == Export || this == Connect

    public companion object {
        /**
         * Whether the accounts file parsed and declares a Saved Messages target.
         *
         * @param accounts the resolved accounts file.
         * @return true when there is no failure and the list has a saved target.
         */
        public fun savesTo(accounts: TelegramAccounts): Boolean =
            accounts.failure == null && accounts.list?.saved != null

        /**
         * Resolves the reach from the accounts file and the server's advertised features.
         *
         * @param accounts the resolved accounts file.
         * @param features the composed server features.
         * @return the reach the export rows present behind.
         */
        public fun of(accounts: TelegramAccounts, features: Set<ServerFeature>): SavedReach {
            // Since this is false whenever the file failed to parse, a failed file never yields
            // TextCopy or Export.
            val saves = savesTo(accounts)
            return when {
                // The missing feature is checked first. After that, the target only chooses
                // between TextCopy and None.
                ServerFeature.SavedExports !in features -> if (saves) TextCopy else None
                // When a target exists, this wins over Connect, so the connect nudge appears only
                // when there is no target.
                saves -> Export
                // Without a target, the connect nudge shows only for a parsed file the offer applies to.
                accounts.failure == null && TelegramSavedOffer.shown(accounts, true) -> Connect
                else -> None
            }
        }
    }
}
