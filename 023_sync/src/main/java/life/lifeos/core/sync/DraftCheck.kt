package life.lifeos.core.sync

/** The outcome of one draft check. */
public sealed interface DraftCheck {
    /** The draft's dependencies are all still live. */
    public data object Live : DraftCheck

    /** Some of the draft's dependencies are gone; [ids] names them. */
    public data class Expired(val ids: List<String>) : DraftCheck

    /** The draft's dependencies could not be established. */
    public data object Unknown : DraftCheck
}
