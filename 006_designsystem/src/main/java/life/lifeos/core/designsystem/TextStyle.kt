package life.lifeos.core.designsystem

/**
 * Semantic text styles. Identifier = the [DesignTokens.Typography] slot it reads.
 * Pick by what the text *is*, not how it *looks*.
 */
public enum class TextStyle {
    /** Agent icon initials. */
    Avatar16,

    /** Body text. Most screens. */
    Body,

    /** Stronger body — names, emphasised copy. */
    BodyL,

    /** Smaller body — rule texts, secondary copy. */
    BodyS,

    /** Form field text. */
    BodyXl,

    /** Primary button label. */
    Button,

    /** Compact button label. */
    ButtonS,

    /** Light small UI text — timestamps, secondary counts, hints. */
    Caption,

    /** Small body copy — row dates, subtitles, metadata lines. */
    CaptionRegular,

    /** Tiny metadata — version/ID/disclaimer, repeated-entry counts. */
    CaptionSRegular,

    /** Prominent display number — footer counts, stats. */
    Display,

    /** Branding wordmark only (most prominent display role). */
    DisplayHero,

    /** Large numerals — agent counts, hero stats. */
    DisplayL,

    /** Screen title — app bar / onboarding hero. */
    Heading,

    /** Metadata, badges, hints. */
    Label,

    /** Secondary label — descriptions, sublabels. */
    LabelL,

    /** Emphasised small label — app names, action labels, chips. */
    LabelXl,

    /** Monospace content / code. */
    Mono,

    /** Monospace code block + inline tech mark. */
    MonoCode,

    /** Monospace, large emphasis. */
    MonoL,

    /** Monospace at medium weight. */
    MonoRegular,

    /** Monospace, small — counts, scales, technical labels. */
    MonoS,

    /** The workspace rail's section caption — a wide-tracked uppercase label. */
    RailCaption,

    /** Section header. */
    Section,

    /** Card / row title. */
    Title,

    /** Large title. */
    TitleL,

    /** Small title. */
    TitleS,
    /**
     * The semicolon closes the entry list and is required because members follow. A new entry
     * needs a branch in all three mappings below.
     */
    ;

    /**
     * The Base token this role renders as.
     * The name mirrors `DesignTokens.Typography` 1:1 so the mapping is mechanical.
     */
    public val token: TypographyToken
        get() =
            when (this) {
                // This when has no else, so a new entry without a branch here fails to compile.
                // Branch order differs from declaration order and does not matter, since each
                // entry matches exactly one branch. The property has no backing field, so this
                // when runs on every read.
                Heading -> DesignTokens.Typography.heading
                Section -> DesignTokens.Typography.section
                Title -> DesignTokens.Typography.title
                Body -> DesignTokens.Typography.body
                BodyL -> DesignTokens.Typography.bodyL
                BodyS -> DesignTokens.Typography.bodyS
                BodyXl -> DesignTokens.Typography.bodyXl
                Label -> DesignTokens.Typography.label
                LabelL -> DesignTokens.Typography.labelL
                LabelXl -> DesignTokens.Typography.labelXl
                Button -> DesignTokens.Typography.button
                ButtonS -> DesignTokens.Typography.buttonS
                Caption -> DesignTokens.Typography.caption
                CaptionRegular -> DesignTokens.Typography.captionRegular
                CaptionSRegular -> DesignTokens.Typography.captionSRegular
                DisplayL -> DesignTokens.Typography.displayL
                DisplayHero -> DesignTokens.Typography.displayHero
                Mono -> DesignTokens.Typography.mono
                MonoL -> DesignTokens.Typography.monoL
                MonoRegular -> DesignTokens.Typography.monoRegular
                MonoS -> DesignTokens.Typography.monoS
                MonoCode -> DesignTokens.Typography.monoCode
                Display -> DesignTokens.Typography.display
                TitleL -> DesignTokens.Typography.titleL
                TitleS -> DesignTokens.Typography.titleS
                RailCaption -> DesignTokens.Typography.railCaption
                // The numeric suffix carries into the slot name as avatar16, so the role-to-slot
                // naming stays mechanical.
                Avatar16 -> DesignTokens.Typography.avatar16
            }

