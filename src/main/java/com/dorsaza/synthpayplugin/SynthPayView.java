/*
 * Builds a cashier screen entirely in code: a page with a title bar, an amount display and a
 * numeric keypad, plus a hidden overlay that slides up a payment-method sheet with a cash button
 * and a grid. Keypad taps go through getNumView's listener, which updates inputValue (a string of
 * whole cents) and redraws the amount through refreshMoney. Confirming copies the amount into the
 * amount field and shows the overlay. setTransData can instead preset the amount from JSON, which
 * locks editing and opens the overlay at once. getTransData writes the final amount back into that
 * JSON under "amt".
 */
package com.dorsaza.synthpayplugin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsaza.synthpayplugin.res.SynthPayColor;
import com.dorsaza.synthpayplugin.res.SynthPayDrawable;
import com.dorsaza.synthpayplugin.res.SynthPayID;
import com.dorsaza.synthpayplugin.util.BitmapStringUtils;
import com.dorsaza.synthpayplugin.util.DeviceUtil;
import com.dorsaza.synthpayplugin.widget.SquareLinearLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers take getRootView() for display, wire up the back, cash and grid views through the
 * getters, and forward back presses to onKeyBack.
 */
public class SynthPayView {

    public static final String TAG = "SynthPayView";

    private Activity mActivity;
    private FrameLayout rootView;
    private LinearLayout pageFragment;
    private FrameLayout payStyleFragment;
    private LinearLayout ll_pay_entry;
    private ImageView iv_back;
    private GridView gridView;
    private TextView tv_cash;

    private TextView tv_pay_money;
    private TextView tv_del, tv_clear, tv_commit;
    /**
     * Amount in cents handed to callers. It is set by pay() or setTransData and reset to 0 by
     * clear().
     */
    private long amount = 0;
    /**
     * True only when setTransData found no valid preset amount. It decides whether the overlay can
     * be dismissed by a tap or by the back key.
     */
    private boolean canEditAmount = false;
    // digits typed on the keyboard, in cents
    private String inputValue = "";

    /**
     * The "0.00" pattern always shows two decimals, so 5 cents displays as 0.05.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    /**
     * Raw JSON from setTransData. It is kept so that getTransData can return its other keys
     * unchanged.
     */
    private String transData;

    /**
     * createView must run here because clear(), refreshMoney and the getters all use the views it
     * creates.
     */
    public SynthPayView(Activity activity) {
        mActivity = activity;
        amount = 0;
        createView();
    }

    /**
     * Adds the "交易金额" (transaction amount) label, then a bordered row. In that row the ￥ sign
     * takes weight 1 and is end-aligned, which pushes the amount text to the right edge.
     */
    private void addInputMoney() {
        TextView tv_title = new TextView(mActivity);
        tv_title.setTextSize(20);
        tv_title.setTextColor(SynthPayColor.GRAY_TEXT);
        tv_title.setText("交易金额:");
        tv_title.setGravity(Gravity.CENTER_VERTICAL);
        tv_title.setIncludeFontPadding(false);
        LinearLayout.LayoutParams params_title = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params_title.setMargins(DeviceUtil.dp2px(mActivity, 15),
                DeviceUtil.dp2px(mActivity, 35), 0, 0);
        pageFragment.addView(tv_title, params_title);

        LinearLayout ll_input = new LinearLayout(mActivity);
        ll_input.setGravity(Gravity.CENTER_VERTICAL);
        ll_input.setOrientation(LinearLayout.HORIZONTAL);
        ll_input.setBackground(SynthPayDrawable.getEditTextBg(mActivity));
        LinearLayout.LayoutParams params_inputmoney = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DeviceUtil.dp2px(mActivity, 55));
        params_inputmoney.setMargins(DeviceUtil.dp2px(mActivity, 15),
                DeviceUtil.dp2px(mActivity, 23),
                DeviceUtil.dp2px(mActivity, 15), 0);
        pageFragment.addView(ll_input, params_inputmoney);

