/*
 * Builds the cashier screen's backgrounds in code from SynthPayColor values, returning a new
 * Drawable on every call. Corner radii go through DeviceUtil.dp2px with the given context, while
 * strokes and insets are raw 1-pixel values. The list item and submit builders stack a grey base
 * under an inset fill to draw divider lines. They wrap those variants in a StateListDrawable keyed
 * on the pressed and enabled states.
 */
package com.dorsaza.synthpayplugin.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.dorsaza.synthpayplugin.util.DeviceUtil;

public class SynthPayDrawable {

    // back
    public static String BACK_ICON = "iVBORw0KGgoAAAANSUhEUgAAABsAAAAwCAYAAADgvwGgAAAABHNCSVQICAgIfAhkiAAAA7pJREFUWIW1mN1rlmUcxz/XXqrpnLWcw8zojU48i4hKzQSNLSlWRNiLER40qtOgjvsfig4yI6MXFrXoHcVKjKSkEqFXKEJNl3Nbm25rm/t08LsUm89z63Pv6XtyH9z3w+e5fu+/C+ostVG9XX1dPaR+qz6nXt9YZ1ACeoCHgVuBDmAh0A5cV09Qm3qn+qY66H81oR6rF2iBepv6RQXQGdULtlHdoY6pM9VgTXUA9QCbgBuBBUBDhc8GgJ9Lw9RW4KYMWksEQSUNAV8D/WVBLerN6kfqsSpWO5UDY5e6pRQow9arb6sjBT6aUL9SH1DbyoJ61G3qkfzvK2lY3ZNBy8pAFhuV4Q31j2oRl0E71d5SJ8o+WqW+dx4fTeYT9dYMOQu2Xn3N4jw6qe5XH5mPj7rUrerBAtONql+q96tXloFcaoT3VvX3AtCY+pn6lHpJGVCLukZ9Wf2zCmRWnTJayJNquQ6SfbRN/VudrgKbzCferC4pA2lWN6gvWRzeJ9Rv1MfUq9RK9bAQtFi9JYN+KwCdrgxPGz0s1QpqyaAX1L8KfDSj/qA+qy6qGZRha9UXLa51U0ZCP6ouLwvaqD5/HtNNqt+rT6hXW7YPGrXupwLQsNHun1HbS4My7EQ2UTUdMPJoYWlIVgPQCBTZfxwYzc95w/YCRwu+uQa4l2j/81ITsB3oAtYBlSpBB7AGaFYHgX0ppeHSRHWT+onRJoq67651nTHslIa1qt1G9R6tAptRx9X31fmZVF1i5NwH6kBBdA6o/epD6kW1MM7kTEppUN0BtAGzwGrgsgq/WUosDY3AcXVfSun4fE65OZt0osCHI+qHRpe4oBysVg36gTFgEXBDfs5VKzEJT+f379R+rCy1MwfNp+pQgQ+Pqm+p953Ph1XrXEppAPhY7QRmCD9V8mEn4d8GYEQ9kFIqt4sZa+uD6ufqPwU+HDJG8rsu1IfVgKfz8Bcj8Stpxpi0+ow1qrzUpUal2Z0jsZoOG6vuPXNPWEtvGiSitJ3oAKuJ5W9ux7givwM4qX6XUhqqCZZSmgUm1VeItOgAVgLNnLttLge6ibRQ3ZtSqr1FqUm9XL1b/dVI/Eo6Zcydr6pdUNw0i4AN+WQbgC3Eulsp8QEOAjuBvlLzREpp1rjXeJe4VAFYRZh07gFWAHec9V15GfNjb06LKWO+rKh6wJK6zEj8w0bi/z+wDGxSVxhz5R7Pndam1fF5X7oApJRm1CNAH3AxEfIriaCZBg4BP5aKxiIZtwPdwOPAtURO7gK2/wsk2ImeMDa1zQAAAABJRU5ErkJggg==";

    /**
     * Gives a rounded orange fill with a 1-pixel white border. The 5 dp radius becomes device
     * pixels through dp2px, so corners keep the same physical size across screen densities.
     */
    public static Drawable getCashBg(Context context) {
        // drawable
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(SynthPayColor.CASH_BG);
        drawable.setCornerRadius(DeviceUtil.dp2px(context,5f));
        drawable.setStroke(1, SynthPayColor.WHITE);
        return drawable;
    }

    /**
     * Uses the same recipe as getCashBg, with a 10 dp radius and the input box fill and stroke
     * colours.
     */
    public static Drawable getEditTextBg(Context context) {
        // drawable
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(SynthPayColor.EDITTEXT_SOLID);
        drawable.setCornerRadius(DeviceUtil.dp2px(context,10f));
        drawable.setStroke(1, SynthPayColor.EDITTEXT_STROKE);
        return drawable;
    }

    /**
     * Gives a square-cornered header fill with a 1-pixel border. With no radius, no dp conversion
     * is needed.
     */
    public static Drawable getHeaderBg(Context context) {
        // drawable
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(SynthPayColor.HEADER_SOLID);
        drawable.setStroke(1, SynthPayColor.HEADER_STROKE);
        return drawable;
    }

