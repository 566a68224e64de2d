/*
 * Fills a non-cancelable error dialog for one failure case of the liveliness flow. Which case it
 * shows is picked by the flow key, and that choice sets the icon, title, description and button
 * label. onCreateView inflates the binding and then calls mapData. mapData reads a MasterConfig
 * from the hosting activity's intent extras, and any text missing from it falls back to a string
 * resource. onResume sizes the window each time the dialog comes back to the foreground.
 */
package evmevel.activeliveliness.android.ui.facedetection

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import evmevel.activeliveliness.android.R
import evmevel.activeliveliness.android.databinding.LivelinessDialogCommonBinding
import evmevel.activeliveliness.android.extensions.screenWidthHeight
import evmevel.activeliveliness.android.ui.model.MasterConfig

/**
 * Shows one of several fixed failure messages chosen by the flow key; the button always dismisses
 * first and then notifies the listener. The flow key is kept in the arguments, so the fragment
 * manager can recreate the dialog; the listener belonged to the screen that showed it, so a
 * recreated dialog closes, and the recreated screen starts again itself.
 */
class ErrorDialogFragment() : DialogFragment() {

    /**
     * Read from the arguments on every access, not cached. It is null when there are no arguments
     * or no "flow" key, and then no branch in mapData matches.
     */
    private val flow: String? get() = arguments?.getString("flow")
    /**
     * Only the secondary constructor sets this. It is not stored in the arguments, so an instance
     * built by the no-arg constructor has it as null.
     */
    private var listener: ErrorButtonListener? = null

    constructor(flow: String, listener: ErrorButtonListener) : this() {
        arguments = Bundle().apply { putString("flow", flow) }
        this.listener = listener
    }

    /**
     * Only valid after onCreateView assigns it. mapData uses it, so the inflate must run before
     * mapData is called.
     */
    private lateinit var vb: LivelinessDialogCommonBinding
    private var masterConfig: MasterConfig? = null

    interface ErrorButtonListener {
        fun onButtonClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismissAllowingStateLoss()
    }

    override fun getTheme(): Int {
        return R.style.LivelinessRoundedCornerDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        vb = LivelinessDialogCommonBinding.inflate(inflater)
        mapData()
        // Turns off closing by the back press and by touches outside the dialog. This call comes
        // after DialogFragment has already applied its own cancelable setting to the dialog.
        dialog?.setCancelable(false)
        return vb.root
    }

    private fun mapData() {
        // Config comes from the activity's intent, not from this fragment's arguments. It is null
        // when that intent has no extras or no "masterConfigBundle" entry.
        val bundle = requireActivity().intent.extras

        masterConfig = if (bundle != null) {
            // API 33 and up uses the typed lookup. Older versions use the untyped call with a safe
            // cast, so a value of another type gives null instead of throwing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) bundle.getParcelable(
                "masterConfigBundle", MasterConfig::class.java
            )
            else bundle.getParcelable<Parcelable>("masterConfigBundle") as? MasterConfig
        } else {
            null
        }

        // An unknown or null flow matches no branch. The views then keep their layout defaults,
        // but the click listener below is still attached.
        when (flow) {
            "multipleFaceDetected" -> {
                vb.ivDialogType.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.liveliness_ic_dialog_error
                    )
                )
                vb.tvDialogTitle.text = getString(R.string.alert)
                vb.tvDialogDesc.text = getString(R.string.liveliness_multiple_face_detected)
                // The first four branches take only buttonName from activeFailureScreen. Their
                // title and description always come from string resources.
                vb.btnDialog.text = masterConfig?.activeFailureScreen?.buttonName
                    ?: getString(R.string.liveliness_back)
            }

            "noFaceDetected" -> {
                vb.ivDialogType.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.liveliness_ic_dialog_error
                    )
                )
                vb.tvDialogTitle.text = getString(R.string.alert)
                vb.tvDialogDesc.text = getString(R.string.liveliness_no_face_detected)
                vb.btnDialog.text = masterConfig?.activeFailureScreen?.buttonName
                    ?: getString(R.string.liveliness_back)
            }

            "incorrectFaceDetected" -> {
                vb.ivDialogType.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.liveliness_ic_dialog_error
                    )
                )
                vb.tvDialogTitle.text = getString(R.string.alert)
                vb.tvDialogDesc.text = getString(R.string.incorrect_face)
                vb.btnDialog.text = masterConfig?.activeFailureScreen?.buttonName
                    ?: getString(R.string.liveliness_back)
            }

            "invalidOtp" -> {
                vb.ivDialogType.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.liveliness_ic_dialog_error
                    )
                )
                vb.tvDialogTitle.text = getString(R.string.alert)
                vb.tvDialogDesc.text = getString(R.string.invalid_otp)
                vb.btnDialog.text = masterConfig?.activeFailureScreen?.buttonName
                    ?: getString(R.string.liveliness_back)
            }

            "verificationFailed" -> {
                vb.ivDialogType.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.liveliness_ic_dialog_error
                    )
                )
                // This is the only branch that also takes its title and description from
                // activeFailureScreen.
                vb.tvDialogTitle.text =
                    masterConfig?.activeFailureScreen?.title ?: getString(R.string.verification_failed)
                vb.tvDialogDesc.text =
                    masterConfig?.activeFailureScreen?.description ?: getString(R.string.verification_failed_desc)
                vb.btnDialog.text = masterConfig?.activeFailureScreen?.buttonName
                    ?: getString(R.string.liveliness_back)
            }

            "attemptsReached" -> {
                vb.ivDialogType.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.liveliness_ic_dialog_error
                    )
                )
                vb.tvDialogTitle.text = getString(R.string.alert)
                // A missing attemptExceedErrorMsg falls back to the liveliness_back string.
                vb.tvDialogDesc.text =
                    masterConfig?.attemptExceedErrorMsg ?: getString(R.string.liveliness_back)
                // The label here is fixed and ignores any configured button name.
                vb.btnDialog.text = getString(R.string.go_to_home)
            }

            "sessionTimedOut" -> {
                // This branch uses its own icon and reads its texts from timeOut instead of
                // activeFailureScreen.
                vb.ivDialogType.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.liveliness_ic_session_timed_out
                    )
                )
                vb.tvDialogTitle.text = masterConfig?.timeOut?.title ?: getString(R.string.session_timed_out)
                vb.tvDialogDesc.text = masterConfig?.timeOut?.description
                    ?: getString(R.string.timed_out_desc)
                vb.btnDialog.text = masterConfig?.timeOut?.buttonName ?: getString(R.string.liveliness_back)
            }
        }

        // With a null listener, a click only dismisses.
        vb.btnDialog.setOnClickListener {
            dismiss()
            listener?.onButtonClick()
        }
    }

    override fun onResume() {
        // Dialog takes 90% of the screen width and wraps its content vertically
        val params = dialog?.window?.attributes
        // toInt truncates the result. For example, a 1080 px wide screen gives a 972 px dialog,
        // and a 1081 px screen gives 972.9, which becomes 972.
        params?.width = (requireActivity().screenWidthHeight().width * 0.9).toInt()
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params as WindowManager.LayoutParams
        super.onResume()
    }
}
