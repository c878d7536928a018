/*
 * Shows a three-column grid of payment options read from a content provider and returns a JSON
 * result to its caller. onCreate checks the incoming amount, builds SynthPayView, loads the
 * entries through getPayEntrys (which also sets hasCash and applies the saved order), pads the
 * list with empty cells and binds the adapter. The user can reorder options by long-press drag,
 * and each move writes the new order to SharedPreferences for loadSort to read on the next launch.
 * A tap on an entry calls its pay method, and the cash view starts request 1000, whose result
 * onActivityResult passes through unchanged. A back press or cancel goes through onResult.
 */
package com.dorsaza.synthpayplugin;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsaza.synthpayplugin.data.EmptyPayItem;
import com.dorsaza.synthpayplugin.data.ItemPayEntry;
import com.dorsaza.synthpayplugin.data.PayEntry;
import com.dorsaza.synthpayplugin.res.SynthPayColor;
import com.dorsaza.synthpayplugin.res.SynthPayDrawable;
import com.dorsaza.synthpayplugin.res.SynthPayID;
import com.dorsaza.synthpayplugin.util.BitmapStringUtils;
import com.dorsaza.synthpayplugin.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynthPayPluginActivity extends Activity implements View.OnClickListener {
    /**
     * Read from the launch extras and used only as a log tag here.
     */
    private String UlightPkgName;

    /**
     * Set by getPayEntrys when the provider lists the cash row, and read at the end of onCreate,
     * so it must be filled before the cash view's visibility is set.
     */
    private boolean hasCash = false;
    private SynthPayView synthPayView;
    private GridView gridViewView;
    private PayEntryAdapter payEntryAdapter;

    /**
     * Pads the list in place so the grid always shows whole rows of three and at least nine cells.
     * With 4 entries this adds 5 empties, giving 9. With 10 entries, 10 % 3 = 1, so it adds 2,
     * giving 12. A multiple of three above nine gets no padding.
     */
    private void fillEmptyPayItem(List<PayEntry> payEntries) {
        int count = 0;
        if (payEntries.size() <= 9) {
            count = 9 - payEntries.size();
        } else if (payEntries.size() % 3 != 0) {
            count = 3 - payEntries.size() % 3;
        }

        for (int i = 0; i < count; i++) {
            payEntries.add(new EmptyPayItem());
        }
    }

    /**
     * Feeds the grid from its own copy of the entry list. Drag moves reorder that copy directly,
     * so the list passed to the constructor is not updated later.
     */
    class PayEntryAdapter extends BaseAdapter {
        public ArrayList<PayEntry> data = new ArrayList<PayEntry>();
        /**
         * Index of the cell being dragged. onLongClick sets it, and each move during the drag
         * updates it to the cell's new index.
         */
        private int startPos;

        public PayEntryAdapter(ArrayList<PayEntry> payEntries) {

            this.data.addAll(payEntries);
        }

        class ViewHolder {
            ImageView iv_pay_icon;
            TextView tv_pay_name;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public PayEntry getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The position and item are captured by the listeners below, so these must be attached
            // again on every bind and not only when the view is first created.
            final PayEntry item = getItem(position);
            View view;
            ViewHolder holder;
            if (convertView == null) {
                view = getPayEntryView();
                holder = new ViewHolder();
                holder.iv_pay_icon = (ImageView) view.findViewById(SynthPayID.IV_PAY_ICON);
                holder.tv_pay_name = (TextView) view.findViewById(SynthPayID.TV_PAY_NAME);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Recycled views may still carry a real entry's listeners, so empty cells clear all
            // three to stay inert and to accept no drops.
            if (item instanceof EmptyPayItem) {
                view.setBackground(SynthPayDrawable.getItemDisableBg(SynthPayPluginActivity.this));
                holder.iv_pay_icon.setImageBitmap(null);
                holder.tv_pay_name.setText("");
                view.setOnDragListener(null);
                view.setOnLongClickListener(null);
                view.setOnClickListener(null);
            } else {
                view.setBackground(SynthPayDrawable.getItemBg(SynthPayPluginActivity.this));
                holder.iv_pay_icon.setImageBitmap(item.getIcon());
                holder.tv_pay_name.setText(item.getName());
                view.setOnDragListener(new View.OnDragListener() {
                    @Override
                    public boolean onDrag(View v, DragEvent event) {
                        switch (event.getAction()) {
                            // Entering another cell while dragging moves the dragged entry there
                            // at once. For example, with startPos 1 and position 4, the entry
                            // moves from index 1 to index 4. The order is then saved, the grid is
                            // redrawn, the shifted cells are animated, and startPos becomes 4 so
                            // the next move starts from the new spot.
                            case DragEvent.ACTION_DRAG_ENTERED:
                                if (startPos != position) {
                                    PayEntry entry = data.remove(startPos);
                                    data.add(position, entry);
                                    save();
                                    notifyDataSetChanged();
                                    move(startPos, position);
                                    startPos = position;
                                }
                                break;
                        }
                        // Returning true for every event, including drag start, keeps this cell
                        // receiving the later enter events of the drag.
                        return true;
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        startPos = position;
                        // The drag carries the entry name as plain text. The move itself relies on
                        // startPos and does not read this data.
                        ClipData.Item clipItem = new ClipData.Item(item.getName());
                        String[] clipDescription = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};
                        ClipData dragData = new ClipData(item.getName(), clipDescription, clipItem);
                        return v.startDrag(dragData, new View.DragShadowBuilder(v), null, 0);
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the transaction JSON that onCreate gave to SynthPayView.
                        item.pay(synthPayView.getTransData());
                    }
                });
            }
            return view;
        }

        /**
         * Animates the cells between the two positions, which now hold the entries that shifted by
         * one slot. Each animation starts at the cell's old place and slides to its new place over
         * 300 ms, with a grid of three columns assumed.
         */
        private void move(int fromPos, int toPos) {
            if (fromPos == toPos) {
                return;
            }

            if (fromPos > toPos) {
                // Moving backward shifts the cells toPos+1..fromPos one slot to the right. A cell
                // in column 0 came from the end of the row above, so it starts two cells right and
                // one row up. Any other cell starts one cell left.
                for (int i = fromPos; i > toPos; i--) {
                    Animation animation;
                    if (i % 3 == 0) {
                        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
                    } else {
                        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                    }
                    animation.setDuration(300);
                    View view = gridViewView.getChildAt(i - gridViewView.getFirstVisiblePosition());
                    view.clearAnimation();
                    view.startAnimation(animation);
                }
            } else {
                // Moving forward shifts the cells fromPos..toPos-1 one slot to the left. A cell in
                // column 2 came from the start of the row below, so it starts two cells left and
                // one row down. Any other cell starts one cell right.
                for (int i = fromPos; i < toPos; i++) {
                    Animation animation;
                    if (i % 3 == 2) {
                        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
                    } else {
                        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                    }
                    animation.setDuration(300);
                    // Grid children are indexed from the first visible cell, so the adapter
                    // position is offset by getFirstVisiblePosition.
                    View view = gridViewView.getChildAt(i - gridViewView.getFirstVisiblePosition());
                    view.clearAnimation();
                    view.startAnimation(animation);
                }
            }
        }

        /**
         * Stores the current order as a JSON array of appName+bizName keys, skipping the empty
         * cells. Every other cell is cast to ItemPayEntry, which holds here because getPayEntrys
         * creates only that type. apply() writes the preferences in the background.
         */
        private void save() {
            JSONArray array = new JSONArray();
            for (PayEntry entry : data) {
                if (entry instanceof EmptyPayItem) {
                    continue;
                }
                ItemPayEntry itemPayEntry = (ItemPayEntry) entry;
                array.put(itemPayEntry.getAppName() + itemPayEntry.getBizName());
            }
            SharedPreferences preferences = getSharedPreferences("trans_sort", MODE_PRIVATE);
            preferences.edit().putString("casher_sort", array.toString()).apply();
        }
    }


    /**
     * Builds one grid cell in code: a 110dp-high centred column holding a 45dp icon above a 13sp
     * name. The ids are set so that getView's ViewHolder can find both views.
     */
    private View getPayEntryView() {
        LinearLayout pay_entry = new LinearLayout(this);
        pay_entry.setGravity(Gravity.CENTER);
        pay_entry.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dp2px(this, 110));
        pay_entry.addView(linearLayout, linearLayoutParams);

        ImageView iv_pay_icon = new ImageView(this);
        iv_pay_icon.setId(SynthPayID.IV_PAY_ICON);
        iv_pay_icon.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(DeviceUtil.dp2px(this, 45), DeviceUtil.dp2px(this, 45));
        ivParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(iv_pay_icon, ivParams);

        TextView tv_pay_name = new TextView(this);
        tv_pay_name.setId(SynthPayID.TV_PAY_NAME);
        tv_pay_name.setGravity(Gravity.CENTER);
        tv_pay_name.setIncludeFontPadding(false);
        tv_pay_name.setTextColor(SynthPayColor.HEADER_TITLE_COLOR);
        tv_pay_name.setTextSize(13);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(0, DeviceUtil.dp2px(this, 6), 0, 0);
        linearLayout.addView(tv_pay_name, tvParams);
        return pay_entry;
    }

    /**
     * Reorders the list in place to match the saved keys, then appends entries that have no saved
     * key in their provider order. For example, with saved keys ["AB","CD"] and entries with keys
     * CD, XY, AB, the result is AB, CD, XY. Keys whose entry no longer exists leave null slots,
     * and those slots are skipped.
     */
    private void loadSort(ArrayList<PayEntry> payEntries) {
        List<String> sort = new ArrayList<String>();
        SharedPreferences preferences = getSharedPreferences("trans_sort", MODE_PRIVATE);
        String sortStr = preferences.getString("casher_sort", "");
        try {
            if (!TextUtils.isEmpty(sortStr)) {
                JSONArray sortArray = new JSONArray(sortStr);
                for (int i = 0; i < sortArray.length(); i++) {
                    sort.add(sortArray.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unreadable saved data leaves the provider order as it is.
            return;
        }

        if (sort.size() == 0) {
            return;
        }

        List<PayEntry> sortEntries = new ArrayList<PayEntry>();
        List<PayEntry> unSortEntris = new ArrayList<PayEntry>();
        for (int i = 0; i < sort.size(); i++) {
            sortEntries.add(null);
        }

        for (PayEntry payEntry : payEntries) {
            if (payEntry instanceof ItemPayEntry) {
                ItemPayEntry itemPayEntry = (ItemPayEntry) payEntry;
                // When two entries share a key, the later one takes the slot and the earlier one
                // is dropped. Entries that are not ItemPayEntry are dropped as well.
                int id = sort.indexOf(itemPayEntry.getAppName() + itemPayEntry.getBizName());
                if (id != -1) {
                    sortEntries.set(id, payEntry);
                } else {
                    unSortEntris.add(payEntry);
                }
            }
        }

        payEntries.clear();
        for (PayEntry payEntry : sortEntries) {
            if (payEntry != null) {
                payEntries.add(payEntry);
            }
        }

        for (PayEntry payEntry : unSortEntris) {
            if (payEntry != null) {
                payEntries.add(payEntry);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public ArrayList<PayEntry> getPayEntrys() {
        ArrayList<PayEntry> entries = new ArrayList<PayEntry>();
        Uri uri = Uri.parse("content://com.dorsaza.tss.mastercontrol.paystylelist");

        try {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String stringImg = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    String appName = cursor.getString(cursor.getColumnIndexOrThrow("appName"));
                    String transId = cursor.getString(cursor.getColumnIndexOrThrow("transId"));
                    // The row named "现金" (cash) is not placed in the grid. It only turns on the
                    // separate cash view.
                    if ("现金".equals(name)) {
                        hasCash = true;
                        continue;
                    } else {
                        Bitmap bitmap = BitmapStringUtils.convertStringToBitmap(stringImg);
                        PayEntry itemPayEntry = new ItemPayEntry(this, bitmap, name, appName, transId);
                        entries.add(itemPayEntry);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadSort(entries);
        return entries;
    }

    @Override
    public void onClick(View v) {
        Log.d("SynthPayPluginActivity", "id = " + v.getId());
        Log.d("SynthPayPluginActivity", "IV_BACK_ID = " + v.getId());
        // The back view and the cash view are the only views registered with this listener.
        switch (v.getId()) {
            // The cash view and the back view (SynthPayView sets their ids).
            case SynthPayID.TV_CASH:
                Intent intent = new Intent("com.dorsaza.transcontroller.cashpay");
                intent.setPackage("com.dorsaza.tss.mastercontrol");
                // The amount comes from SynthPayView, and its result returns through
                // onActivityResult under request code 1000.
                intent.putExtra("amount", synthPayView.getAmount());
                startActivityForResult(intent, 1000);
                break;

            case SynthPayID.IV_BACK_ID:
                onResult(false, "用户取消");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, which this method calls
        // further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 获取传入参数信息
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle && bundle.containsKey("UlightPkgName")) {
            UlightPkgName = bundle.getString("UlightPkgName");
        }
        String transData = null;

        // The amount is accepted only from 1 to 99999999999. A value outside that range, or one
        // that fails to parse, is reported to the caller with an error message.
        if (null != bundle && bundle.containsKey("transData")) {
            transData = bundle.getString("transData");
            try {
                JSONObject object = new JSONObject(transData);
                if (object.has("amt")) {
                    long amount = Long.parseLong(object.getString("amt"));
                    if (amount <= 0 || amount > 99999999999L) {
                        onResult(false, "金额超限！");
                    }
                }
            } catch (Exception e) {
                onResult(false, "参数错误！");
            }
        }
        synthPayView = new SynthPayView(this);
        setContentView(synthPayView.getRootView());
        synthPayView.getBackView().setOnClickListener(this);
        synthPayView.getCashView().setOnClickListener(this);
        // Stores the raw transaction JSON in the view, where entry taps and the cash amount read
        // it back.
        synthPayView.setTransData(transData);
        gridViewView = synthPayView.getGridViewView();
        // Padding must come before the adapter is built, because the adapter copies the list.
        ArrayList<PayEntry> payEntries = getPayEntrys();
        fillEmptyPayItem(payEntries);
        payEntryAdapter = new PayEntryAdapter(payEntries);
        gridViewView.setAdapter(payEntryAdapter);
        // hasCash is set only when the provider lists the cash option; otherwise the cash view stays hidden.
        synthPayView.getCashView().setVisibility(hasCash ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(UlightPkgName, "back is down");
            // SynthPayView handles the back key first. Only when it returns false does the screen
            // close as a user cancel.
            if (!synthPayView.onKeyBack()) {
                onResult(false, "用户取消");
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Consume the home key
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        Log.d("SynthPayPluginActivity", "finish called");
        super.finish();
    }

    /**
     * Builds the caller's result: top-level resultCode "0", plus a nested transData whose resCode
     * is "00" on success and "FF" otherwise, with msg as the description. The result is always
     * RESULT_OK, and the activity finishes even if building the JSON fails.
     */
    private void onResult(boolean success, String msg) {
        try {
            JSONObject object = new JSONObject();
            object.put("appName", "");
            object.put("transId", "");
            object.put("resultCode", "0");
            object.put("resultMsg", msg);
            JSONObject tempObj = new JSONObject();
            tempObj.put("resCode", success ? "00" : "FF");
            tempObj.put("resDesc", msg);
            object.put("transData", tempObj);
            Intent intent = new Intent();
            intent.putExtra("result", object.toString());
            setResult(RESULT_OK, intent);
        } catch (JSONException e) {
        }
        finish();
    }

    /**
     * @return the UlightPkgName
     */
    public String getUlightPkgName() {
        return UlightPkgName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request 1000, from the cash screen or the cash payment launch, are passed on
        // unchanged as this activity's own result.
        if (requestCode == 1000) {
            setResult(resultCode, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
