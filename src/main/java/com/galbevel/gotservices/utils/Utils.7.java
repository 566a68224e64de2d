package com.galbevel.gotservices.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.service.FileTransferService;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

public class Utils {

    public static void setCountToText(Context context, JSONObject jo, String defaultTotalValue, TextView textView) {
        if (jo != null && textView != null) {
            String totalRecordsFound = getString(jo, "recordCount");
            // A blank recordCount falls back to defaultTotalValue. Nothing is set when jo or
            // textView is null.
            if (TextUtils.isEmpty(totalRecordsFound)) {
                totalRecordsFound = defaultTotalValue;
            }
            textView.setText(context.getString(R.string.records_found_count, totalRecordsFound));
        }
    }

    public static void setEditTextMaxLength(EditText editText, int length) {
        // This replaces any filters already on the field.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        editText.setFilters(FilterArray);

    }

    public static void setEditTextMaxLengthText(EditText editText, int length) {
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new InputFilter.LengthFilter(length);
        // Filters run in order, so the length limit applies before the character filter.
        filterArray[1] = (source, start, end, dest, dstart, dend) -> filterInvalidCharacters(source, start, end, dest, dstart, dend);
        editText.setFilters(filterArray);

    }


    public static void setLocale(Context context, String selectedLanguage) {

        try {
            if (!TextUtils.isEmpty(selectedLanguage)) {
                Locale myLocale = new Locale(selectedLanguage);
                // Changes the default locale for the whole process, not just this context. An
                // empty language leaves everything unchanged.
                Locale.setDefault(myLocale);

                Configuration config = new Configuration();
                config.locale = myLocale;
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    public static void setSpinnerValues(Activity activity, Spinner spinner, List<String> options) {
        try {
            // An existing CustomSpinnerAdapter is reused and refreshed, and a new one is created
            // only otherwise.
            if (spinner.getAdapter() instanceof CustomSpinnerAdapter) {
                ((CustomSpinnerAdapter) spinner.getAdapter()).setItems(options);
                ((CustomSpinnerAdapter) spinner.getAdapter()).notifyDataSetChanged();
                return;
            }

            spinner.setAdapter(new CustomSpinnerAdapter(activity, options));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    public static void setSpinnerValues(Activity activity, Spinner spinner, List<String> options, List<String> icons) {
        try {
            if (spinner.getAdapter() instanceof CustomSpinnerAdapter) {
                ((CustomSpinnerAdapter) spinner.getAdapter()).setItems(options, icons);
                ((CustomSpinnerAdapter) spinner.getAdapter()).notifyDataSetChanged();
                return;
            }

            spinner.setAdapter(new CustomSpinnerAdapter(activity, options, icons));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    public static void setSpinnerValues(Activity activity, Spinner spinner, String[] options) {
        try {
            // Arrays.asList is fixed size, so the options are copied into an ArrayList the adapter
            // can modify.
            if (spinner.getAdapter() instanceof CustomSpinnerAdapter) {
                ((CustomSpinnerAdapter) spinner.getAdapter()).setItems(new ArrayList<>(Arrays.asList(options)));
                ((CustomSpinnerAdapter) spinner.getAdapter()).notifyDataSetChanged();
                return;
            }

            spinner.setAdapter(new CustomSpinnerAdapter(activity, new ArrayList<>(Arrays.asList(options))));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    public static void setTextAndHandleVisibility(View view, TextView tv, String
            txt) {
        try {
            if (!TextUtils.isEmpty(txt)) {
                tv.setText(txt);
                view.setVisibility(View.VISIBLE);
            } else {
                // The text is cleared as well as hidden, so stale text does not reappear when the
                // view is shown again.
                tv.setText("");
                view.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
            TraceUtils.logException(ignored);
        }
    }

    /**
     * Returns the maximum length applied to the field. Ids 1 and 3 give 10, 2 gives 8, 4 gives 12
     * digits only, 5 gives 16, and 6 and 7 give 30. Unknown ids, and any exception, fall through
     * to 30 without changing the field.
     */
    public static int setTypeToEdtText(EditText edtText, int listTypeId) {
        try {
            if (listTypeId == 1 || listTypeId == 3) {
                edtText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                setEditTextMaxLengthText(edtText, 10);
                return 10;
            } else if (listTypeId == 2) {
                edtText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                setEditTextMaxLengthText(edtText, 8);
                return 8;
            } else if (listTypeId == 4) {
                setEditTextMaxLength(edtText, 12);
                // setInputType is called before setKeyListener because setting the input type
                // replaces the key listener; the other order would drop the digits-only listener.
                edtText.setInputType(InputType.TYPE_CLASS_NUMBER);
                edtText.setKeyListener(DigitsKeyListener.getInstance(
                        "1234567890"));
                return 12;
            } else if (listTypeId == 5) {
                edtText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                setEditTextMaxLengthText(edtText, 16);
                return 16;
            } else if (listTypeId == 6 || listTypeId == 7) {
                edtText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                setEditTextMaxLengthText(edtText, 30);
                return 30;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return 30;
    }


    public static boolean showGrantPermissionsMessage(int[] grantResults) {
        // Only the first result is checked. An empty array throws ArrayIndexOutOfBoundsException.
        return grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static void showToastWithFilePath(Context context, Uri uri) {
        File file = createFileFromUri(context, uri);

        // A null file from the URI leads to the failure toast instead.
        String filePath = (file != null) ? file.getAbsolutePath() : null;

        Toast toast = (filePath != null) ? Toast.makeText(context, "Selected PDF Path: " + filePath, Toast.LENGTH_LONG) : Toast.makeText(context, "Failed to retrieve PDF path", Toast.LENGTH_SHORT);

        toast.show();
    }

    /**
     * Splits on "/" first and then "-", e.g. "12/05/2020" gives three parts. Input with neither
     * delimiter returns a single empty string, not the input.
     */
    public static String[] spitDate(String date) {
        final String[] delimiterForward = date.split("/");
        if (delimiterForward.length > 1) {
            return delimiterForward;
        } else {
            final String[] delimiterBackword = date.split("-");
            if (delimiterBackword.length > 1) {
                return delimiterBackword;
            } else {
                return new String[]{""};
            }
        }
    }

    public static void startBFTSIfRequired(Context context) {
        TraceUtils.logE("Utils", "SERVICE NAME: " + FileTransferService.class.getSimpleName());
        // Starts the service only when online and at least one upload is pending.
        if (isOnline(context) && GOTServicesApplication.uploadKeyLabels.size() > 0) {
            // Start the file transfer service if not already running
            if (!isServiceRunning(context, FileTransferService.class.getSimpleName()))
                context.startService(new Intent(context, FileTransferService.class));
        }
    }

    public static void stopBackgroundFileServiceIfRequired(Context context) {
        try {
            // Check if the upload list is not empty
            if (GOTServicesApplication.uploadKeyLabels.size() > 0) {
                GOTServicesApplication.uploadKeyLabels.clear();

                // Check if the file transfer service is running
                if (isServiceRunning(context, FileTransferService.class.getName())) {
                    context.stopService(new Intent(context, FileTransferService.class));
                    TraceUtils.logE("Stop service", "Stop FileTransferService ");
                }
            }
        } catch (Exception e) {
            // Log any exceptions that occur
            TraceUtils.logException(e);
        }
    }

    /**
     * joProfileRespnse must not be null because has() is called on it. The mobile number comes
     * from the stored "userMobileNumber", not from the response. Note the stored key "Gender" is
     * capitalized while the JSON key is not.
     */
    public static void storeUserinfo(Context context, JSONObject joProfileRespnse) {
        APIDao apiDao = APIDao.getInstance(context);
        String mobileNo = apiDao.getString("userMobileNumber", "");
        apiDao.storeString("mobileNo", mobileNo);
        apiDao.storeString("language", getString(joProfileRespnse, "language"));
        apiDao.storeString("firstname", getString(joProfileRespnse, "firstname"));
        apiDao.storeString("surname", getString(joProfileRespnse, "surname"));
        apiDao.storeString("email", getString(joProfileRespnse, "email"));
        apiDao.storeString("dob", getString(joProfileRespnse, "dob"));
        apiDao.storeString("occupation", getString(joProfileRespnse, "occupation"));
        apiDao.storeString("Gender", getString(joProfileRespnse, "gender"));
        apiDao.storeString("aadhar", getString(joProfileRespnse, "aadhar"));
        apiDao.storeString("address1", getString(joProfileRespnse, "address1"));
        apiDao.storeString("address2", getString(joProfileRespnse, "address2"));
        apiDao.storeString("area", getString(joProfileRespnse, "area"));
        apiDao.storeString("city", getString(joProfileRespnse, "city"));
        apiDao.storeString("pincode", getString(joProfileRespnse, "pincode"));
        apiDao.storeString("isNriUser", getString(joProfileRespnse, "isNriUser"));
        // These two keys are written only when present, so earlier stored values survive a
        // response that omits them.
        if (joProfileRespnse.has("temple_type")) {
            apiDao.storeString("temple_type", getString(joProfileRespnse, "temple_type"));
        }
        if (joProfileRespnse.has("fline_dashboard")) {
            apiDao.storeString("fline_dashboard", getString(joProfileRespnse, "fline_dashboard"));
        }

        // Runs after every field is stored so the reset reads the new values.
        ServicesDao.getInstance(context).resetAndSaveFromSharedPreferences();

    }

    public static void triggerDownloadFile(Context context, String url, String transactionID) {
        try {
            TraceUtils.logE("Download Manager", "Download Manager: " + url + "|| Transaction ID:" + transactionID);
            if (getPropertyValue(context, "domain").contains("https://")) {
                url = url.replace("http://", "https://");
            }
            // context must be a TAppFolio. Any other type throws ClassCastException, which is
            // caught and only logged.
            PDFTools pdfTools = new PDFTools((TAppFolio) context);
            pdfTools.downloadAndOpenPDF(context, url);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    public static void updateUploadDocViews(View view, UploadFile uf, Parent parent, Context context) {
        if (view != null && uf != null) {
            try {
                TextView tvFileName = view.findViewById(R.id.fileNameTV);
                ImageView ivPrev = view.findViewById(R.id.prevImg);
                ImageView ivUpload = view.findViewById(R.id.uploadProofIV);
                ImageView ivViewProof = view.findViewById(R.id.viewProofIV);

                ImageView ivCancelProof = view.findViewById(R.id.cancelProofIV);
                ImageView ivDeleteProof = view.findViewById(R.id.deleteProofIV);

                // The UploadFile is kept as a tag so each click listener reads it back from the
                // clicked view.
                ivViewProof.setTag(uf);
                ivCancelProof.setTag(uf);
                ivDeleteProof.setTag(uf);

                uf.setCallback(parent);
                if (uf.isImage() && !TextUtils.isEmpty(uf.getLocalMediaPath())) {
                    TraceUtils.logE("Upload File Path", "Path:" + uf.getLocalMediaPath());
                } else {
                    // This only hides the preview; nothing here makes it visible again.
                    ivPrev.setVisibility(View.GONE);
                }

                LinearLayout uploadViewLayout = view.findViewById(R.id.uploadViewLayout);
                RelativeLayout progressLayout = view.findViewById(R.id.progressLayout);
                ProgressBar progressBar = view.findViewById(R.id.progressBar);

                ivViewProof.setOnClickListener(v -> {
                    viewTaggedUploadFile(context, v);
                });

                ivCancelProof.setOnClickListener(v -> {
                    clearTaggedUploadFile(parent, context, v);
                });
                ivDeleteProof.setOnClickListener(v -> {
                    clearTaggedUploadFileOnView(parent, context, v);
                });

                if (!TextUtils.isEmpty(uf.getLocalMediaPath())) {
                    tvFileName.setText(uf.getFileName());
                    tvFileName.setVisibility(View.VISIBLE);
                    uploadViewLayout.setVisibility(View.VISIBLE);
                    ivUpload.setVisibility(View.GONE);

                    // Progress is hidden only when the transfer is at 100 and a file id has been
                    // assigned. A file at 100 without an id still shows progress.
                    if (uf.getTransferPercentage() == 100 && !TextUtils.isEmpty(uf.getFileId())) {
                        progressLayout.setVisibility(View.GONE);
                        progressBar.setProgress(100);
                    } else {
                        progressLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgress((int) uf.getTransferPercentage());
                    }
                } else {
                    tvFileName.setVisibility(View.GONE);
                    uploadViewLayout.setVisibility(View.GONE);
                    ivUpload.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }

            } catch (Exception ignored) {
                TraceUtils.logException(ignored);
            }
        }
    }

    public static void viewFile(String path, String extension, Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            File file = new File(path);

            // The extension argument is passed as the MIME type. The authority must match the
            // FileProvider declared as "<package>.fileprovider".
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), extension);
            // Without this flag the viewing app cannot read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Checking for a handler first avoids ActivityNotFoundException when no viewer is
            // installed.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                String message = "No viewer found for " + extension;
                ((TAppFolio) context).showToast(context, message);
            }

        } catch (Exception ignored) {
            TraceUtils.logException(ignored);
        }
    }

    public void collapses(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // Shrinks linearly, e.g. initialHeight 300 at interpolatedTime 0.25 gives 300
                    // - 75 = 225. The last partial height is left in the layout params; the view
                    // is hidden with GONE instead.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(750);
        view.startAnimation(animation);
    }

    public void expands(final View view) {
        // Measured before the height is forced to 1, so targetHeight is the full content height.
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height switches to WRAP_CONTENT, so later content changes
                // still resize the view. Before that it grows linearly, e.g. targetHeight 200 at
                // interpolatedTime 0.5 gives 100.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };


        animation.setDuration(750);
        view.startAnimation(animation);
    }


}
