package obvetra.application.evvolin;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The alarm screen: shows the feeding time it is started with ("extra_key_recommended_time",
 * millis; now when missing).
 */
public class AlarmMain extends AppCompatActivity {

    public static final String EXTRA_KEY_RECOMMENDED_TIME = "extra_key_recommended_time";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_alarm);
        long time = getIntent().getLongExtra(EXTRA_KEY_RECOMMENDED_TIME, System.currentTimeMillis());
        TextView tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTextSize(28);
        tvTime.setText(getString(R.string.alarm_recommended_time,
                EvvoLinUtils.getTimeStringFromMillis(this, time, Util.is24Format(this))));
        setContentView(tvTime);
    }
}