    /**
     * Each state is a two-layer LayerDrawable: a divider-grey base with the fill inset 1 pixel
     * from the right and bottom. Only a 1-pixel grey line then shows on those two edges, which
     * forms grid lines between neighbouring items.
     */
    public static Drawable getItemBg(Context context) {
        // pressed
        GradientDrawable mPressedDrawable2 = new GradientDrawable();
        mPressedDrawable2.setColor(SynthPayColor.DIVIDE_LINE);

        //内层实体色
        GradientDrawable mPressedDrawable3 = new GradientDrawable();
        mPressedDrawable3.setColor(SynthPayColor.BG_KEYBOARD_PRESSED);

        // Layer 0 is the grey base and layer 1 the fill. The inset targets index 1, so swapping
        // the array order would cover the divider line.
        LayerDrawable unableDrawable = new LayerDrawable(new Drawable[] { mPressedDrawable2,
                mPressedDrawable3});
        //设置内层实体所在层的四边边界
        unableDrawable.setLayerInset(1, 0, 0, 1, 1);

        // normal
        GradientDrawable mPressedDrawable5 = new GradientDrawable();
        mPressedDrawable5.setColor(SynthPayColor.DIVIDE_LINE);

        //内层实体色
        GradientDrawable mPressedDrawable6 = new GradientDrawable();
        mPressedDrawable6.setColor(SynthPayColor.WHITE);

        LayerDrawable normolDrawable = new LayerDrawable(new Drawable[] { mPressedDrawable5,
                mPressedDrawable6});
        //设置内层实体所在层的四边边界
        normolDrawable.setLayerInset(1, 0, 0, 1, 1);


        // StateListDrawable picks the first state set that matches, and the empty set matches
        // everything, so the pressed entry has to be added first.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed},
                unableDrawable);
        selector.addState(new int[]{},normolDrawable);
        return selector;
    }

    /**
     * Uses the same divider layering as the normal state of getItemBg but has no pressed variant,
     * so a disabled item looks unchanged when touched.
     */
    public static Drawable getItemDisableBg(Context context) {
        // pressed
        GradientDrawable mPressedDrawable2 = new GradientDrawable();
        mPressedDrawable2.setColor(SynthPayColor.DIVIDE_LINE);

        //内层实体色
        GradientDrawable mPressedDrawable3 = new GradientDrawable();
        mPressedDrawable3.setColor(SynthPayColor.WHITE);

        LayerDrawable unableDrawable = new LayerDrawable(new Drawable[] { mPressedDrawable2,
                mPressedDrawable3});
        //设置内层实体所在层的四边边界
        unableDrawable.setLayerInset(1, 0, 0, 1, 1);
        return unableDrawable;
    }

    /**
     * Gives three grey-lined variants: darker green when pressed, green when enabled, and the
     * disabled grey otherwise. Order decides the result. A pressed button matches the first entry
     * whether it is enabled or not. A button that is not pressed and not enabled falls through to
     * the empty set.
     */
    public static Drawable getSubmitBg(Context context) {
        // pressed
        GradientDrawable mPressedDrawable2 = new GradientDrawable();
        mPressedDrawable2.setColor(SynthPayColor.DIVIDE_LINE);

        //内层实体色
        GradientDrawable mPressedDrawable3 = new GradientDrawable();
        mPressedDrawable3.setColor(SynthPayColor.SUBMIT_PRESSED);

        LayerDrawable unableDrawable = new LayerDrawable(new Drawable[] { mPressedDrawable2,
                mPressedDrawable3});
        //设置内层实体所在层的四边边界
        unableDrawable.setLayerInset(1, 0, 0, 1, 1);


        // normal
        GradientDrawable mPressedDrawable5 = new GradientDrawable();
        mPressedDrawable5.setColor(SynthPayColor.DIVIDE_LINE);

        //内层实体色
        GradientDrawable mPressedDrawable6 = new GradientDrawable();
        mPressedDrawable6.setColor(SynthPayColor.SUBMIT);

        LayerDrawable normolDrawable = new LayerDrawable(new Drawable[] { mPressedDrawable5,
                mPressedDrawable6});
        //设置内层实体所在层的四边边界
        normolDrawable.setLayerInset(1, 0, 0, 1, 1);

        // disable
        GradientDrawable mPressedDrawable8 = new GradientDrawable();
        mPressedDrawable8.setColor(SynthPayColor.DIVIDE_LINE);

        //内层实体色
        GradientDrawable mPressedDrawable9 = new GradientDrawable();
        mPressedDrawable9.setColor(SynthPayColor.SUBMIT_DISABLE);

        LayerDrawable disableDrawable = new LayerDrawable(new Drawable[] { mPressedDrawable8,
                mPressedDrawable9});
        //设置内层实体所在层的四边边界
        disableDrawable.setLayerInset(1, 0, 0, 1, 1);

        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed},
                unableDrawable);
        // Reached only when the button is not pressed, so an idle enabled button shows SUBMIT
        // green.
        selector.addState(new int[] { android.R.attr.state_enabled }, normolDrawable);
        selector.addState(new int[]{},disableDrawable);
        return selector;
    }


}
