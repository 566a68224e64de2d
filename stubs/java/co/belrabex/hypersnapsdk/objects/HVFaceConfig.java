package co.belrabex.hypersnapsdk.objects;

/**
 * Stand-in for the capture SDK's co.belrabex.hypersnapsdk.objects.HVFaceConfig (not served): how the
 * face capture screen runs. The stand-in has no screen; the liveness mode goes with the check.
 */
public class HVFaceConfig {
    public enum LivenessMode {
        TEXTURELIVENESS
    }

    private LivenessMode livenessMode = LivenessMode.TEXTURELIVENESS;
    private String faceCaptureTitle;
    private boolean shouldEnableDataLogging;
    private boolean shouldShowInstructionPage = true;

    public void setLivenessMode(LivenessMode livenessMode) {
        this.livenessMode = livenessMode;
    }

    public void setFaceCaptureTitle(String faceCaptureTitle) {
        this.faceCaptureTitle = faceCaptureTitle;
    }

    public void setShouldEnableDataLogging(boolean shouldEnableDataLogging) {
        this.shouldEnableDataLogging = shouldEnableDataLogging;
    }

    public void setShouldShowInstructionPage(boolean shouldShowInstructionPage) {
        this.shouldShowInstructionPage = shouldShowInstructionPage;
    }

    /** Stand-in only: the mode that the liveness check is asked for. */
    public LivenessMode livenessMode() {
        return livenessMode;
    }

    /** Stand-in only: whether the service may keep the capture (the SDK's data logging). */
    public boolean dataLogging() {
        return shouldEnableDataLogging;
    }
}
