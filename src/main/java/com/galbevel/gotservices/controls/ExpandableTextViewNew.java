/*
 * A vertical layout that inflates a text view and a state label and shows the text cut to a set
 * number of lines. When either child is tapped, it animates its own height between that cut height
 * and the full text height. initAttributes reads styled attributes at construction,
 * onFinishInflate wires the two children, and setText flags a remeasure. onMeasure then measures
 * the text without a limit, records the full and cut heights, and shows the label only when the
 * text has more lines than the limit. For list rows, the three-argument setText restores each
 * position's state from a caller-owned SparseBooleanArray, and onClick records changes there.
 */
package com.galbevel.gotservices.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.common.AppFonts;
import com.galbevel.gotservices.utils.TraceUtils;

/**
 * Expandable TextView custom view
 */
public class ExpandableTextViewNew extends LinearLayout implements View.OnClickListener {
    /**
     * The default number of lines
     */
    private int collapsedLineCount;
    /**
     * Placement of the state label: 0 is start, 1 is centred and 2 is end, the default; any other
     * value leaves the layout gravity unset.
     */
    private int gravity;
    /**
     * Label texts are parsed as HTML. expandedText is shown while the text is cut, and
     * collapsedText while the full text shows.
     */
    private String expandedText;
    private String collapsedText;
    /**
     * The default animation duration
     */
    private int animationDuration;
    /**
     * The default text color
     */
    private int textColor;
    /**
     * The default line spacing multiplier
     */
    private float lineSpacingMultiplier;
    /**
     * The three-argument setText draws these left of the label: expandIndicator in the cut state
     * and collapseIndicator in the full state. Both are tinted grey at setup.
     */
    private Drawable expandIndicator;
    private Drawable collapseIndicator;
    /**
     * The full text height including compound padding
     */
    private int fullTextHeight;
    /**
     * State change listener
     */
    private OnExpandStateChangeListener expandStateListener;
    /**
     * The Sparsearray of expanded states
     */
    private SparseBooleanArray expandStates;
    /**
     * Expandable TextView class
     */
    protected TextView mTv;
    /**
     * The TextView's Expand or Collapse label
     */
    protected TextView mStateTv;
    private int stateTextColor;

    /**
     * Is animating
     */
    private boolean animating;
    /**
     * Is collapsed?
     */
    private boolean expanded = true;
    /**
     * The TextView's adapter position
     */
    private int position;
    /**
     * The view height measured in the collapsed state
     */
    private int expandedHeight;
    /**
     * The custom height offset
     */
    private int heightOffset;
    /**
     * Needs to measure?
     */
    private boolean needsMeasure;

    /**
     * Updates the height offset between this layout and the TextView
     */
    private final Runnable offsetUpdater = new Runnable() {
        // Posted so it runs after layout, when both heights are final. The difference covers the
        // label and the padding, and applyTransformation subtracts it to get the text view's max
        // height.
        @Override
        public void run() {
            heightOffset = getHeight() - mTv.getHeight();
        }
    };

    /**
     * Delegates with no attributes, so every default from initAttributes applies.
     */
    public ExpandableTextViewNew(Context context) {
        this(context, null);
    }

    public ExpandableTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Child lookups must wait until inflation finishes; before then mTv and mStateTv are null.
     */
    @Override
    protected void onFinishInflate() {
        initViews();
    }

