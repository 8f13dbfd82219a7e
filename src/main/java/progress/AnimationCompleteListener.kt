package progress

/** Told when a progress button's animation has run to its end. */
interface AnimationCompleteListener {
    fun onAnimationComplete()
}
