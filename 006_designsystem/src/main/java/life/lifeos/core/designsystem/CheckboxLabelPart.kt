package life.lifeos.core.designsystem

/** One piece of a checkbox label: plain text or a tagged link that runs [Link.open]. */
sealed interface CheckboxLabelPart {
    /**
     * Sealed, so a when over label parts must handle both Text and Link.
     */
    class Text(val text: String) : CheckboxLabelPart
    class Link(val text: String, val tag: String, val open: () -> Unit) : CheckboxLabelPart
}
