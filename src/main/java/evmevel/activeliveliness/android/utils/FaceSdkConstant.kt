/*
 * Thresholds and timings that the face check reads, plus RETRY_COUNT, the only mutable value here.
 * Because it lives in a process-wide object, it keeps its count across screens until something
 * resets it. A 200 ms FRAME_INTERVAL means about five frames a second are analysed.
 */
package evmevel.activeliveliness.android.utils

object FaceSdkConstant {
    /**
     * Failed face checks in this SDK session. The instructions screen allows a new check while it
     * is below the config's reAttemptCount; KycActivity.onDestroy and the attempts dialog reset it.
     */
    var RETRY_COUNT = 0

    /** Degrees of head turn (Euler Y) that count as a left or right turn. */
    const val TURN_ANGLE = 30f

    /** Degrees of head tilt (Euler X) that count as looking up or down. */
    const val TILT_ANGLE = 20f

    /** Smiling probability above which the face smiles. */
    const val SMILE_PROBABILITY = 0.8f

    /** Eye-open probability below which an eye is closed. */
    const val EYE_CLOSED_PROBABILITY = 0.2f

    /** Milliseconds between two camera frames that are analysed. */
    const val FRAME_INTERVAL = 200L

    /** Milliseconds that an action's success text stays before the next action is asked. */
    const val SUCCESS_PAUSE = 1000L
}
