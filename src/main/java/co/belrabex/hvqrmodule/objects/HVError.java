/*
 * Plain holder for an error code and message that is passed to the scan callback together with the
 * result.
 */
package co.belrabex.hvqrmodule.objects;

public class HVError {
    public static final int INTERNAL_SDK_ERROR = 2;
    public static final int OPERATION_CANCELLED_BY_USER_ERROR = 3;
    public static final int PERMISSIONS_NOT_GRANTED_ERROR = 4;
    public static final int DETECTOR_NOT_AVAILABLE_ERROR = 60;


    private int errorCode;
    private String errorMessage;

    /**
     * Leaves the code at 0 and the message null until the setters are called.
     */
    public HVError()
    {

    }

    public HVError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Replaces the message that getErrorMessage returns.
     */
    public void setErrMsg(String errMsg) {
        this.errorMessage = errMsg;
    }


    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

}
