/*
 * Shows the liveness SDK's instruction screen once the SDK has been authenticated with the
 * backend. onCreateView sends the authentication request, and observeStatus handles the reply from
 * the activity-scoped FragmentInstructionsViewModel. On success with a matching package, it stores
 * a MasterConfig in the host activity's intent and calls mapData; otherwise it reports failure
 * through ActiveLiveliness.onSDKClose and finishes the activity. mapData reads that same intent
 * extra to fill in the texts and the retry limit, so it must run only after the extra is written.
 * The proceed button allows navigation to face detection only while the shared
 * FaceSdkConstant.RETRY_COUNT is below that limit.
 */
package evmevel.activeliveliness.android.ui.facedetection

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import evmevel.activeliveliness.android.ActiveLiveliness
import evmevel.activeliveliness.android.R
import evmevel.activeliveliness.android.api.Resource
import evmevel.activeliveliness.android.api.model.checkliveness.SDKCallbackModel
import evmevel.activeliveliness.android.api.model.sdkauthentication.SDKAuthenticationRequest
import evmevel.activeliveliness.android.databinding.LivelinessFragmentDetectionInstructionsBinding
import evmevel.activeliveliness.android.extensions.hide
import evmevel.activeliveliness.android.extensions.show
import evmevel.activeliveliness.android.ui.KycActivity
import evmevel.activeliveliness.android.ui.model.MasterConfig
import evmevel.activeliveliness.android.ui.model.TermsScreen
import evmevel.activeliveliness.android.utils.FaceSdkConstant
import evmevel.activeliveliness.android.utils.formatThemeColor

class FragmentInstructions : Fragment() {
    private lateinit var vb: LivelinessFragmentDetectionInstructionsBinding
    private lateinit var viewModel: FragmentInstructionsViewModel
    /**
     * Retry limit read from the config in mapData; it stays 0 until mapData runs.
     */
    private var maximumCount: Int = 0
    private var instructionItem: TermsScreen? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        vb = LivelinessFragmentDetectionInstructionsBinding.inflate(inflater)
        // Scoped to the activity, so the LiveData keeps its last result across recreations of this
        // fragment's view, and a new observer receives that result again.
        viewModel = ViewModelProvider(requireActivity())[FragmentInstructionsViewModel::class.java]
        vb.vm = viewModel

        // The hosting activity must be a KycActivity; any other host makes this cast throw a
        // ClassCastException.
        val kycActivity = requireActivity() as KycActivity
        val deviceId2 = kycActivity.deviceId
        // The current time in milliseconds is used as the request's rrn, so requests made in
        // different milliseconds carry different values.
        val timestamp = System.currentTimeMillis().toString()
        val request = SDKAuthenticationRequest(
            uniquedevid = deviceId2,
            sdkversion = "0.0.1",
            sdktxnmode = "0",
            sdkstack = "ANDROID",
            sdkname = "v1_ActivelivelinessSDK_Android",
            rrn = timestamp
        )
        // The request goes out before the observer is attached, but LiveData hands its latest
        // value to a new active observer, so a fast reply is not lost.
        viewModel.makeSdkAuthentication(request)
        observeStatus()

