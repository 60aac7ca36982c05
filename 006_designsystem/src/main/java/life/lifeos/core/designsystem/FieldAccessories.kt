package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.autofill.ContentType
import life.lifeos.core.designsystem.icons.IconName

@Immutable
class FieldAccessories private constructor(
    private val options: FieldOptions,
    val leadingIcon: IconName?,
    val chevron: Boolean,
    val autofill: Boolean,
) {
    /**
     * Public entry point: no leading icon, no chevron, and autofill on.
     */
    constructor(
        prefix: String? = null,
        clearable: Boolean = false,
        revealable: Boolean = false,
        @Suppress("DEPRECATION") // a declared autofill hint is opt-in, the default is none
        contentType: ContentType? = null,
    ) : this(FieldOptions(prefix, clearable, revealable, contentType), null, false, true)

    val prefix: String? get() = options.prefix
    val clearable: Boolean get() = options.clearable
    val revealable: Boolean get() = options.revealable
    val contentType: ContentType? get() = options.contentType

    /** Returns a copy with [icon] as the leading icon.*/
    fun withLeadingIcon(icon: IconName) = FieldAccessories(options, icon, chevron, autofill)

    /** Returns a copy that shows a chevron.*/
    fun withChevron() = FieldAccessories(options, leadingIcon, true, autofill)

    /** Returns a copy kept off the autofill tree.*/
    fun withoutAutofill() = FieldAccessories(options, leadingIcon, chevron, autofill = false)

    /** None when autofill is off; otherwise the declared type, or password for a secure field. */
    @Suppress("DEPRECATION")
    fun autofillType(secure: Boolean): ContentType? =
        if (!autofill) null else contentType ?: if (secure) ContentType.Password else null

    /**
     * Only the public options can be changed here; leading icon, chevron and autofill carry over
     * unchanged.
     */
    fun copy(
        prefix: String? = this.prefix,
        clearable: Boolean = this.clearable,
        revealable: Boolean = this.revealable,
        @Suppress("DEPRECATION")
        contentType: ContentType? = this.contentType,
    ): FieldAccessories = FieldAccessories(
        FieldOptions(prefix, clearable, revealable, contentType), leadingIcon, chevron, autofill,
    )

    /**
     * Destructuring yields only the four public options, as a data class would, and leaves out
     * icon, chevron and autofill.
     */
    operator fun component1(): String? = prefix
    operator fun component2(): Boolean = clearable
    operator fun component3(): Boolean = revealable
    @Suppress("DEPRECATION")
    operator fun component4(): ContentType? = contentType

    /**
     * Equality covers every field, including those that copy and destructuring omit.
     */
    override fun equals(other: Any?): Boolean = other is FieldAccessories &&
        options == other.options && leadingIcon == other.leadingIcon &&
        chevron == other.chevron && autofill == other.autofill

    /**
     * Folds the same four fields as equals with multiplier 31, so equal instances hash alike.
     */
    override fun hashCode(): Int =
        31 * (31 * (31 * options.hashCode() + (leadingIcon?.hashCode() ?: 0)) + chevron.hashCode()) +
            autofill.hashCode()

    override fun toString(): String =
        "FieldAccessories(prefix=$prefix, clearable=$clearable, revealable=$revealable, " +
            "contentType=$contentType, leadingIcon=$leadingIcon, chevron=$chevron, autofill=$autofill)"

    /**
     * Built by the public constructor, so autofill stays on.
     */
    companion object {
        /** Accessories with every option at its default. */
        val None = FieldAccessories()
    }
}
