package life.lifeos.core.webisland

/**
 * The kind of dialog the content page asks for. [rawValue] is the frame wire value.
 */
enum class WebDialogKind(val rawValue: String) {
    /**
     * The raw values are the wire values, independent of the constant names.
     */
    Alert("alert"),
    Confirm("confirm"),
    Prompt("prompt"),
}
