package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;

    @SuppressWarnings("rawtypes")
    public class RtaFestServicesDetails extends Parent implements SpinnerCallback,
            DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback ,
            IOkCancelCallback , ILocationCallback , IVerifyContinueCallback  {

        private EditText permitValidityToYearEdit;
        private String dateFieldName = "dob";
        private JSONObject detailsJson;
        private JSONArray districtList;

        /*RTA Festival services*/
        private TextInputLayout  dateLayout;
        private EditText  permitFromEdit, permitToEdit, pucFromMonth, pucFromYear , pucToDay , pucToMonth , pucToYear , permitValidityFromMonthEdit , permitValidityFromYearEdit
                , permitValidityToMonthEdit , addressChangeDayEdit , addressChangeMonthEdit , addressChangeYearEdit ;
        private EditText insuranceFromDay , insuranceToDay, insuranceFromMonth, insuranceToMonth, insuranceFromYear, insuranceToYear, extraEdit2 ,
                mobileInput;

        private TAppFolio appFolio;

        @Override
        public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {
            SimpleDateFormat inputSdf = new SimpleDateFormat("dd/MM/yyyy");
            Date currentDate = new Date();
            String currentTime = inputSdf.format(currentDate);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // DatePicker months are zero-based (January = 0), so one is added before formatting;
            // picking 5 March 2024 arrives as monthOfYear 2 and becomes "05/03/2024".
            int month = monthOfYear + 1;
            String month1 = "" + month;
            String day = "" + dayOfMonth;
            // Month and day are zero-padded to two digits so that every filled field holds a fixed
            // width, such as "07" rather than "7".
            if (month < 10) {
                month1 = "0" + month1;
            }
            if (dayOfMonth < 10) {
                day = "0" + day;
            }
            String formattedDate = day + "/" + month1 + "/" + years;

            try {
                // Today's date goes through the same "dd/MM/yyyy" format and back, so its time of
                // day is dropped and it compares with the picked date at day precision.
                Date firstSelectedDate = sdf.parse(currentTime);
                Date scdSelectedDate = sdf.parse(formattedDate);

                // Birth and training dates are checked against today; other fields get day/month/year filled in
                if (firstSelectedDate != null && scdSelectedDate != null && (this.dateFieldName.equalsIgnoreCase("dob")
                        || this.dateFieldName.equalsIgnoreCase("trainingDate") || this.dateFieldName.equalsIgnoreCase("Duplicatedob"))) {
                    // The picked date is passed first and today second; the formatted string goes
                    // along with them for display or storage.
                    printDifference(scdSelectedDate, firstSelectedDate, formattedDate);
                } else {
                    // The address-change fields are filled only when the details JSON has a
                    // non-null "regvalidfrom"; otherwise the pick is ignored. detailsJson must
                    // already be set here.
                    if (this.dateFieldName.equalsIgnoreCase("addressChangedDate")) {
                        if (detailsJson.has("regvalidfrom") && !detailsJson.isNull("regvalidfrom")) {
                            addressChangeDayEdit.setText(formattedDate.split("/")[0]);
                            addressChangeMonthEdit.setText(formattedDate.split("/")[1]);
                            addressChangeYearEdit.setText(formattedDate.split("/")[2]);
                        }
                    } else {
                        // Unlike the checks above, this switch matches case-sensitively, and a
                        // field name that matches no case leaves every field unchanged.
                        switch (this.dateFieldName) {
                            case "pucValidityFrom":
                                // extraEdit2 receives the day part of the PUC "from" date.
                                extraEdit2.setText(formattedDate.split("/")[0]);
                                pucFromMonth.setText(formattedDate.split("/")[1]);
                                pucFromYear.setText(formattedDate.split("/")[2]);
                                break;
                            case "pucValidityTo":
                                pucToDay.setText(formattedDate.split("/")[0]);
                                pucToMonth.setText(formattedDate.split("/")[1]);
                                pucToYear.setText(formattedDate.split("/")[2]);
                                break;
                            case "permitValidityFrom":
                                permitFromEdit.setText(formattedDate.split("/")[0]);
                                permitValidityFromMonthEdit.setText(formattedDate.split("/")[1]);
                                permitValidityFromYearEdit.setText(formattedDate.split("/")[2]);
                                break;
                            case "permitValidityTo":
                                permitToEdit.setText(formattedDate.split("/")[0]);
                                permitValidityToMonthEdit.setText(formattedDate.split("/")[1]);
                                permitValidityToYearEdit.setText(formattedDate.split("/")[2]);
                                break;
                            case "insuranceValidityFrom":
                                insuranceFromDay.setText(formattedDate.split("/")[0]);
                                insuranceFromMonth.setText(formattedDate.split("/")[1]);
                                insuranceFromYear.setText(formattedDate.split("/")[2]);
                                break;
                            case "insuranceValidityTo":
                                insuranceToDay.setText(formattedDate.split("/")[0]);
                                insuranceToMonth.setText(formattedDate.split("/")[1]);
                                insuranceToYear.setText(formattedDate.split("/")[2]);
                                break;
                        }
                    }
                }
            } catch (ParseException e) {
                TraceUtils.logException(e);
            }
        }

        @Override
        public void onError(String error, int requestType) {
            try {
                // Request types 501 and 502 show the error through showResDescMsg; every other
                // type shows it as a toast.
                if (requestType == 501 || requestType == 502) {

                    appFolio.showResDescMsg(error, true);
                } else {
                    appFolio.showToast(appFolio, error);
                }
            }catch (Exception e){
                TraceUtils.logException(e);
            }
        }

    }
