/*
 * Maps each asked action to a test on one ML Kit Face. Each test compares a head angle, or an eye
 * or smile probability, against a FaceSdkConstant threshold. The comparisons are strict, so a
 * value exactly at a threshold never counts. MOVEMENTS groups the four head actions.
 */
package evmevel.activeliveliness.android.utils

import com.google.mlkit.vision.face.Face

/**
 * The actions that the check can ask for, in the order that the host or the config lists them.
 * Each face action is decided from one detected face: turns and tilts from the head's Euler
 * angles, a smile and closed eyes from the detector's probabilities. OTP asks for no face action.
 */
enum class DetectionMethods {
    OTP, LEFT, RIGHT, TOP, BOTTOM, SMILE, BLINK;

    /**
     * Whether the face shows this action. For the front camera a positive Y angle is the user's
     * head turned to their left, a positive X angle the head tilted up. BLINK is shown by both eyes
     * closed; a missing probability counts as not smiling and eyes open.
     */
    fun isShownBy(face: Face): Boolean = when (this) {
        OTP -> false
        // Example: a Y angle of 35 passes LEFT, -35 passes RIGHT, and 30 or -30 passes neither.
        LEFT -> face.headEulerAngleY > FaceSdkConstant.TURN_ANGLE
        RIGHT -> face.headEulerAngleY < -FaceSdkConstant.TURN_ANGLE
        TOP -> face.headEulerAngleX > FaceSdkConstant.TILT_ANGLE
        BOTTOM -> face.headEulerAngleX < -FaceSdkConstant.TILT_ANGLE
        SMILE -> (face.smilingProbability ?: 0f) > FaceSdkConstant.SMILE_PROBABILITY
        // Both eyes must be under 0.2 at once: a left of 0.1 with a right of 0.3 gives false, so
        // closing one eye does not count.
        BLINK -> (face.leftEyeOpenProbability ?: 1f) < FaceSdkConstant.EYE_CLOSED_PROBABILITY &&
                (face.rightEyeOpenProbability ?: 1f) < FaceSdkConstant.EYE_CLOSED_PROBABILITY
    }

    companion object {
        /** The head movements: showing one of them while another action is asked fails the check. */
        val MOVEMENTS = listOf(LEFT, RIGHT, TOP, BOTTOM)
    }
}
