/*
 * Sign-up form step that collects a nickname and, when the cached profile has no primary email, an
 * optional secondary email, then sends the profile to the backend and moves on to a baby-setup
 * screen. initData loads the cached UserProfile and the stored login method into fields that
 * setDataFromExistUser and the Next handler share. The Next handler writes the edits into that
 * same profile object before handing it to UpdateUserProfileTask, which updates the backend off
 * the UI thread. On success, goNextAction tags Crashlytics with the user and picks the next
 * fragment from the temporary baby profile. The cancel link instead runs an unregister flow,
 * guarded by a typed keyword, that ends in a full task restart.
 */
package obvetra.application.evvolin.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import obvetra.application.evvolin.EvvoLin;
import obvetra.application.evvolin.EvvoLinUtils;
import obvetra.application.evvolin.ProfileActivity;
import obvetra.application.evvolin.R;
import obvetra.application.evvolin.Util;
import obvetra.application.evvolin.backend.api.Auth;
import obvetra.application.evvolin.backend.api.BackendApi;
import obvetra.application.evvolin.backend.api.BackendResult;
import obvetra.application.evvolin.backend.api.User;
import obvetra.application.evvolin.backend.api.UserSyncManager;
import obvetra.application.evvolin.backend.model.BabyProfile;
import obvetra.application.evvolin.backend.model.UserProfile;
import obvetra.application.evvolin.ui.StepView;

public class UserProfileFragment extends ProfileFragment {

	private final static String TAG = "UserProfileFragment";
	private TextView tvEmail;

	private View mainContent;
	private StepView stepView;
	private EditText etName, etEmail;
	private ViewGroup lyEmail;
	private TextView tvEmailInfo;
	
	/**
	 * Shared profile object: filled from the cache in initData, replaced by an empty UserProfile
	 * in setDataFromExistUser when the cache had none, and edited in place by the Next handler
	 * before it is sent.
	 */
	private UserProfile mUserProfile;

	// 여기서는 secondEmail 을 받기 위한
	private boolean mNeedSecondaryEmail;

	private InputMethodManager mImManager;
	private int BASE_YEAR;

	// 로그인 방식 - facebook, naver, google, apple
	private String mLoginMethod;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View mainView = inflater.inflate(R.layout.fragment_userprofile, container, false);

		setupToolbar(mainView);
		setToolbarSetting();
		setHasOptionsMenu(false);

		BASE_YEAR = getResources().getInteger(R.integer.base_parent_year_before);

