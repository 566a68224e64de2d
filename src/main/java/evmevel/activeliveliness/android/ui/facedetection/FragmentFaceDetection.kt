/*
 * Runs the check as a small state machine on the main thread. actionIndex points into actions, and
 * currentDetection and holdDetection say whether a face action is awaited. startAction sets up one
 * action, and actionDone pauses SUCCESS_PAUSE and then starts the next. allActionsDone or
 * failCheck end the check by cancelling the timer and clearing the handler, which also stops the
 * frame loop. Camera, detector, timer and frame loop are started only by startCheck, once the
 * camera permission is granted.
 */
package evmevel.activeliveliness.android.ui.facedetection

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.view.LifecycleCameraController
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import evmevel.activeliveliness.android.ActiveLiveliness
import evmevel.activeliveliness.android.R
import evmevel.activeliveliness.android.databinding.LivelinessFragmentFaceDetectionBinding
import evmevel.activeliveliness.android.extensions.hide
import evmevel.activeliveliness.android.extensions.screenInches
import evmevel.activeliveliness.android.extensions.show
import evmevel.activeliveliness.android.ui.model.DetectionModel
import evmevel.activeliveliness.android.ui.model.MasterConfig
import evmevel.activeliveliness.android.utils.DetectionMethods
import evmevel.activeliveliness.android.utils.FaceSdkConstant
import evmevel.activeliveliness.android.utils.encodeBase64
import evmevel.activeliveliness.android.utils.formatThemeColor
import evmevel.activeliveliness.android.utils.getImageToByteArray
import evmevel.activeliveliness.android.utils.getTimeBasedOTP
import evmevel.activeliveliness.android.utils.parcelable

/**
 * The face check: the front camera's frames are analysed every FRAME_INTERVAL ms and the faces
 * found go through AnalyzeFacesCallback to processFaceContourDetectionResult. The actions that the
 * host (ActiveLiveliness.options) or else the config (flowScreen.options) lists are asked one after
 * the other, each within its time; when the last is done the face is captured and the success
 * screen checks it. A second face, a head movement other than the one asked, or the time running
 * out fails the attempt with its dialog, and the dialog's button goes back to the instructions.
 */
class FragmentFaceDetection : Fragment() {
    /** Set while attached; results that arrive without it are dropped. */
    internal var mContext: Context? = null

    /** The action being asked for; null between actions and after the check ended. */
    internal var currentDetection: DetectionMethods? = null

    /** Set while no face action is awaited: during OTP, between actions and after the check ended. */
    internal var holdDetection = true

