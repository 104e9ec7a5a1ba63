/*
 * Lists each region with its dialling code and returns the tapped row's code to the caller with
 * result code 2. NAMES and ZONES are parallel arrays: row i is built from both at index i, so the
 * clicked position indexes ZONES directly.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

/**
 * Picks the country or region of a phone number; answers result 2 with its code ("+86") as
 * "zone".
 */
public class ChooseZoneActivity extends BaseActivity {

    private static final String[] NAMES = {"中国大陆", "中国香港", "中国澳门", "中国台湾", "美国", "加拿大", "新加坡", "马来西亚", "日本", "韩国"};
    /**
     * Must keep the same length and order as NAMES; "+1" appears twice, so both of those rows
     * return the same code.
     */
    private static final String[] ZONES = {"+86", "+852", "+853", "+886", "+1", "+1", "+65", "+60", "+81", "+82"};

    @ViewInject(R.id.zone_listview)
    private ListView zone_listview;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_choose_zone;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.dialog_zone_space), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        String[] rows = new String[NAMES.length];
        // Row example: index 1 gives "中国香港  +852".
        for (int i = 0; i < rows.length; i++) rows[i] = NAMES[i] + "  " + ZONES[i];
        zone_listview.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @OnItemClick(R.id.zone_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Callers must check for result 2, not RESULT_OK; for example, tapping the second row
        // returns "+852".
        setResult(2, new Intent().putExtra("zone", ZONES[position]));
        finish();
    }
}
