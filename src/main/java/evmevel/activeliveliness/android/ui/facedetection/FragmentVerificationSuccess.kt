/*
 * Shows the final result screen of the liveness flow and reports the outcome through
 * ActiveLiveliness.onSDKClose when the bottom button is tapped. onCreateView reads a MasterConfig
 * from the activity's intent extras and an image from the fragment arguments. It then either asks
 * the shared VerificationSuccessViewModel for a passive liveness check or shows the success
 * content at once. observeStatus routes the check result to visibilityLogic or viewFailureScreen,
 * which fill the same views with success or failure text. The fields isPassiveNeeded,
 * isPassiveSuccess and responsePayload carry the outcome from those callbacks to the button's
 * click handler.
 */
package evmevel.activeliveliness.android.ui.facedetection

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import evmevel.activeliveliness.android.ActiveLiveliness
import evmevel.activeliveliness.android.R
import evmevel.activeliveliness.android.api.Resource
import evmevel.activeliveliness.android.api.model.checkliveness.CheckLivelinessRequest
import evmevel.activeliveliness.android.api.model.checkliveness.SDKCallbackModel
import evmevel.activeliveliness.android.databinding.LivelinessFragmentVerificationSuccessBinding
import evmevel.activeliveliness.android.extensions.hide
import evmevel.activeliveliness.android.extensions.inVisible
import evmevel.activeliveliness.android.extensions.show
import evmevel.activeliveliness.android.ui.model.MasterConfig
import evmevel.activeliveliness.android.ui.model.PassiveFailureScreen
import evmevel.activeliveliness.android.ui.model.SuccessScreen
import evmevel.activeliveliness.android.utils.formatThemeColor

class FragmentVerificationSuccess : Fragment() {

    private var isPassiveNeeded = false
    /**
     * Stays false until a score above the threshold arrives, so tapping the button before any
     * result reports failure.
     */
    private var isPassiveSuccess = false
    private lateinit var vb: LivelinessFragmentVerificationSuccessBinding
    private lateinit var viewModel: VerificationSuccessViewModel
    private var bundleItem: SuccessScreen? = null
    private var errorBundleItem: PassiveFailureScreen? = null
    /**
     * Set only for a SUCCESS status, so it stays null when the passive check is skipped or ends in
     * ERROR.
     */
    private var responsePayload: SDKCallbackModel? = null
    private var masterConfig: MasterConfig? = null

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        vb = LivelinessFragmentVerificationSuccessBinding.inflate(inflater)
        context.formatThemeColor(vb.btnBackToHome, "buttonSelector")


