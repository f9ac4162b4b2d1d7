/*
 * Strength of one haptic feedback the page asks for, one of three levels.
 */
package app.bridge.params

class HapticFeedbackParams(val type: HapticFeedbackType) {
    enum class HapticFeedbackType {
        LIGHT,
        MEDIUM,
        HEAVY
    }
}
