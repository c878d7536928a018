/*
 * Lets the user pick one of the adapter's bonded bluetooth devices and hands its address back to
 * the caller in the "mac" extra with RESULT_OK. When bluetooth is missing or switched off, it
 * shows a short toast and closes at once, so the caller gets no OK result.
 */
package com.jalvelio.webproject.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired bluetooth devices; the one picked goes back to the caller as "mac".
 */
public class BtDeviceActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no bluetooth. The return keeps the rest of onCreate
        // from running after finish().
        if (adapter == null || !adapter.isEnabled()) {
            Toast.makeText(this, "请打开蓝牙", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The bonded set is copied into a list so a row's position indexes the same device: names
        // is filled in this order, so row 2 is devices.get(2).
        final List<BluetoothDevice> devices = new ArrayList<>(adapter.getBondedDevices());
        List<String> names = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            names.add(device.getName() + "\n" + device.getAddress());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Leaving with the back key instead sets no result, so the caller sees the pick as
            // cancelled.
            setResult(RESULT_OK, new Intent().putExtra("mac", devices.get(position).getAddress()));
            finish();
        });
        setContentView(list);
    }
}
