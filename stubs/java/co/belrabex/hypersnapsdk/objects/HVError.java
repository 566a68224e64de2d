package co.belrabex.hypersnapsdk.objects;

/**
 * Stand-in for the capture SDK's co.belrabex.hypersnapsdk.objects.HVError (not served): why a
 * capture or a call failed, a code and a message.
 */
public class HVError {
    private final int errorCode;
    private final String errorMessage;

    public HVError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "HVError{" + errorCode + ", " + errorMessage + "}";
    }
}