        // The attributes object is edited and then assigned back, because changing the returned
        // copy alone does not apply it to the window.
        val layout = requireActivity().window.attributes
        layout.screenBrightness =
            Settings.System.getInt(requireActivity().contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                .toFloat()
        requireActivity().window.attributes = layout

        val masterConfig =
            requireActivity().intent.extras?.let {
                // API 33 and later use the typed lookup; older versions use the deprecated one
                // with a safe cast, so a value of another type becomes null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelable(
                        "masterConfigBundle",
                        MasterConfig::class.java
                    )
                } else {
                    @Suppress("DEPRECATION") it.getParcelable<Parcelable>(
                        "masterConfigBundle"
                    ) as? MasterConfig
                }
            }
        this.masterConfig = masterConfig

        // May be null; it is passed unchanged both to the liveness request and to onSDKClose.
        val imageBase64 = arguments?.getString("image")

        // Scoped to the activity, so this instance is shared with anything else in the same
        // activity that asks for it.
        viewModel = ViewModelProvider(requireActivity())[VerificationSuccessViewModel::class.java]
        vb.vm = viewModel

        bundleItem = masterConfig?.successScreen
        errorBundleItem = masterConfig?.passiveFailureScreen

        if (masterConfig?.checkPassiveLiveliness == true) {
            isPassiveNeeded = true
            // The current time in milliseconds, turned into a string, serves as the request
            // reference.
            val reference = System.currentTimeMillis()
            viewModel.makeCheckLivelinessCall(
                CheckLivelinessRequest(
                    imageBase64,
                    reference.toString()
                )
            )
        } else {
            // Without a passive check the spinner is hidden and success shown immediately; the
            // error code view is made invisible rather than hidden.
            isPassiveNeeded = false
            hide(vb.prLoading)
            show(vb.clSuccessMain)
            inVisible(vb.tvErrorCode)
            setData()
        }

        // Reports isPassiveSuccess when a passive check ran, otherwise always true, then finishes
        // the activity.
        vb.btnBackToHome.setOnClickListener {
            if (isPassiveNeeded) {
                ActiveLiveliness.onSDKClose(isPassiveSuccess, responsePayload, imageBase64)
            } else {
                ActiveLiveliness.onSDKClose(true, responsePayload, imageBase64)
            }
            requireActivity().finish()
        }

        observeStatus()

        return vb.root
    }

    private fun observeStatus() {
        viewModel.livelinessCheck.observe(viewLifecycleOwner) { resource ->
            val response = resource.data
            hide(vb.prLoading)
            // The spinner is hidden for every status; statuses other than SUCCESS and ERROR change
            // nothing else.
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    responsePayload = response
                    val scoreStr = response?.liveness
                    // A missing or blank score counts as failure; non-numeric text would make
                    // toFloat throw NumberFormatException.
                    if (!scoreStr.isNullOrBlank()) {
                        visibilityLogic(scoreStr.toFloat(), response?.respcode ?: "")
                    } else {
                        isPassiveSuccess = false
                        viewFailureScreen(response?.respcode ?: "")
                    }
                }

                Resource.Status.ERROR -> {
                    isPassiveSuccess = false
                    viewFailureScreen(resource.mainException?.errorCode ?: "")
                }

                else -> {

                }
            }
        }
    }

    private fun visibilityLogic(score: Float, respcode: String) {
        // ActiveLiveliness.livelinessPercentage wins when it is not null, then the config minimum,
        // then 0.
        val minScore =
            if (ActiveLiveliness.livelinessPercentage != null) ActiveLiveliness.livelinessPercentage
            else masterConfig?.livelinessScore_Min?.toFloat() ?: 0.0F

        // The comparison is strict: a score of 0.8 against a minimum of 0.8 goes to the failure
        // screen.
        if (score > (minScore ?: 0.0F)) {
            isPassiveSuccess = true
            show(vb.clSuccessMain)
            inVisible(vb.tvErrorCode);
            setData()
        } else {
            isPassiveSuccess = false
            viewFailureScreen(respcode)
        }
    }

    /**
     * Each text falls back to its string resource on its own when the config field is null.
     */
    private fun setData() {
        vb.btnBackToHome.text =
            bundleItem?.buttonName ?: getString(R.string.liveliness_back_to_home)

        vb.tvSuccessDesc.text =
            bundleItem?.description ?: requireContext().getString(R.string.liveliness_success_desc)

        vb.tvSuccessTitle.text =
            bundleItem?.title ?: requireContext().getString(
                R.string.liveliness_verification_successful
            )
    }

    /**
     * Failure reuses the success container: its bottom is constrained to the button and the
     * animation is hidden. Unlike setData, null config fields leave the texts empty.
     */
    private fun viewFailureScreen(errorCode: String) {

        val layoutParams =
            vb.clVerificationMain.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomToTop = vb.btnBackToHome.id
        vb.clVerificationMain.layoutParams = layoutParams

        show(vb.clSuccessMain)
        hide(vb.lottieSuccessAnimation)
        vb.tvSuccessDesc.text = errorBundleItem?.description
        vb.tvSuccessTitle.text = errorBundleItem?.title
        vb.btnBackToHome.text = errorBundleItem?.buttonName
        show(vb.tvErrorCode)
        // The error code view is shown regardless, but its text is set only when this flag is
        // true; an empty code yields the label followed by a space.
        if (errorBundleItem?.errorCodeDisplay == true) {
            vb.tvErrorCode.text = "${getString(R.string.error_code)} $errorCode"
        }
    }

}