        return vb.root
    }

    private fun mapData() {
        vb.btnProceed.setOnClickListener {
            // The counter is global state: with maximumCount 3, counts 0, 1 and 2 navigate, and a
            // count of 3 shows the attempts dialog.
            if (FaceSdkConstant.RETRY_COUNT < maximumCount) {
                findNavController().navigate(R.id.action_fragmentInstructions_to_fragmentFaceDetection)
            } else {
                ErrorDialogFragment("attemptsReached",
                    object : ErrorDialogFragment.ErrorButtonListener {
                        override fun onButtonClick() {
                            // Resets the shared counter before closing, so a later SDK launch
                            // starts counting from zero.
                            FaceSdkConstant.RETRY_COUNT = 0
                            ActiveLiveliness.onSDKClose(false, null, null)
                            requireActivity().finish()
                        }
                    }).show(
                    childFragmentManager, getString(R.string.dialog_type)
                )
            }
        }
        context.formatThemeColor(vb.btnProceed, "buttonSelector", null)

        // Copies the system brightness setting into this window's attributes.
        val systemBrightness = Settings.System.getInt(
            requireActivity().contentResolver,
            Settings.System.SCREEN_BRIGHTNESS
        )
        val layoutParams = requireActivity().window.attributes
        layoutParams.screenBrightness = systemBrightness.toFloat()
        // The attributes object must be assigned back to the window for the change to take effect.
        requireActivity().window.attributes = layoutParams

        // Reads the config that observeStatus put into the intent just before calling this method.
        val json = requireActivity().intent.extras?.run {
            // API 33 and up use the typed getParcelable; older versions use the untyped call with
            // a safe cast, which yields null on a type mismatch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getParcelable<MasterConfig>("masterConfigBundle", MasterConfig::class.java)
            } else {
                @Suppress("DEPRECATION")
                getParcelable<Parcelable>("masterConfigBundle") as? MasterConfig
            }
        }
        // Falls back to 3 attempts when there is no config or it has no count.
        maximumCount = json?.reAttemptCount ?: 3
        instructionItem = json?.termsScreen
        // A missing termsScreen gives null for each of these, leaving the views without text.
        vb.tvInstructionTitle.text = instructionItem?.title
        vb.tvInstructionDesc.text = instructionItem?.description
        vb.tvTermsConditions.text = instructionItem?.checkBoxContent
        vb.btnProceed.text = instructionItem?.buttonName
    }

    private fun observeStatus() {
        viewModel.sdkAuthentication.observe(viewLifecycleOwner) {
            val response = it.data
            // The loader is hidden on every emission, including statuses that fall into the empty
            // branch.
            vb.prLoading.hide()
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    // Only respcode "200" counts as success; any other code is reported as a
                    // failure even when the status is SUCCESS.
                    if (response?.respcode == "200") {
                        // Null data ends the handler here without closing the SDK or finishing the
                        // activity.
                        val list = response?.data ?: return@observe
                        list.run {
                            if (isNotEmpty()) {
                                // The SDK may only run inside the package the backend authorised
                                if ((getOrNull(0)?.packagename ?: "") == context?.packageName) {
                                    vb.clInstructionsMain.show()
                                    // Without a server theme, the bundled asset evmevel.json
                                    // supplies the config and the theme colour.
                                    if (this[0]?.sdktheme == null) {
                                        val data =
                                            resources.assets.open("evmevel.json").bufferedReader()
                                                .use {
                                                    it.readText()
                                                }
                                        val masterConfig = MasterConfig.fromJson(data)
                                        requireActivity().intent.putExtra(
                                            "masterConfigBundle",
                                            masterConfig
                                        )
                                        ActiveLiveliness.themeColor =
                                            masterConfig.themeColor ?: "#D02127"
                                    } else {
                                        requireActivity().intent.putExtra(
                                            "masterConfigBundle",
                                            this[0]?.sdktheme
                                        )
                                        ActiveLiveliness.themeColor =
                                            this[0]?.sdktheme?.themeColor ?: "#D02127"
                                    }
                                    // Must come after putExtra, because mapData reads the config
                                    // back from the intent.
                                    mapData()
                                    // Returning here skips the finish below, which keeps the
                                    // instruction screen open.
                                    return@observe
                                } else {
                                    ActiveLiveliness.onSDKClose(
                                        false,
                                        SDKCallbackModel("Invalid parent package", respcode = ""),
                                        null
                                    )
                                }
                            } else {
                                // An empty list reports the server's own description and code.
                                ActiveLiveliness.onSDKClose(
                                    false,
                                    SDKCallbackModel(response?.respdesc, respcode = response?.respcode),
                                    null
                                )
                            }
                        }
                    } else {
                        ActiveLiveliness.onSDKClose(
                            false,
                            SDKCallbackModel(
                                response?.respdesc ?: "Something went wrong",
                                respcode = response?.respcode ?: ""
                            ),
                            null
                        )
                    }

                    // Reached on every SUCCESS path except the two early returns above.
                    requireActivity().finish()
                }

                Resource.Status.ERROR -> {
                    ActiveLiveliness.onSDKClose(
                        false,
                        SDKCallbackModel(
                            response?.respdesc ?: (it.errorMessage ?: "SDK Invocation Failed"),
                            respcode = response?.respcode ?: ""
                        ),
                        null
                    )
                    requireActivity().finish()
                }

                else -> {}
            }
        }
    }
}
