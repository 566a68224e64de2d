package evmevel.activeliveliness.android.ui.facedetection

import com.google.mlkit.vision.face.Face
import evmevel.activeliveliness.android.utils.DetectionMethods

// Forwards detected faces unless detection is on hold (OTP detection is never held)
internal class AnalyzeFacesCallback(private val fragment: FragmentFaceDetection) :
    (List<Face>) -> Unit {
    /**
     * Results that arrive after the fragment has lost its context are dropped.
     */
    override fun invoke(faces: List<Face>) {
        if (fragment.mContext != null) {
            // OTP detection keeps running even while holdDetection is set.
            if (fragment.currentDetection == DetectionMethods.OTP || !fragment.holdDetection) {
                fragment.processFaceContourDetectionResult(faces)
            }
        }
    }
}
