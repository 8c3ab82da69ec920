package obvetra.application.evvolin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain view; the sign-up screen declares one but does not use it. */
public class StepView extends View {

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
