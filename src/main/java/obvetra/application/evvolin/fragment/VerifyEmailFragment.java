/*
 * Screen that requests a verification email for the address in its single field: the primary email
 * when the stored login method is "email", otherwise the secondary email. onCreateView reads the
 * cached profile and the login method into fields that checkConditionVerify and the task both use,
 * and leaves the screen at once if either is missing. Every text change runs checkConditionVerify,
 * which gates the verify button and picks the info wording. A click disables the button and starts
 * VerifyEmailTask, which calls User.verifyEmail off the UI thread. Success shows a notice whose OK
 * leaves the screen; failure shows a duplicate-account dialog or the default error toast and
 * re-enables the button.
 */
package obvetra.application.evvolin.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import obvetra.application.evvolin.EvvoLinUtils;
import obvetra.application.evvolin.R;
import obvetra.application.evvolin.Util;
import obvetra.application.evvolin.backend.api.Auth;
import obvetra.application.evvolin.backend.api.BackendApi;
import obvetra.application.evvolin.backend.api.BackendResult;
import obvetra.application.evvolin.backend.api.User;
import obvetra.application.evvolin.backend.model.UserProfile;

public class VerifyEmailFragment extends ProfileFragment {

    private static final String TAG = "VerifyEmailFrag";

    private TextView mtvEmailTitle;
    private View mMainContent;
    private EditText metEmail;
    private TextView mtvInfoVerfyEmail;
    private Button mbtVerify;

    private InputMethodManager mImManager;
    private UserProfile mUserProfile;

    // 로그인 방식 - facebook, naver
    private String mLoginMethod;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mUserProfile = User.getCurrentUserFromCache();
        mLoginMethod = Auth.getLoginMethodFromStore();
        // Without a cached profile or a login method the screen cannot be filled, so it shows a
        // toast, goes back and returns null instead of inflating a view.
        if (mUserProfile == null || TextUtils.isEmpty(mLoginMethod)) {
            Util.showToast(getLifecycleActivity(), getString(R.string.cannot_refresh_user_profile));
            mCallerActivity.doOnBackPressed();
            return null;
        }

        View mainView = inflater.inflate(R.layout.fragment_verify_email, container, false);

        setupToolbar(mainView);
        setToolbarSetting();
        setHasOptionsMenu(false);