    /**
     * The token for [scale]: Base resolves to [token], Wide and ExtraWide read the
     * matching slot of their own typography set.
     */
    public fun token(scale: TypeScale): TypographyToken =
        when (scale) {
            // The outer when has no else, so every TypeScale value needs a branch. Base defers to
            // the property rather than repeating the mapping, so a change there also changes
            // token(TypeScale.Base).
            TypeScale.Base -> token
            // Each role must read the slot with its own name. The compiler checks only that a
            // TypographyToken comes back, so a wrong slot here would quietly render another role's
            // style at Wide scale alone.
            TypeScale.Wide ->
                when (this) {
                    Heading -> DesignTokens.TypographyWide.heading
                    Section -> DesignTokens.TypographyWide.section
                    Title -> DesignTokens.TypographyWide.title
                    Body -> DesignTokens.TypographyWide.body
                    BodyL -> DesignTokens.TypographyWide.bodyL
                    BodyS -> DesignTokens.TypographyWide.bodyS
                    BodyXl -> DesignTokens.TypographyWide.bodyXl
                    Label -> DesignTokens.TypographyWide.label
                    LabelL -> DesignTokens.TypographyWide.labelL
                    LabelXl -> DesignTokens.TypographyWide.labelXl
                    Button -> DesignTokens.TypographyWide.button
                    ButtonS -> DesignTokens.TypographyWide.buttonS
                    Caption -> DesignTokens.TypographyWide.caption
                    CaptionRegular -> DesignTokens.TypographyWide.captionRegular
                    CaptionSRegular -> DesignTokens.TypographyWide.captionSRegular
                    DisplayL -> DesignTokens.TypographyWide.displayL
                    DisplayHero -> DesignTokens.TypographyWide.displayHero
                    Mono -> DesignTokens.TypographyWide.mono
                    MonoL -> DesignTokens.TypographyWide.monoL
                    MonoRegular -> DesignTokens.TypographyWide.monoRegular
                    MonoS -> DesignTokens.TypographyWide.monoS
                    MonoCode -> DesignTokens.TypographyWide.monoCode
                    Display -> DesignTokens.TypographyWide.display
                    TitleL -> DesignTokens.TypographyWide.titleL
                    TitleS -> DesignTokens.TypographyWide.titleS
                    RailCaption -> DesignTokens.TypographyWide.railCaption
                    Avatar16 -> DesignTokens.TypographyWide.avatar16
                }
            // Same rule as Wide: keep each slot name equal to its role name. This inner when is
            // also exhaustive, so Wide and ExtraWide always cover the same roles.
            TypeScale.ExtraWide ->
                when (this) {
                    Heading -> DesignTokens.TypographyExtraWide.heading
                    Section -> DesignTokens.TypographyExtraWide.section
                    Title -> DesignTokens.TypographyExtraWide.title
                    Body -> DesignTokens.TypographyExtraWide.body
                    BodyL -> DesignTokens.TypographyExtraWide.bodyL
                    BodyS -> DesignTokens.TypographyExtraWide.bodyS
                    BodyXl -> DesignTokens.TypographyExtraWide.bodyXl
                    Label -> DesignTokens.TypographyExtraWide.label
                    LabelL -> DesignTokens.TypographyExtraWide.labelL
                    LabelXl -> DesignTokens.TypographyExtraWide.labelXl
                    Button -> DesignTokens.TypographyExtraWide.button
                    ButtonS -> DesignTokens.TypographyExtraWide.buttonS
                    Caption -> DesignTokens.TypographyExtraWide.caption
                    CaptionRegular -> DesignTokens.TypographyExtraWide.captionRegular
                    CaptionSRegular -> DesignTokens.TypographyExtraWide.captionSRegular
                    DisplayL -> DesignTokens.TypographyExtraWide.displayL
                    DisplayHero -> DesignTokens.TypographyExtraWide.displayHero
                    Mono -> DesignTokens.TypographyExtraWide.mono
                    MonoL -> DesignTokens.TypographyExtraWide.monoL
                    MonoRegular -> DesignTokens.TypographyExtraWide.monoRegular
                    MonoS -> DesignTokens.TypographyExtraWide.monoS
                    MonoCode -> DesignTokens.TypographyExtraWide.monoCode
                    Display -> DesignTokens.TypographyExtraWide.display
                    TitleL -> DesignTokens.TypographyExtraWide.titleL
                    TitleS -> DesignTokens.TypographyExtraWide.titleS
                    RailCaption -> DesignTokens.TypographyExtraWide.railCaption
                    Avatar16 -> DesignTokens.TypographyExtraWide.avatar16
                }
        }
}
