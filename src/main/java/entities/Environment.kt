package entities

/** Workspace environment the host builds against; TEST data goes to the test workspace. */
enum class Environment {
    /**
     * Reordering these constants changes their ordinals and the order of values().
     */
    DEFAULT,
    TEST,
}
