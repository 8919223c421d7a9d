/*
 * Shows the clients handed over in four parallel string lists and lets the user attach a name to
 * one of them. A tap opens a dialog. Saving replaces any stored name for that client's MAC in the
 * database, then updates the in-memory list so the row redraws at once. The lists come from the
 * starting intent, so index i in each of them belongs to the same client.
 */
package com.calnovia.hotspotmanager;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calnovia.hotspotmanager.database.DataBase;
import com.calnovia.hotspotmanager.database.DataBaseField;

import java.util.ArrayList;

/**
 * Lists the clients that ProgressActivity passes in, and lets the user name one by its MAC
 * address; ProgressActivity's next scan shows that name.
 */
public class DeviceListActivity extends AppCompatActivity {

    /**
     * Parallel lists from the intent extras; the adapter and the save step both index them by list
     * position.
     */
    ArrayList<String> ip, name, mac, reach;
    Adapter_devicelist adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicelist);
        ip = getIntent().getStringArrayListExtra("ip");
        name = getIntent().getStringArrayListExtra("name");
        mac = getIntent().getStringArrayListExtra("mac");
        reach = getIntent().getStringArrayListExtra("reach");
        adapter = new Adapter_devicelist(this, ip, name, mac, reach);
        ListView list = (ListView) findViewById(R.id.list_devices);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askname(position);
            }
        });
    }

    private void askname(final int position) {
        final EditText edit_name = new EditText(this);
        edit_name.setHint("Device name");
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Name this device")
                .setView(edit_name)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", null)
                .show();
        // The button is wired after show() so that an empty name keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a name of only spaces count as empty, so a single space is
                // refused and the dialog stays open.
                String newname = edit_name.getText().toString().trim();
                if (newname.isEmpty()) {
                    edit_name.setError("Enter a name");
                    return;
                }
                DataBase database = new DataBase(getApplicationContext());
                database.open();
                // Deleting before inserting keeps one row per MAC: renaming to Phone and then to
                // Tablet leaves one row, not two. The MAC, not the IP, goes into the
                // DataBaseField.ip column.
                database.delete(DataBase.tbl_ipname, DataBaseField.ip + "=?", new String[]{mac.get(position)});
                ContentValues values = new ContentValues();
                values.put(DataBaseField.ip, mac.get(position));
                values.put(DataBaseField.name, newname);
                database.insert(DataBase.tbl_ipname, values);
                database.close();
                // The adapter reads this same name list, so changing it and notifying redraws the
                // row without a rescan.
                name.set(position, newname);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }
}