    /**
     * vb and detectionHelper are set in onCreateView, but faceDetector only in startCheck, so it
     * stays uninitialized when the permission is refused.
     */
    private lateinit var vb: LivelinessFragmentFaceDetectionBinding
    private lateinit var detectionHelper: DetectionHelper
    private lateinit var faceDetector: FaceDetector
    private var masterConfig: MasterConfig? = null
    private var actions: List<DetectionModel> = emptyList()
    private var actionIndex = 0
    /**
     * Set when a BLINK frame shows the eyes closed, and reset by startAction for each new action.
     */
    private var eyesClosed = false
    private var timer: CountDownTimer? = null
    /**
     * One main-looper handler carries both the frame loop and the pause between actions, so
     * clearing it stops both.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val analyzeFaces = AnalyzeFacesCallback(this)

    private val analyzeFrame: Runnable = object : Runnable {
        override fun run() {
            // PreviewView gives no bitmap before the preview runs; that frame is skipped, but the
            // loop still reschedules.
            vb.preview.bitmap?.let { frame ->
                faceDetector.process(InputImage.fromBitmap(frame, 0))
                    .addOnSuccessListener { faces -> analyzeFaces(faces) }
            }
            // Rescheduling does not wait for the detector, so several frames can be in flight;
            // their success listeners run on the main thread.
            handler.postDelayed(this, FaceSdkConstant.FRAME_INTERVAL)
        }
    }

    /**
     * Registered as a property initializer because the result API requires registration before the
     * fragment is created.
     */
    private val cameraPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            // Without the camera there is nothing to check: back to the instructions.
            if (granted) startCheck() else findNavController().popBackStack()
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onDetach() {
        super.onDetach()
        mContext = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        vb = LivelinessFragmentFaceDetectionBinding.inflate(inflater)
        // Read from the host activity's intent extras; without the extra, masterConfig stays null
        // and cummulativeTimeCheck and the config's options do not apply.
        masterConfig = requireActivity().intent.extras?.parcelable("masterConfigBundle")
        detectionHelper = DetectionHelper(context, vb, requireActivity().screenInches())
        // Must come after detectionHelper is set, because askedActions reads it.
        actions = askedActions()
        context.formatThemeColor(vb.btnCapture, "buttonSelector")

        vb.clBack.setOnClickListener { findNavController().popBackStack() }
        // The OTP action is done when the user has read the code shown and taps capture.
        vb.btnCapture.setOnClickListener { actions.getOrNull(actionIndex)?.let { actionDone(it) } }
        // The surface is drawn above the window with transparent pixels, so what drawFocusRect
        // paints shows over the camera preview.
        vb.svPreview.setZOrderOnTop(true)
        vb.svPreview.holder.setFormat(PixelFormat.TRANSPARENT)
        vb.svPreview.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {}

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                detectionHelper.drawFocusRect(Color.parseColor(ActiveLiveliness.themeColor))
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {}
        })
        return vb.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With the permission already held the check starts at once; otherwise the request's
        // callback decides.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            startCheck()
        } else {
            cameraPermission.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the pending action, cancels the timer and removes every queued frame run and
        // action pause before the view is gone.
        holdDetection = true
        currentDetection = null
        timer?.cancel()
        handler.removeCallbacksAndMessages(null)
        // The detector exists only if startCheck ran, so closing it is guarded.
        if (this::faceDetector.isInitialized) faceDetector.close()
    }

    /**
     * The asked actions with their texts and times: the host's options, else the config's option
     * names; names that are no supported action are left out.
     */
    private fun askedActions(): List<DetectionModel> {
        val supported = detectionHelper.getSupportedActionList(masterConfig)
        // The host's list wins whenever it is non-null, even when empty; the config's names are
        // used only when the host set none.
        val asked = ActiveLiveliness.options?.toList()
            ?: masterConfig?.flowScreen?.options?.mapNotNull { name ->
                DetectionMethods.values().firstOrNull { it.name.equals(name, ignoreCase = true) }
            }
            ?: emptyList()
        // Keeps the asked order and drops what getSupportedActionList lacks: config names
        // ["Blink", "xyz"] give BLINK by case-insensitive name and drop "xyz", and BLINK stays
        // only if it is supported.
        return asked.mapNotNull { method -> supported.firstOrNull { it.type == method } }
    }

    private fun startCheck() {
        val cameraController = LifecycleCameraController(requireContext())
        cameraController.cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
        cameraController.bindToLifecycle(viewLifecycleOwner)
        vb.preview.controller = cameraController
        faceDetector = FaceDetection.getClient(
            FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .build()
        )
        // With cummulativeTimeCheck one time, the sum of the actions' times, covers them all.
        if (masterConfig?.cummulativeTimeCheck == true) startTimer(actions.sumOf { it.timeoutSeconds })
        // With no actions, startAction(0) goes straight to allActionsDone and the face is captured
        // at once.
        startAction(0)
        // The frame loop starts after the first action is set up, so its first result is checked
        // against that action.
        handler.post(analyzeFrame)
    }

    private fun startAction(index: Int) {
        actionIndex = index
        val action = actions.getOrNull(index)
        if (action == null) {
            allActionsDone()
            return
        }
        currentDetection = action.type
        eyesClosed = false
        vb.tvInstruction.text = action.en
        if (action.type == DetectionMethods.OTP) {
            // OTP waits on the capture button, not on a face, so face checks are held while the
            // code is shown.
            holdDetection = true
            vb.tvOtp.text = getTimeBasedOTP(requireContext())
            vb.tvOtp.show()
            vb.btnCapture.show()
        } else {
            holdDetection = false
            vb.tvOtp.hide()
            vb.btnCapture.hide()
        }
        // The per-action timer runs only without cummulativeTimeCheck; otherwise the single timer
        // from startCheck runs on across actions.
        if (masterConfig?.cummulativeTimeCheck != true) startTimer(action.timeoutSeconds)
    }

    /** Counts down millis, showing the seconds left; at zero the attempt has timed out. */
    private fun startTimer(millis: Long) {
        // Only one timer may run, so the previous one is cancelled before it can fire onFinish.
        timer?.cancel()
        timer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds: 4300 ms left shows 5, and 1000 ms left shows 1.
                vb.tvRemainingTime.text = ((millisUntilFinished + 999) / 1000).toString()
            }

            override fun onFinish() {
                failCheck("sessionTimedOut")
            }
        }.start()
    }

    /**
     * One camera frame's faces. Exactly one face, inside the guide oval once it is drawn, is
     * checked against the asked action; without one the user is asked to show their face.
     */
    internal fun processFaceContourDetectionResult(faces: List<Face>) {
        // Face boxes are drawn for every frame, before any check and even between actions.
        vb.overlay.showFaces(faces.map { it.boundingBox })
        val action = actions.getOrNull(actionIndex) ?: return
        val oval = detectionHelper.getOverlayRect()
        when {
            // Checked before anything else, so a second face fails the attempt during OTP and
            // between actions too.
            faces.size > 1 -> failCheck("multipleFaceDetected")
            // An empty oval means the guide is not drawn yet, so any single face counts as inside.
            faces.isEmpty() || !(oval.isEmpty || oval.contains(faces[0].boundingBox)) ->
                vb.tvInstruction.text = getString(R.string.liveliness_no_face_detected)
            // During OTP a face only restores the instruction that the no-face text replaced.
            currentDetection == DetectionMethods.OTP -> vb.tvInstruction.text = action.en
            // Null between actions and after the check ended, so no action is checked then.
            currentDetection != null -> checkAction(action, faces[0])
        }
    }

    private fun checkAction(action: DetectionModel, face: Face) {
        vb.tvInstruction.text = action.en
        val method = action.type
        when {
            // Any movement in MOVEMENTS other than the asked one fails the attempt, even when the
            // asked action is a blink.
            DetectionMethods.MOVEMENTS.any { it != method && it.isShownBy(face) } ->
                failCheck("verificationFailed")
            // A blink is the eyes seen closed, then open again.
            method == DetectionMethods.BLINK ->
                if (method.isShownBy(face)) eyesClosed = true else if (eyesClosed) actionDone(action)
            // Any other action is done on the first frame that shows it.
            method.isShownBy(face) -> actionDone(action)
        }
    }

    private fun actionDone(action: DetectionModel) {
        // Holds the checks and clears the action at once, so frames during the pause cannot
        // complete it a second time.
        holdDetection = true
        currentDetection = null
        // Under cummulativeTimeCheck the shared timer keeps running through the pause.
        if (masterConfig?.cummulativeTimeCheck != true) timer?.cancel()
        vb.tvInstruction.text = action.ta
        vb.tvOtp.hide()
        vb.btnCapture.hide()
        // After SUCCESS_PAUSE the next index starts; past the end of the list, that leads to
        // allActionsDone.
        handler.postDelayed({ startAction(actionIndex + 1) }, FaceSdkConstant.SUCCESS_PAUSE)
    }

    /** Captures the face from the camera and hands it to the success screen, which checks it. */
    private fun allActionsDone() {
        holdDetection = true
        currentDetection = null
        timer?.cancel()
        handler.removeCallbacksAndMessages(null)
        // Null if the preview has no bitmap; the success screen then receives a null "image".
        val image = vb.preview.bitmap?.let { getImageToByteArray(it) }?.let { encodeBase64(it) }
        findNavController().navigate(
            R.id.action_fragmentFaceDetection_to_fragmentVerificationSuccess,
            Bundle().apply { putString("image", image) }
        )
    }

    /** Ends this attempt with the dialog of flow; its button goes back to the instructions. */
    private fun failCheck(flow: String) {
        holdDetection = true
        currentDetection = null
        timer?.cancel()
        handler.removeCallbacksAndMessages(null)
        // A shared counter in FaceSdkConstant, raised once per failed attempt and kept across
        // fragment instances.
        FaceSdkConstant.RETRY_COUNT++
        ErrorDialogFragment(flow, object : ErrorDialogFragment.ErrorButtonListener {
            override fun onButtonClick() {
                findNavController().popBackStack()
            }
        }).show(childFragmentManager, getString(R.string.dialog_type))
    }
}
