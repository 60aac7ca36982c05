package life.lifeos.feature.callscreen

/** Where the active call is painted: the full window, the conversation column, or nowhere. */
enum class CallPlacement { None, Window, Column }
