/*
 * Date screen of the baby profile flow. The step argument decides whether the born check box is
 * shown and whether it starts checked. That check state then picks birthday or due date for both
 * the title and the prefilled value. Dates pass between ProfileActivity's shared temp BabyProfile
 * and the DatePicker as "yyyy-MM-dd" strings, with the month shifted between 1-based and the
 * picker's 0-based form. Next writes the flag and the matching date into the temp profile,
 * creating it if absent, then starts EvvoLin and finishes the caller.
 */
package obvetra.application.evvolin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Locale;

import obvetra.application.evvolin.EvvoLin;
import obvetra.application.evvolin.ProfileActivity;
import obvetra.application.evvolin.R;
import obvetra.application.evvolin.backend.model.BabyProfile;

/**
 * The baby steps of sign-up: step 1 asks whether the baby is born and its date, step 4 the due
 * date, step 5 the birthday. Next keeps the date ("yyyy-MM-dd") in the temp baby and opens the
 * main screen.
 */
public class BabyProfileFragment extends ProfileFragment {

    private static final String ARG_STEP = "step";

    private CheckBox mcbBorn;
    private TextView mtvDateTitle;
    private DatePicker mdpDate;

    public static BabyProfileFragment newInstance(int step) {
        BabyProfileFragment fragment = new BabyProfileFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STEP, step);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first: it sets mCallerActivity, which setupToolbar and the Next handler use.
        super.onCreateView(inflater, container, savedInstanceState);

        View mainView = inflater.inflate(R.layout.fragment_baby_profile, container, false);
        setupToolbar(mainView);
        setToolbarSetting();

        int step = getArguments().getInt(ARG_STEP);
        mtvDateTitle = mainView.findViewById(R.id.tvDateTitle);
        mdpDate = mainView.findViewById(R.id.dpDate);
        mcbBorn = mainView.findViewById(R.id.cbBorn);
        mcbBorn.setVisibility(step == ProfileActivity.FRAGMENT_BABY_DATE ? View.VISIBLE : View.GONE);
        mcbBorn.setOnCheckedChangeListener((button, checked) ->
                mtvDateTitle.setText(checked ? R.string.baby_birthday : R.string.baby_due_date));
        // The box starts checked only on the FRAGMENT_BABY_BORN step.
        mcbBorn.setChecked(step == ProfileActivity.FRAGMENT_BABY_BORN);
        // Setting the title here as well is needed when setChecked leaves the state unchanged,
        // because then the listener above does not fire.
        mtvDateTitle.setText(mcbBorn.isChecked() ? R.string.baby_birthday : R.string.baby_due_date);

        BabyProfile baby = ProfileActivity.getBabyProfileTempForCreateBaby();
        // Prefills from whichever date matches the check state; a missing profile or date leaves
        // the picker on its default.
        String date = baby == null ? null : (mcbBorn.isChecked() ? baby.getBirthday() : baby.getDue_date());
        if (date != null) {
            String[] ymd = date.split("-");
            // The stored date must be three dash-separated numbers. The picker counts months from
            // 0, so "03" becomes month index 2.
            mdpDate.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        }

        mainView.findViewById(R.id.btNext).setOnClickListener(v -> saveAndOpenMain());
        return mainView;
    }

    @Override
    protected void setToolbarSetting() {
        super.setToolbarSetting();
        setToolbarTitle(getString(R.string.baby_date_title));
    }

    private void saveAndOpenMain() {
        BabyProfile baby = ProfileActivity.getBabyProfileTempForCreateBaby();
        if (baby == null) {
            baby = new BabyProfile();
        }
        String date = String.format(Locale.US, "%04d-%02d-%02d",
                mdpDate.getYear(), mdpDate.getMonth() + 1, mdpDate.getDayOfMonth());
        boolean born = mcbBorn.isChecked();
        // Only the date matching the born state is written; the other date field keeps any earlier
        // value.
        baby.setWas_born(born);
        if (born) {
            baby.setBirthday(date);
        } else {
            baby.setDue_date(date);
        }
        ProfileActivity.setBabyProfileTempForCreateBaby(baby);

        startActivity(new Intent(mCallerActivity, EvvoLin.class));
        // Finishing the caller means back from the main screen does not return to this sign-up
        // flow.
        mCallerActivity.finish();
    }
}
