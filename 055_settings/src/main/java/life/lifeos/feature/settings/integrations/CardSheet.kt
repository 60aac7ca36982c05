package life.lifeos.feature.settings.integrations

/** The detail view's sheet. */
internal enum class CardSheet { Revoke, Token, Wizard }
