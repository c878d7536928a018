/*
 * Holds the icon and label of the cash payment option and, when paid, opens another package's cash
 * payment screen with the amount taken from the transaction JSON. The given activity shows toasts
 * and starts that screen for a result under request code 1000, so the result comes back through
 * that activity's onActivityResult.
 */
package com.dorsaza.cashier.data;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class CashPayItem implements PayEntry
{
    private Bitmap icon;
    private String name;
    private Activity activity;
    private String transId;
    private String appName;

    public CashPayItem(Activity activity, Bitmap icon, String name, String appName, String transId)
    {
        this.activity = activity;
        this.icon = icon;
        this.name = name;
        this.transId = transId;
        this.appName = appName;
    }

    @Override
    public Bitmap getIcon()
    {
        return icon;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void pay(String transData)
    {
        Intent intent = new Intent();
        intent.setAction("com.dorsaza.transcontroller.cashpay");
        intent.setClassName("com.dorsaza.tss.mastercontrol", "com.dorsaza.launcher.ui.activity.CashPayActivity");
        try
        {
            JSONObject obj = new JSONObject(transData);
            String amt = obj.getString("amt");
            // An empty amount shows a toast and returns without opening anything.
            if (TextUtils.isEmpty(amt))
            {
                Toast.makeText(activity, "金额不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // A non-numeric "amt" throws NumberFormatException, which is handled like a JSON error.
            intent.putExtra("amount", Long.parseLong(amt));
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        // A JSON or number error also reaches this line, so the screen then opens without an
        // "amount" extra.
        activity.startActivityForResult(intent, 1000);
    }
}
