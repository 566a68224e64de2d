// Stands in for: co.mobiwise.materialintro.view.MaterialIntroView of the MaterialIntroView app-tour library
// (not served by Maven Central), in the form that the app's home screen uses (BuilderNew, addComponents,
// buildNew): a small working replacement with only the members that Home calls. It lays a dimmed overlay
// over the activity and walks through its steps one tap at a time: each step cuts a ring-edged hole around
// its target view and shows the step's hand image and text; after the last step it goes away and
// remembers its usage id, so a tour with the same id is not shown again.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import co.mobiwise.materialintro.shape.FocusGravity;

public class MaterialIntroView extends FrameLayout {
    private static final String PREFERENCES = "material_intro_preferences";
    private static final int MASK_COLOR = 0xB3000000;

    private final List<Step> steps = new ArrayList<>();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private final int[] ownLocation = new int[2];

    private String usageId;
    private boolean infoDialogEnabled;
    private boolean dotViewEnabled;
    private int current = -1;

    /** Places the step's views again whenever the screen is laid out, so they follow the target. */
    private final ViewTreeObserver.OnGlobalLayoutListener placer = () -> {
        if (current >= 0 && current < steps.size()) {
            placeStepViews(steps.get(current));
            invalidate();
        }
    };

    private ImageView handView;
    private TextView infoView;
    private LinearLayout dotsView;

    /** Makes the tour view for an activity. */
    public static class BuilderNew {
        private final MaterialIntroView materialIntroView;

        public BuilderNew(Activity activity) {
            materialIntroView = new MaterialIntroView(activity);
        }

        public MaterialIntroView getMaterialIntroView() {
            return materialIntroView;
        }
    }

    private static class Step {
        final View target;
        final String text;
        final int handDrawable;
        final int color;

        Step(View target, String text, int handDrawable, int color) {
            this.target = target;
            this.text = text;
            this.handDrawable = handDrawable;
            this.color = color;
        }
    }

    public MaterialIntroView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        maskPaint.setColor(MASK_COLOR);
        maskPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dp(3));
        setOnClickListener(v -> next());
    }

    /** The id under which the finished tour is remembered. */
    public void setUsageId(String usageId) {
        this.usageId = usageId;
    }

    /**
     * Adds a step: the target to highlight, the text that explains it, where on the target the
     * highlight is centred, the hand image shown at the target and the colour of the highlight's ring.
     */
    public void addComponents(View target, String text, FocusGravity focusGravity, int handDrawable, int color) {
        // CENTER, the only gravity, centres the highlight on the target
        steps.add(new Step(target, text, handDrawable, color));
    }

    /** Whether each step's text is shown in a card beside its target. */
    public void enableInfoDialog(boolean enable) {
        infoDialogEnabled = enable;
    }

    /** Whether a row of dots shows which step of the tour is on. */
    public void enableDotView(boolean enable) {
        dotViewEnabled = enable;
    }

    /** Makes the views that the steps show (the hand image and the text card) in the given tour view. */
    public void buildNew(MaterialIntroView view) {
        view.handView = new ImageView(view.getContext());
        view.addView(view.handView, new LayoutParams(dp(48), dp(48)));

        view.infoView = new TextView(view.getContext());
        view.infoView.setTextColor(Color.BLACK);
        view.infoView.setPadding(dp(16), dp(12), dp(16), dp(12));
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(dp(6));
        view.infoView.setBackground(card);
        // as wide as the text needs, up to the screen's width less the card's 16dp sides
        LayoutParams cardParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cardParams.leftMargin = dp(16);
        cardParams.rightMargin = dp(16);
        view.addView(view.infoView, cardParams);
    }

    /** Lays the tour over the activity and shows its first step, unless a tour with this usage id has been shown. */
    public void show(Activity activity) {
        if (steps.isEmpty() || wasShown(activity)) {
            return;
        }
        if (handView == null) {
            buildNew(this);
        }
        if (dotViewEnabled && steps.size() > 1) {
            dotsView = new LinearLayout(getContext());
            dotsView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < steps.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
                params.leftMargin = dp(4);
                params.rightMargin = dp(4);
                dotsView.addView(dot, params);
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = dp(32);
            addView(dotsView, params);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getViewTreeObserver().addOnGlobalLayoutListener(placer);
        current = -1;
        post(this::next);
    }

    /** Moves to the next step, or ends the tour after the last one. */
    private void next() {
        current++;
        if (current >= steps.size()) {
            finish();
            return;
        }
        Step step = steps.get(current);
        ringPaint.setColor(step.color);
        handView.setImageResource(step.handDrawable);
        infoView.setText(step.text);
        infoView.setVisibility(infoDialogEnabled ? VISIBLE : GONE);
        if (dotsView != null) {
            for (int i = 0; i < dotsView.getChildCount(); i++) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(i == current ? Color.WHITE : Color.GRAY);
                dotsView.getChildAt(i).setBackground(dot);
            }
        }
        placeStepViews(step);
        invalidate();
    }

    private void finish() {
        getViewTreeObserver().removeOnGlobalLayoutListener(placer);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (usageId != null) {
            preferences(getContext()).edit().putBoolean(usageId, true).apply();
        }
    }

    private boolean wasShown(Context context) {
        return usageId != null && preferences(context).getBoolean(usageId, false);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The centre of the step's target in this view's coordinates: x, y and the highlight's radius. */
    private float[] focus(Step step) {
        step.target.getLocationInWindow(location);
        getLocationInWindow(ownLocation);
        float x = location[0] - ownLocation[0] + step.target.getWidth() / 2f;
        float y = location[1] - ownLocation[1] + step.target.getHeight() / 2f;
        float radius = Math.max(step.target.getWidth(), step.target.getHeight()) / 2f + dp(8);
        return new float[]{x, y, radius};
    }

    /** The hand points at the target from below; the card goes below it, or above when it would not fit. */
    private void placeStepViews(Step step) {
        float[] focus = focus(step);
        handView.setX(Math.max(0, Math.min(focus[0] - dp(24), getWidth() - dp(48))));
        handView.setY(focus[1] + focus[2] / 2);
        infoView.measure(MeasureSpec.makeMeasureSpec(getWidth() - dp(32), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        float cardX = Math.max(dp(16), Math.min(focus[0] - infoView.getMeasuredWidth() / 2f,
                getWidth() - dp(16) - infoView.getMeasuredWidth()));
        float below = focus[1] + focus[2] + dp(56);
        float cardY = below + infoView.getMeasuredHeight() <= getHeight()
                ? below : focus[1] - focus[2] - dp(16) - infoView.getMeasuredHeight();
        infoView.setX(cardX);
        infoView.setY(Math.max(0, cardY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (current < 0 || current >= steps.size()) {
            return;
        }
        float[] focus = focus(steps.get(current));
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addCircle(focus[0], focus[1], focus[2], Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawCircle(focus[0], focus[1], focus[2], ringPaint);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