        mImManager = (InputMethodManager) mCallerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mMainContent = mainView.findViewById(R.id.main_contents);
        // Tapping the background moves focus off the email field, and that field's focus listener
        // then hides the keyboard.
        mMainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainContent.requestFocus();
            }
        });

        mtvEmailTitle = mainView.findViewById(R.id.tvEmailTitle);
        metEmail = mainView.findViewById(R.id.etEmail);
        metEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mImManager.hideSoftInputFromWindow(metEmail.getWindowToken(), 0);
                }
            }
        });

        metEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkConditionVerify();
            }
        });

        mtvInfoVerfyEmail = mainView.findViewById(R.id.tvVerifyInfo);

        mbtVerify = mainView.findViewById(R.id.btVerify);
        mbtVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestVerify logEvent
                // The event carries no address: what the user types stays out of analytics.
                Bundle b = new Bundle();
                FirebaseAnalytics.getInstance(mCallerActivity.getApplicationContext()).logEvent("VerifyEmail_click", b);

                mImManager.hideSoftInputFromWindow(metEmail.getWindowToken(), 0);

                // The button stays disabled while the request runs, so one click sends one
                // request; only the failure path enables it again.
                new VerifyEmailTask().execute(metEmail.getText().toString());
                mbtVerify.setEnabled(false);
            }
        });

        // Disabled before the field is prefilled, because setText fires the TextWatcher added
        // above: a stored address that passes validation re-enables the button at once, while an
        // empty or invalid one leaves it off.
        mbtVerify.setEnabled(false);
        // Login method "email" edits the primary address; every other method edits the secondary
        // one, matching the comparison in checkConditionVerify.
        if ("email".equals(mLoginMethod)) {
            mtvEmailTitle.setText(getString(R.string.tr_signIn_findAccountResult_accountEmail));
            if (!TextUtils.isEmpty(mUserProfile.getEmail())) {
                metEmail.setText(mUserProfile.getEmail());
            }
        } else {
            mtvEmailTitle.setText(getString(R.string.tr_settings_accountSettings_itemTitleSecondEmail));
            if (!TextUtils.isEmpty(mUserProfile.getEmail_second())) {
                metEmail.setText(mUserProfile.getEmail_second());
            }
        }

        return mainView;
    }

    @Override
    protected void setToolbarSetting() {
        super.setToolbarSetting();

        setToolbarTitle(getString(R.string.tr_settings_accountSettingsVerifyEmail));
    }

    @Override
    public boolean onBack() {
        return false;
    }

    /**
     * Enables verify only for a non-empty, strictly valid address, checked in lowercase. When it
     * differs from the stored address, the info text switches to the change-of-address wording, and
     * back when it matches again.
     */
    private void checkConditionVerify() {
        String text = metEmail.getText().toString();
        if (TextUtils.isEmpty(text)) {
            mbtVerify.setEnabled(false);
            return;
        }

        String email = text.toLowerCase();
        if (Util.isStrictlyValidEmail(email)) {
            // 유효한 email 인 경우
            mbtVerify.setEnabled(true);
            if ("email".equals(mLoginMethod)) {
                if (!email.equals(mUserProfile.getEmail())) {
                    // Verfiy to change
                    mtvInfoVerfyEmail.setText(getString(R.string.tr_settings_accountSettingsVerifyEmailAccountChange));
                } else {
                    mtvInfoVerfyEmail.setText(getString(R.string.tr_settings_accountSettingsVerifyEmailInfo));
                }
            } else {
                if (!email.equals(mUserProfile.getEmail_second())) {
                    // Verfiy to change
                    mtvInfoVerfyEmail.setText(getString(R.string.tr_settings_accountSettingsVerifyEmailSecondaryEmailChange));
                } else {
                    mtvInfoVerfyEmail.setText(getString(R.string.tr_settings_accountSettingsVerifyEmailInfo));
                }
            }
        } else {
            // 이메일이 아닌 경우 bt disable
            mbtVerify.setEnabled(false);
        }
    }

    /**
     * Sends one address to User.verifyEmail. onPreExecute shows the spinner on the UI thread and
     * onPostExecute removes it.
     */
    private class VerifyEmailTask extends AsyncTask<String, Void, BackendResult<Void>> {
        /**
         * The address sent to the backend; the analytics events leave it out.
         */
        private String email = "";
        ProgressDialog mProgressDialog;


        @Override
        protected void onPreExecute() {
            mProgressDialog = EvvoLinUtils.showCircleProgressDialog(mCallerActivity);
        }

        @Override
        protected BackendResult<Void> doInBackground(String... email_to_send) {
            email = email_to_send[0];
            BackendResult<Void> ret = User.verifyEmail(email);

            return ret;
        }

        @Override
        protected void onPostExecute(BackendResult<Void> result) {
            // Dismissed before the activity checks, so the spinner goes away even when the rest is
            // skipped; a destroyed activity has already removed its window.
            if (!mCallerActivity.isDestroyed())
                mProgressDialog.dismiss();
            // The analytics event is logged before the alive check, so it is recorded even when
            // the screen is already gone.
            if (result.isOk()) {
                // requestVerifyOK logEvent
                Bundle b = new Bundle();
                FirebaseAnalytics.getInstance(mCallerActivity.getApplicationContext()).logEvent("VerifyEmail_ok", b);

                // The notice belongs to this screen: none once the user left it.
                if (!Util.isActivityAlive(getLifecycleActivity()))
                    return;

                // 성공처리. 메일 확인하라는 문구 dialog 떠야 한다.
                final Dialog dialog = new Dialog(mCallerActivity, R.style.customDialogTheme);
                dialog.setContentView(R.layout.dialog_onebutton_notice);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                final TextView tvDialogTitle = dialog.findViewById(R.id.dialog_title);
                final TextView tvDialogMsg = dialog.findViewById(R.id.dialog_msg);

                tvDialogTitle.setText(R.string.tr_settings_accountSettingsVerifyEmailGuide);
                tvDialogMsg.setVisibility(View.GONE);

                ImageButton btDialogOk = dialog.findViewById(R.id.btOk);
                btDialogOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        // OK closes the notice and leaves this screen through the caller activity.
                        mCallerActivity.doOnBackPressed();
                    }
                });

                dialog.show();
            } else {
                // FireBase logEvent - Verfiy Failed.
                Bundle b = new Bundle();
                FirebaseAnalytics.getInstance(mCallerActivity.getApplicationContext()).logEvent("VerifyEmail_error", b);

                // fail handling
                if (!Util.isActivityAlive(getLifecycleActivity()))
                    return;

                // Only this backend error code gets its own dialog; any other error goes to the
                // default toast handling.
                if ("ALREADY_EXIST_ACCOUNT_FOR_VERIFICATION".equals(result.getBackendError().getCode())) {
                    // 중복계정이 존재한다.
                    showErrorDialogForAlreadyExistAccount();
                } else {
                    BackendApi.defaultCheckErrorAndToast(mCallerActivity, result.getBackendError());
                }

                // Re-enabled on every failure that reaches this point, so the user can retry,
                // possibly with a corrected address.
                mbtVerify.setEnabled(true);
            }
        }
    }

    /**
     * Non-cancelable notice with only a title; OK just closes it and leaves the user on the form.
     */
    private void showErrorDialogForAlreadyExistAccount() {
        final Dialog dialog = new Dialog(getLifecycleActivity(), R.style.customDialogTheme);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_onebutton_notice);
        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        TextView dialogMsg = dialog.findViewById(R.id.dialog_msg);
        dialogTitle.setText(getString(R.string.tr_settings_accountSettingsVerifyEmail_AlreadyExistAccountForVerification));
        dialogMsg.setVisibility(View.GONE);

        ImageButton btOk = dialog.findViewById(R.id.btOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