		mImManager = (InputMethodManager) mCallerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		mainContent = mainView.findViewById(R.id.main_contents);
		// Tapping the background moves focus to the container, so etName loses focus and its focus
		// listener below hides the keyboard.
		mainContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainContent.requestFocus();
			}
		});

		etName = mainView.findViewById(R.id.etName);
		etName.setOnFocusChangeListener(new  OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mImManager.hideSoftInputFromWindow(etName.getWindowToken(), 0);	
				}
			}
		});

		etName.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;

				// Only IME_ACTION_DONE is consumed; any other action returns false so the default
				// editor handling still runs.
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					// Hide soft keyboard when click done button
					mainContent.requestFocus();
					ret = true;
					break;
				}

				return ret;
			}
		});

		// 버튼
		Button btNext = mainView.findViewById(R.id.btNext);
		btNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed before the emptiness check, so a nickname of only spaces becomes "" and
				// stops here with a toast.
				String nickName = etName.getText().toString();
				if (nickName != null) {
					nickName = nickName.trim();
				}

				if (TextUtils.isEmpty(nickName)) {
					// 유저 닉네임 정보 없음.
					Util.showToastDefaultMessage(mCallerActivity, getString(R.string.tr_generic_userName));
					return;
				}

				// 현재상태로 UserProfile 을 완성시켜야 한다 - 이 정보에 기반 하여 서버 업데이트를 진행한다.
				mUserProfile.setNickname(nickName);

				if (mNeedSecondaryEmail) {
					String email = etEmail.getText().toString();
					if (!TextUtils.isEmpty(email)) {
						// 2차 이메일은 선택사항.
						if (!Util.isStrictlyValidEmail(email.toLowerCase())) {
							Util.showToastDefaultMessage(mCallerActivity, getString(R.string.tr_settings_accountSettings_itemTitleSecondEmail));
							return;
						}
					}

					mUserProfile.setEmail_second(email.toLowerCase());
				}

				// The task shows its progress spinner in its constructor, so the spinner appears
				// here, before execute starts the background work.
				new UpdateUserProfileTask().execute(mUserProfile);
			}
		});

		TextView tvCancelSignUp = mainView.findViewById(R.id.tvCancelSignUp);
		tvCancelSignUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showUnregisterDialog();
			}
		});

		lyEmail = mainView.findViewById(R.id.ly_email);
		// The email title, field and info views are looked up before setDataFromExistUser, which
		// writes to all of them.
		tvEmail = lyEmail.findViewById(R.id.tvEmailTitle);
		etEmail = lyEmail.findViewById(R.id.etEmail);
		tvEmailInfo = mainView.findViewById(R.id.tvEmailInfo);

		setDataFromExistUser(mainView);
		return mainView;
	}

	@Override
	protected void setToolbarSetting() {
		mCallerActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		setToolbarTitle(getString(R.string.tr_signUp_Form_title));
	}

	@Override
	public boolean onBack() {
		// 여기서는 BACK 을 막아서 가입 절차를 무조건 완성시켜야 한다.
		return true;
	}

	@Override
	protected void initData() {
		super.initData();
		// Both values come from local storage and either may be null; setDataFromExistUser handles
		// a null profile and an unknown or null login method.
		mUserProfile = User.getCurrentUserFromCache();
		
		// 로그인 방식 체크를 위해.
		mLoginMethod = Auth.getLoginMethodFromStore();
	}

	/**
	 * Fills the form from mUserProfile and decides mNeedSecondaryEmail. With a primary email the
	 * field shows it read-only and the info text is hidden; otherwise the field is emptied for a
	 * secondary address and the info text names the login service.
	 */
	private void setDataFromExistUser(View view) {
		if (mUserProfile != null) {
			etName.setText(mUserProfile.getNickname());
		} else {
			// 이 경우 callerActivity 에서 보장해야 하지만, 최소한 오류를 일으키지 않도록 한다.
			mUserProfile = new UserProfile();
		}

		if (!TextUtils.isEmpty(mUserProfile.getEmail())) {
			// 1차 이메일에 커버 - 필요 없다.
			mNeedSecondaryEmail = false;

			tvEmail.setText(getString(R.string.tr_signIn_findAccountResult_accountEmail));
			etEmail.setText(mUserProfile.getEmail());
			
			// edittext 제어
			etEmail.setFocusable(false);
			etEmail.setClickable(false);
			
			// emailInfo 숨김
			tvEmailInfo.setVisibility(View.GONE);
		} else {
			// 1차 이메일에 커버되지 않는 서비스 - 이메일 차후 확인 필요하다.
			// 보조 이메일 사용
			// 이메일 입력가능하게 변경
			mNeedSecondaryEmail = true;

			tvEmail.setText(getString(R.string.tr_settings_accountSettings_itemTitleSecondEmail));
			etEmail.setText("");
			
			// edittext 제어
			etEmail.setFocusable(true);
			etEmail.setClickable(true);
			
			// EmailInfo 셋업
			// 보조 이메일 설명 문구 나타냄
			tvEmailInfo.setVisibility(View.VISIBLE);
			String serviceNameStr = "";
			// Maps the stored login method to a display name; any other value, including null,
			// leaves an empty service name in the info text.
			if ("facebook".equals(mLoginMethod)) {
				serviceNameStr = getString(R.string.facebook);
			} else if ("naver".equals(mLoginMethod)) {
				serviceNameStr = getString(R.string.naver);
			} else if ("apple".equals(mLoginMethod)) {
				serviceNameStr = getString(R.string.apple);
			} else if ("google".equals(mLoginMethod)) {
				serviceNameStr = getString(R.string.google);
			}

			tvEmailInfo.setText(getString(R.string.tr_signUp_form_reasonOfCollecting2ndEmail, serviceNameStr));
		}
	}

	/**
	 * Sends the edited profile to the backend on a background thread. The spinner is created when
	 * the task is constructed, not in onPreExecute.
	 */
	public class UpdateUserProfileTask extends AsyncTask<UserProfile, Void, BackendResult<Void>> {
		private Activity activity;
		private ProgressDialog dialog;
		String err = "";

		public UpdateUserProfileTask() {
			activity = mCallerActivity;
			dialog = EvvoLinUtils.showCircleProgressDialog(activity);
		}

		protected void onPreExecute() {
		}

		@Override
		protected BackendResult<Void> doInBackground(UserProfile... params) {
			// params[0] is the profile passed by the Next handler. On success the profile is
			// fetched again with User.getUserProfile(), whose return value is not used here; a
			// failure is only logged and then returned so onPostExecute can show the error.
			BackendResult<Void> result = User.updateUserProfile(params[0]);
			if (result.isOk()) {
				User.getUserProfile();
			} else {
				// update 실패. 현재는 에러 로그로 처리.
				Log.e(TAG, "Error: updateUserProfile");
			}

			return result;
		}

		protected void onPostExecute(BackendResult<Void> result) {
			// The spinner closes first, so it goes away even when the rest is skipped; a destroyed
			// activity has already removed its window.
			if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
				dialog.dismiss();
			}

			// Skip all other UI work once the activity or fragment is gone, because the next step
			// replaces fragments through the caller activity.
			if (!Util.isActivityAlive(activity) || !UserProfileFragment.this.isAdded()) {
				return;
			}

			// Only a successful update advances the sign-up; on failure the user stays on the form
			// and can press Next again.
			if (result.isOk()) {
				goNextAction();
			} else {
				BackendApi.defaultCheckErrorAndToast(activity, result.getBackendError());
			}
		}
	}

	/**
	 * Always returns true. The Crashlytics user id is the cached user's short id, with the device
	 * UUID used when no user is cached.
	 */
	public boolean goNextAction() {
		// profile 이 완성된 것 처리
		// Crashlytics 사용자 정보 설정
		UserProfile u = User.getCurrentUserFromCache();
		if (u != null) {
			String shortId = u.getShort_id();
			String email = u.getEmail();
			FirebaseCrashlytics.getInstance().setUserId(shortId);

			if (email != null && email.length() > 6) {
				// do not collect the whole email address.
				FirebaseCrashlytics.getInstance().setCustomKey("email", email.substring(6));
			}
		} else {
			// 웬만하면 없을 수 없는 케이스. (assume success)
			String uuid = Util.getDeviceUUID(getLifecycleActivity().getApplicationContext());
			FirebaseCrashlytics.getInstance().setUserId(uuid);
		}


		// 다음화면으로 진행한다.
		// 아이데이터 체크해서 없으면 babyprofile fragment, 있으면 몇개월 인지 fragment
		BabyProfile baby = ProfileActivity.getBabyProfileTempForCreateBaby();
		boolean needGoSetBabyDateFragment = false;
		boolean wasBorn = false;
		if (baby == null) {
			needGoSetBabyDateFragment = true;

		} else {
			// 아기 날짜 셋업
			String bday = baby.getBirthday();
			String dDay = baby.getDue_date();

			if (bday == null && dDay == null) {
				needGoSetBabyDateFragment = true;
			}

			// 아기 출생 여부 셋업
			wasBorn = baby.isWas_born();
		}

		// The date screen takes priority, so wasBorn is ignored when dates are missing.
		if (needGoSetBabyDateFragment) {
			mCallerActivity.fragmentReplace(1, false);
		} else {
			if (wasBorn) {
				mCallerActivity.fragmentReplace(5, false);
			} else {
				mCallerActivity.fragmentReplace(4, false);
			}
		}

		return true;
	}

	// 회원정보 Unregister 완료 후 호출됨.
	// Activity 를 재기동하여 login 부터 다시 타게 함.
	private void goNextAction_unRegister() {
		Intent i = new Intent(mCallerActivity.getApplicationContext(), EvvoLin.class);
		// Restarts the app task from EvvoLin so the deleted account's screens are cleared and
		// login starts over.
		Intent mainIntent = Intent.makeRestartActivityTask(i.getComponent());
		startActivity(mainIntent);
	}

	/**
	 * Typed-keyword confirmation for deleting the account: OK starts disabled and is enabled only
	 * while the text equals the keyword exactly, case and spaces included.
	 */
	private void showUnregisterDialog() {
		final String deleteCondition = getString(R.string.delete_account_check_keyword);
		final Dialog dialog = new Dialog(mCallerActivity, R.style.customDialogTheme);
		dialog.setContentView(R.layout.dialog_twobutton_unregister);

		TextView tvDialogInfo = dialog.findViewById(R.id.dialog_info);
		tvDialogInfo.setText(getString(R.string.unregister_dialog_input_delete, getString(R.string.delete_account_check_keyword)));

		Button btCancel = dialog.findViewById(R.id.btCancel);
		final Button dialogButtonOk = dialog.findViewById(R.id.btOk);
		dialogButtonOk.setEnabled(false);
		final EditText etDelete = dialog.findViewById(R.id.etDelete);
		etDelete.setHint(deleteCondition);
		etDelete.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputDelete = etDelete.getText().toString();
				if (!deleteCondition.equals(inputDelete)) {
					dialogButtonOk.setEnabled(false);
				} else {
					dialogButtonOk.setEnabled(true);
				}
			}
		});

		btCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialogButtonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputDelete = etDelete.getText().toString();

				// The text is checked again on click. Only a successful unregister closes this
				// dialog and shows the notice; on failure the dialog stays open with the typed
				// keyword.
				if (inputDelete.length() > 0 && deleteCondition.equals(inputDelete)) {
					UserSyncManager.getInstance().runUnregisterTask(mCallerActivity, mUserProfile, new UserSyncManager.OnResultListener() {
						@Override
						public void done(boolean success) {
							if (success) {
								dialog.dismiss();
								showDialogSuccessUnregister();
							}
						}
					});
				}
			}
		});

		dialog.show();
	}

	private void showDialogSuccessUnregister() {
		final Dialog dialog = new Dialog(mCallerActivity, R.style.customDialogTheme);
		dialog.setContentView(R.layout.dialog_onebutton_notice);
		// Not cancelable, so the only way out is OK, which restarts the app at login through
		// goNextAction_unRegister.
		dialog.setCancelable(false);

		TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
		TextView dialogMsg = dialog.findViewById(R.id.dialog_msg);

		dialogTitle.setText(R.string.unregister_done);
		dialogMsg.setText("");

		ImageButton btOk = dialog.findViewById(R.id.btOk);
		btOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goNextAction_unRegister();
			}
		});

		dialog.show();
	}

}