    /**
     * Sets this as click listener on both children, so a tap on either the text or the label
     * toggles. The label starts with the text for the current state and is underlined.
     */
    private void initViews() {
        mTv = (TextView) findViewById(R.id.expandable_text);
        mTv.setTextColor(textColor);
        mTv.setLineSpacing(0, lineSpacingMultiplier);
        mTv.setOnClickListener(this);
        mTv.setTypeface(AppFonts.getInstance(getContext()).getRegularTypeFace());
        mStateTv = (TextView) findViewById(R.id.expand_collapse);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (gravity == 0) {
            layoutParams.gravity = Gravity.START;
        } else if (gravity == 1) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else if (gravity == 2) {
            layoutParams.gravity = Gravity.END;
        }
        mStateTv.setLayoutParams(layoutParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mStateTv.setText(Html.fromHtml(expanded ? expandedText : collapsedText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            mStateTv.setText(Html.fromHtml(expanded ? expandedText : collapsedText));
        }
        mStateTv.setPaintFlags(mStateTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mStateTv.setTextColor(stateTextColor);
        mStateTv.setCompoundDrawablePadding(10);
        mStateTv.setOnClickListener(this);
    }

    /**
     * On Lollipop and newer the drawable is resolved against the context theme; otherwise the
     * one-argument lookup is used.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableCompat(@NonNull Context context, @DrawableRes int drawableRes) {
        final Resources resources = context.getResources();

        if (supportsThemedDrawables()) {
            return resources.getDrawable(drawableRes, context.getTheme());
        }

        return resources.getDrawable(drawableRes);
    }

    private static boolean supportsThemedDrawables() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Measures the full text height for current layout
     *
     * @param textView the TextView
     * @return the full unrestricted height of the text
     */
    private static int calculateTextHeight(@NonNull TextView textView) {
        // The top of the line after the last one is the total laid-out text height. Lines ending
        // at 480 px plus top and bottom compound padding of 8 each gives 496. The TextView must
        // already be laid out so that getLayout is available.
        return textView.getLayout().getLineTop(textView.getLineCount())
                + (textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
    }

    /**
     * Inflates the two children into this layout and starts as GONE until setText gets non-empty
     * text. Attributes are read by index from the styleable array, with defaults of 8 cut lines,
     * 300 ms animation, spacing 1.0, black text and label, and end gravity.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.expandabletextview, this, true);
        setOrientation(VERTICAL);
        setVisibility(GONE);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextViewNew);
        collapsedLineCount = typedArray.getInt(10, 8);
        animationDuration = typedArray.getInt(1, 300);
        lineSpacingMultiplier = typedArray.getFloat(4, 1.0f);
        textColor = typedArray.getColor(5, Color.BLACK);
        expandIndicator = typedArray.getDrawable(8);
        collapseIndicator = typedArray.getDrawable(2);
        gravity = typedArray.getInt(0, 2);
        expandedText = typedArray.getString(9);
        collapsedText = typedArray.getString(3);
        stateTextColor = typedArray.getColor(7, Color.BLACK);
        // Missing indicators and label texts fall back to app drawables and strings.
        if (expandIndicator == null) {
            expandIndicator = getDrawableCompat(getContext(), R.drawable.ic_expand_more_black_12dp);
        }
        if (collapseIndicator == null) {
            collapseIndicator = getDrawableCompat(getContext(), R.drawable.ic_expand_less_black_12dp);
        }
        // Both indicators are tinted grey, whether they came from attributes or from the
        // fallbacks.
        collapseIndicator.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey), PorterDuff.Mode.SRC_ATOP);
        expandIndicator.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey), PorterDuff.Mode.SRC_ATOP);
        if (expandedText == null) {
            expandedText = getContext().getString(R.string.expand_string);
        }
        if (collapsedText == null) {
            collapsedText = getContext().getString(R.string.collapsed_string);
        }
        // The TypedArray must be recycled after its last read.
        typedArray.recycle();
    }

    /**
     * Get the TextView line count
     *
     * @return the TextView line count
     */
    public int getLineCount() {
        // Needs initViews to have run; unlike getText, there is no null check.
        return mTv.getLineCount();
    }

    /**
     * Get the TextView text
     *
     * @return the TextView text
     */
    @Nullable
    public CharSequence getText() {
        // Returns empty text before the children are wired.
        if (mTv == null) {
            return "";
        }
        return mTv.getText();
    }

    /**
     * Toggles the Expand/Collapse when the TextView is clicked
     *
     * @param view the TextView
     */
    @Override
    public void onClick(View view) {
        // Taps are ignored unless the label is showing, which happens only when the last measure
        // found more lines than the limit.
        if (mStateTv.getVisibility() != View.VISIBLE) {
            return;
        }
        // The field expanded set to true means the text is cut to collapsedLineCount lines, and
        // false means the full text shows; this flip picks the target state.
        expanded = !expanded;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mStateTv.setText(Html.fromHtml(expanded ? expandedText : collapsedText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            mStateTv.setText(Html.fromHtml(expanded ? expandedText : collapsedText));
        }
        mStateTv.setPaintFlags(mStateTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The state is saved per adapter position only when the three-argument setText has
        // supplied a map.
        if (expandStates != null) {
            expandStates.put(position, expanded);
        }
        // While true, onInterceptTouchEvent takes every touch, so children get no taps during the
        // animation.
        animating = true;
        final Animation animation;
        // Cutting shrinks back to the recorded cut height. Growing adds the hidden text height:
        // with the layout at 300, the text view at 240 and the full text at 600, the target is 300
        // + 600 - 240 = 660.
        if (expanded) {
            animation = new ExpandAnimation(this, getHeight(), expandedHeight);
        } else {
            animation = new ExpandAnimation(this, getHeight(), getHeight() + fullTextHeight - mTv.getHeight());
        }
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                animating = false;
                if (expandStateListener != null) {
                    // The listener gets the inverse of the field, so its isExpanded is true when
                    // the full text is showing.
                    expandStateListener.onExpandStateChanged(mTv, !expanded);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Any running animation is cancelled first, so two height animations never run together.
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return animating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally unless setText flagged a remeasure and the view is showing. The flag
        // is cleared first, so the two-pass measure runs once per setText.
        if (!needsMeasure || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        needsMeasure = false;
        // Measure
        mStateTv.setVisibility(View.GONE);
        // The first pass has no line limit and no label, which gives the true line count. Text
        // within the limit stays uncut and the label stays hidden.
        mTv.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mTv.getLineCount() <= collapsedLineCount) {
            return;
        }
        // Measures the full text height
        fullTextHeight = calculateTextHeight(mTv);
        // The line limit is applied only in the cut state; in the full state mTv keeps unlimited
        // lines.
        if (expanded) {
            mTv.setMaxLines(collapsedLineCount);
        }
        // Measures the collapsed height
        mStateTv.setVisibility(VISIBLE);
        // The second pass, with the label visible, gives the final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (expanded) {
            // In the cut state, the measured height becomes the cut target for animations. The
            // offset is computed after layout through post, because heights are not assigned yet.
            mTv.post(offsetUpdater);
            expandedHeight = getMeasuredHeight();
        }
    }

    /**
     * Sets the Max lines of the TextView
     *
     * @param maxLines the max lines of the TextView
     */
    public void setCollapsedLineCount(int maxLines) {
        // requestLayout triggers a measure, but the cut is recomputed only when setText has set
        // needsMeasure.
        collapsedLineCount = maxLines;
        requestLayout();
    }

    /**
     * Sets the ExpandState Listener
     *
     * @param listener the ExpandState Listener
     */
    public void setOnExpandStateChangeListener(@Nullable OnExpandStateChangeListener listener) {
        this.expandStateListener = listener;
    }

    @Override
    public void setOrientation(int orientation) {
        // Exceptions from the superclass are logged and swallowed.
        try {
            super.setOrientation(orientation);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Sets the TextView text
     *
     * @param text the Expandable TextView text
     */
    public void setText(@Nullable CharSequence text) {
        // Flags the next onMeasure for the two-pass measure. Null or empty text hides the whole
        // view, and mTv must already be wired.
        needsMeasure = true;
        mTv.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * Sets the TextView text for the position
     *
     * @param text         the Expandable TextView text
     * @param expandStates the expanded position cache
     * @param position     the TextView adapter position
     */
    public void setText(@Nullable CharSequence text,
                        @NonNull SparseBooleanArray expandStates, int position) {
        // The caller's map is kept by reference and updated on each tap. Positions with no entry
        // default to true, the cut state.
        this.expandStates = expandStates;
        this.position = position;
        boolean isExpanded = expandStates.get(position, true);
        // Cancels any animation still running from earlier text before the stored state is
        // applied.
        clearAnimation();
        expanded = isExpanded;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mStateTv.setText(Html.fromHtml(isExpanded ? expandedText : collapsedText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            mStateTv.setText(Html.fromHtml(isExpanded ? expandedText : collapsedText));
        }
        mStateTv.setPaintFlags(mStateTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mStateTv.setCompoundDrawablesWithIntrinsicBounds(isExpanded ? expandIndicator : collapseIndicator, null, null, null);
        setText(text);
        // Resets any height fixed by a previous animation back to wrap content, so the new text is
        // measured afresh.
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    /**
     * The expand/collapse animation
     */
    class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int endHeight;
        private final View view;

        /**
         * The duration comes from the outer view's animationDuration when the animation is
         * created.
         */
        public ExpandAnimation(View view, int startHeight, int endHeight) {
            this.view = view;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animationDuration);
        }

        /**
         * Tells the framework that this animation changes layout bounds.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);

        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Blends the heights linearly by interpolated time: from 300 to 660 at 0.5 gives 480.
            // The text view's max height is that value minus heightOffset, so 480 - 60 = 420.
            final int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            mTv.setMaxHeight(newHeight - heightOffset);
            // Sets the layout height directly each frame and requests layout, so the final height
            // stays in the params after the animation ends.
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }
    }

    /**
     * Listener that notifies whether the text view is expanded or collapsed
     */
    public interface OnExpandStateChangeListener {
        /**
         * Called when the expand/collapse animation has been finished
         *
         * @param textView   - TextView being expanded/collapsed
         * @param isExpanded - true if the TextView has been expanded
         */
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }
}
