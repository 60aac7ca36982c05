package life.lifeos.core.featurekit

/**
 * How the keyboard is dismissed on a drag. From API 30 the insets controller
 * allows a finger-following collapse; older versions collapse the keyboard
 * once when the drag starts.
 */
public enum class KeyboardDismissal {
    /** API 30+: the keyboard collapse follows the drag. */
    FollowsDrag,

    /** Pre-30: the keyboard is hidden once when the drag starts. */
    OnDragStart,
    ;

    /**
     * For example, of(29) gives OnDragStart, while of(30) and higher give FollowsDrag.
     */
    public companion object {
        /** The smallest SDK that exposes the insets-controller machinery this adapter needs. */
        private const val CONTROLLED_INSETS_SDK = 30

        /** Platform behavior for a device whose OS reports [sdk]. */
        public fun of(sdk: Int): KeyboardDismissal =
            if (sdk >= CONTROLLED_INSETS_SDK) FollowsDrag else OnDragStart
    }
}