        TextView tv_rmb = new TextView(mActivity);
        tv_rmb.setGravity(Gravity.END);
        tv_rmb.setTextSize(25);
        tv_rmb.setTextColor(SynthPayColor.FG_TXT_MONEY);
        tv_rmb.setText("￥");
        tv_rmb.setIncludeFontPadding(false);
        LinearLayout.LayoutParams params_rmb = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT);
        params_rmb.gravity = Gravity.BOTTOM;
        params_rmb.weight = 1;
        ll_input.addView(tv_rmb, params_rmb);

        tv_pay_money = new TextView(mActivity);
        tv_pay_money.setId(SynthPayID.ET_MONEY);
        tv_pay_money.setTextSize(35);
        tv_pay_money.setTextColor(SynthPayColor.FG_TXT_MONEY);
        tv_pay_money.setText("0.00");
        tv_pay_money.setIncludeFontPadding(false);
        LinearLayout.LayoutParams params_money = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params_money.gravity = Gravity.BOTTOM;
        params_money.setMarginEnd(DeviceUtil.dp2px(mActivity, 5));
        ll_input.addView(tv_pay_money, params_money);
    }

    /**
     * A weight-1 empty view takes up the spare height, so the divider and keypad sit at the bottom
     * of the page.
     */
    private void addKeyBroad() {
        View mView = new View(mActivity);
        LinearLayout.LayoutParams params_empty = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params_empty.weight = 1;
        pageFragment.addView(mView, params_empty);

        View mView2 = new View(mActivity);
        LinearLayout.LayoutParams params_line = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                1);
        mView2.setBackgroundColor(SynthPayColor.DIVIDE_LINE);
        pageFragment.addView(mView2, params_line);

        SquareLinearLayout ll_keyboard = new SquareLinearLayout(mActivity);
        ll_keyboard.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params_keyboard = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        pageFragment.addView(ll_keyboard, params_keyboard);

        // The left column takes 3 of the 4 weight units. It holds three rows of 1–9 and a
        // full-width 0 row.
        LinearLayout subKeyBroad = new LinearLayout(mActivity);
        subKeyBroad.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params_subKeyBroad = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        params_subKeyBroad.weight = 3;
        ll_keyboard.addView(subKeyBroad, params_subKeyBroad);

        // This one params object is shared by all nine digit keys, so changing it changes every
        // one of them.
        LinearLayout.LayoutParams params_button = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        params_button.weight = 1;

        LinearLayout ll_1 = new LinearLayout(mActivity);
        ll_1.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params_ll1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        params_ll1.weight = 1;
        subKeyBroad.addView(ll_1, params_ll1);
        ll_1.addView(getNumView("1"), params_button);
        ll_1.addView(getNumView("2"), params_button);
        ll_1.addView(getNumView("3"), params_button);

        LinearLayout ll_2 = new LinearLayout(mActivity);
        ll_2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params_ll2 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        params_ll2.weight = 1;
        subKeyBroad.addView(ll_2, params_ll2);
        ll_2.addView(getNumView("4"), params_button);
        ll_2.addView(getNumView("5"), params_button);
        ll_2.addView(getNumView("6"), params_button);

        LinearLayout ll_3 = new LinearLayout(mActivity);
        ll_3.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params_ll3 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        params_ll3.weight = 1;
        subKeyBroad.addView(ll_3, params_ll3);
        ll_3.addView(getNumView("7"), params_button);
        ll_3.addView(getNumView("8"), params_button);
        ll_3.addView(getNumView("9"), params_button);

        TextView tv_0 = getNumView("0");
        LinearLayout.LayoutParams params_tv0 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        params_tv0.weight = 1;
        subKeyBroad.addView(tv_0, params_tv0);

        // The right column holds backspace (回退), clear (清除) and confirm (确定). Confirm has weight
        // 2, so it spans the height of two digit rows.
        LinearLayout subKeyBroad2 = new LinearLayout(mActivity);
        subKeyBroad2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams v2 = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        v2.weight = 1;
        ll_keyboard.addView(subKeyBroad2, v2);
        tv_del = getNumView("回退");
        LinearLayout.LayoutParams params_del = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        params_del.weight = 1;
        subKeyBroad2.addView(tv_del, params_del);
        tv_clear = getNumView("清除");
        LinearLayout.LayoutParams params_clear = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        params_clear.weight = 1;
        subKeyBroad2.addView(tv_clear, params_clear);
        tv_commit = getNumView("确定");
        tv_commit.setBackground(SynthPayDrawable.getSubmitBg(mActivity));
        tv_commit.setTextColor(SynthPayColor.getSubmitTextColor());
        LinearLayout.LayoutParams params_commit = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        params_commit.weight = 2;
        subKeyBroad2.addView(tv_commit, params_commit);
    }

    /**
     * The sheet is pinned to the bottom of the full-screen overlay. The overlay starts GONE until
     * pay() or setTransData shows it.
     */
    private void addPayEntry() {
        ll_pay_entry = new LinearLayout(mActivity);
        ll_pay_entry.setBackgroundColor(SynthPayColor.WHITE);
        ll_pay_entry.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params_ll = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params_ll.gravity = Gravity.BOTTOM;
        payStyleFragment.addView(ll_pay_entry, params_ll);
        payStyleFragment.setVisibility(View.GONE);
        addPayEntryHeader(ll_pay_entry);
        addPayEntry(ll_pay_entry);
    }

    /**
     * A three-column, 330dp-tall grid with stretched columns and a transparent selector. No
     * adapter is set in this class.
     */
    private void addPayEntry(LinearLayout parent) {
        gridView = new GridView(mActivity);
        gridView.setColumnWidth(DeviceUtil.dp2px(mActivity, 120));
        gridView.setGravity(Gravity.CENTER);
        gridView.setSelector(new ColorDrawable(SynthPayColor.TRANS_TRANSPARENT));
        gridView.setNumColumns(3);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DeviceUtil.dp2px(mActivity, 330));
        parent.addView(gridView, params);
    }

    /**
     * The "请选择收款方式" (choose payment method) title is centered in the header. The cash button is
     * aligned to the end edge and centered vertically.
     */
    private void addPayEntryHeader(LinearLayout parent) {
        RelativeLayout ll_head = new RelativeLayout(mActivity);
        ll_head.setGravity(Gravity.CENTER_VERTICAL);
        ll_head.setBackground(SynthPayDrawable.getHeaderBg(mActivity));
        parent.addView(ll_head, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DeviceUtil.dp2px(mActivity, 46)));
        TextView tv_header = new TextView(mActivity);
        tv_header.setText("请选择收款方式");
        tv_header.setTextColor(SynthPayColor.HEADER_TITLE_COLOR);
        tv_header.setGravity(Gravity.CENTER);
        tv_header.setTextSize(16);
        RelativeLayout.LayoutParams params_header = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params_header.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ll_head.addView(tv_header, params_header);

        tv_cash = new TextView(mActivity);
        tv_cash.setId(SynthPayID.TV_CASH);
        tv_cash.setText("￥ 现金");
        tv_cash.setTextColor(SynthPayColor.WHITE);
        tv_cash.setGravity(Gravity.CENTER);
        tv_cash.setBackground(SynthPayDrawable.getCashBg(mActivity));
        tv_cash.setTextSize(16);
        tv_cash.setPadding(DeviceUtil.dp2px(mActivity, 10), DeviceUtil.dp2px(mActivity, 5),
                DeviceUtil.dp2px(mActivity, 15), DeviceUtil.dp2px(mActivity, 5));
        RelativeLayout.LayoutParams params_cash = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params_cash.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        params_cash.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params_cash.rightMargin = DeviceUtil.dp2px(mActivity, 5);
        ll_head.addView(tv_cash, params_cash);
    }

    /**
     * A 26dp strip in the title color placed above the title bar.
     */
    private void addStatusBar() {
        View statusBar = new View(mActivity);
        LinearLayout.LayoutParams params_statusbar = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DeviceUtil.dp2px(mActivity, 26));
        statusBar.setBackgroundColor(SynthPayColor.TITLE_COLOR);
        pageFragment.addView(statusBar, params_statusbar);
    }

    /**
     * The back image is decoded from a string constant by BitmapStringUtils. It is placed at the
     * start edge, and the "收银台" (cashier) title is centered.
     */
    private void addTitleBar() {
        RelativeLayout titleBar = new RelativeLayout(mActivity);
        titleBar.setBackgroundColor(SynthPayColor.TITLE_COLOR);
        LinearLayout.LayoutParams params_toolbar = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DeviceUtil.dp2px(mActivity, 44));
        pageFragment.addView(titleBar, params_toolbar);

        iv_back = new ImageView(mActivity);
        iv_back.setId(SynthPayID.IV_BACK_ID);
        iv_back.setPadding(DeviceUtil.dp2px(mActivity, 15), DeviceUtil.dp2px(mActivity, 10),
                DeviceUtil.dp2px(mActivity, 20), DeviceUtil.dp2px(mActivity, 10));
        iv_back.setScaleType(ImageView.ScaleType.FIT_XY);

        iv_back.setImageBitmap(BitmapStringUtils.convertStringToBitmap(SynthPayDrawable.BACK_ICON));
        RelativeLayout.LayoutParams params_iv_back = new RelativeLayout.LayoutParams(DeviceUtil.dp2px(mActivity, 45),
                DeviceUtil.dp2px(mActivity, 38));
        params_iv_back.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        params_iv_back.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleBar.addView(iv_back, params_iv_back);

        TextView tv_title = new TextView(mActivity);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextSize(20);
        tv_title.setTextColor(SynthPayColor.WHITE);
        tv_title.setText("收银台");
        RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params_title.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleBar.addView(tv_title, params_title);
    }

    /**
     * Appends the digit only if the result stays at or below 99999999999 cents. For example,
     * "1234" plus "5" gives 12345 and is accepted, while a twelfth digit is refused and inputValue
     * stays unchanged. The boolean result is ignored by clickOnNum.
     */
    private boolean checkValue(String value) {
        String tmp = inputValue + value;
        double d = Double.parseDouble(tmp);
        if (d > 99999999999D) {
            return false;
        }
        inputValue = tmp;
        return true;
    }

    /**
     * Drops the last digit, so "123" becomes "12". It does nothing when inputValue is empty.
     */
    private void clickOnDel() {
        if (!TextUtils.isEmpty(inputValue)) {
            inputValue = inputValue.substring(0, inputValue.length() - 1);
        }
    }

    /**
     * A 0 pressed while nothing has been typed is ignored. This keeps leading zeros out of
     * inputValue.
     */
    private void clickOnNum(String key) {
        if (TextUtils.isEmpty(inputValue)) {
            if ("0".equals(key)) {
                return;
            }
        }
        checkValue(key);
    }

    /**
     * pageFragment is added before payStyleFragment, so the overlay is stacked above the page. The
     * add* calls then set the top-to-bottom order of the page and must run after payStyleFragment
     * exists.
     */
    private void createView() {
        rootView = new FrameLayout(mActivity);
        pageFragment = new LinearLayout(mActivity);
        LinearLayout.LayoutParams params_main = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        pageFragment.setLayoutParams(params_main);
        pageFragment.setOrientation(LinearLayout.VERTICAL);
        pageFragment.setBackgroundColor(SynthPayColor.BG_SYNTH_PAY_COLOR);
        rootView.addView(pageFragment);

        payStyleFragment = new FrameLayout(mActivity);
        payStyleFragment.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // A tap on the overlay closes it only in editable mode. With a preset amount the overlay
        // stays open.
        payStyleFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canEditAmount) {
                    payStyleFragment.setVisibility(View.GONE);
                }
            }
        });
        rootView.addView(payStyleFragment, params2);

        addStatusBar();
        addTitleBar();
        addInputMoney();
        addKeyBroad();
        addPayEntry();
    }

    /**
     * Reads inputValue as a whole number of cents, so "12345" gives 12345. Empty input gives 0.
     */
    private long getInputMoney() {
        if (TextUtils.isEmpty(inputValue)) {
            return 0;
        }
        BigDecimal big = new BigDecimal(inputValue);
        return big.longValue();
    }

    /**
     * Every keypad key, including backspace, clear and confirm, is built here with one shared
     * listener. The listener tells the keys apart by comparing the clicked view with the tv_clear,
     * tv_del and tv_commit fields. Those fields are assigned after creation but before any click
     * can happen.
     */
    private TextView getNumView(String key) {
        TextView view = new TextView(mActivity);
        view.setText(key);
        view.setTextColor(Color.BLACK);
        view.setBackground(SynthPayDrawable.getItemBg(mActivity));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.dp2px(mActivity, 30));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay can be non-clickable (see setTransData), so taps may reach the
                // keypad beneath it. This check stops them from changing the amount while the
                // overlay is shown.
                if (payStyleFragment.getVisibility() == View.VISIBLE) return;
                if (view == (tv_clear)) {
                    clear();
                } else if (view == (tv_del)) {
                    clickOnDel();
                } else if (view == (tv_commit)) {
                    pay();
                } else {
                    String text = ((TextView) view).getText().toString();
                    clickOnNum(text);
                }
                refreshMoney();
                // Confirm is enabled only while a non-zero amount is typed, for example after 1
                // but not after clear or after the last backspace.
                if (getInputMoney() > 0) {
                    tv_commit.setEnabled(true);
                } else {
                    tv_commit.setEnabled(false);
                }
            }
        });
        return view;
    }


    /**
     * Freezes the typed cents into amount and opens the payment sheet. The keypad then ignores
     * input until the sheet is closed.
     */
    private void pay() {
        amount = getInputMoney();
        payStyleFragment.setVisibility(View.VISIBLE);
    }


    /**
     * Redraws the amount from inputValue. For example, "12345" becomes 12345 / 100 = 123.45, shown
     * as "123.45". Dividing an integer by 100 always ends exactly, so divide() never throws here.
     * Empty input goes through clear(), which also resets amount to 0 and disables confirm. An
     * over-limit value loses its last digit, and the text is not updated.
     */
    private void refreshMoney() {
        if (TextUtils.isEmpty(inputValue)) {
            clear();
            return;
        }
        String tmp = inputValue;
        long t = Long.parseLong(tmp);
        if (t > 99999999999L) {
            clickOnDel();
            return;
        }
        BigDecimal big = new BigDecimal(tmp);
        BigDecimal format = big.divide(BigDecimal.valueOf(100));
        String formatStr = df.format(format.doubleValue());
        tv_pay_money.setText(formatStr);
    }

    /**
     * Resets the amount, the typed digits and the display together, and disables confirm. It is
     * also reached when backspace removes the last digit.
     */
    protected void clear() {
        amount = 0;
        tv_pay_money.setText("0.00");
        inputValue = "";
        tv_commit.setEnabled(false);
    }

    public long getAmount() {
        return amount;
    }

    public ImageView getBackView() {
        return iv_back;
    }

    public TextView getCashView() {
        return tv_cash;
    }

    public GridView getGridViewView() {
        return gridView;
    }

    public TextView getPayMoneyView() {
        return tv_pay_money;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Starts from the stored JSON, or from an empty object if that JSON is missing or unparsable.
     * It then overwrites "amt" with the current amount in cents. For example, {"id":"x"} with
     * amount 2500 gives {"id":"x","amt":2500}.
     */
    public String getTransData() {
        JSONObject json;
        if (TextUtils.isEmpty(transData)) {
            json = new JSONObject();
        } else {
            try {
                json = new JSONObject(transData);
            } catch (JSONException e) {
                json = new JSONObject();
            }
        }
        try {
            json.put("amt", amount);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /**
     * Returns true when it consumed the back press by closing the overlay in editable mode.
     * Otherwise it returns false so the caller can handle the press.
     */
    public boolean onKeyBack() {
        if (canEditAmount && payStyleFragment.getVisibility() == View.VISIBLE) {
            payStyleFragment.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * A missing, unparsable, zero, negative or over-limit "amt" all give amount 0, which means
     * editable mode. For example, {"amt":"2500"} gives amount 2500, inputValue "2500" and display
     * "25.00". The overlay is shown, and it is made non-clickable so it cannot be tapped closed.
     */
    public void setTransData(String transData) {
        this.transData = transData;
        if (!TextUtils.isEmpty(transData)) {
            try {
                JSONObject json = new JSONObject(transData);
                amount = Long.parseLong(json.getString("amt"));
                if (amount <= 0 || amount > 99999999999L) {
                    amount = 0;
                }
            } catch (Exception e) {
                amount = 0;
            }
        } else amount = 0;
        boolean clickAble = true;
        if (amount == 0) {
            inputValue = "";
            canEditAmount = true;
        } else {
            inputValue = "" + amount;
            clickAble = false;
            canEditAmount = false;
            // With a preset amount the sheet opens immediately and the keypad stays blocked,
            // because canEditAmount is false.
            payStyleFragment.setVisibility(View.VISIBLE);
        }
        payStyleFragment.setClickable(clickAble);
        payStyleFragment.setFocusable(clickAble);
        // Refreshes the display from the new inputValue. In editable mode the empty input also
        // runs clear(), which disables confirm.
        refreshMoney();
    }
}
