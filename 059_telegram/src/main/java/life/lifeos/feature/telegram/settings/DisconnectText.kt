package life.lifeos.feature.telegram.settings

/** The disconnect sheet's title and the consequence text under it. */
class DisconnectText(val title: String, val body: String)
