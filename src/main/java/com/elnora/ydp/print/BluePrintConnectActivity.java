/*
 * Shows the printer settings screen. Two rows open the equipment and template setup screens, and
 * two labels show the current choices. Each onResume refreshes the labels, so coming back from
 * either setup screen shows the new selection. The device label uses a static value held by
 * PrintEquipmentSetActivity, and the template label reads the "printModelName" key from MMKV
 * storage. The save menu entry is hidden unless a subclass turns it on.
 */
package com.elnora.ydp.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;


import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.util.MMKVHelper;
import com.elnora.ydp.AppActivity;
import com.elnora.ydp.R;

public class BluePrintConnectActivity extends AppActivity {

	/**
	 * These four views are assigned by BluePrintConnectActivity_ViewBinding from the layout ids
	 * with the same names.
	 */
	View rlPrintEquipment;

	View rlPrintModel;

	TextView tvEquipmentName;

	TextView tvModelName;

	public static void start(Context context) {
		Intent starter = new Intent(context, BluePrintConnectActivity.class);
		context.startActivity(starter);
	}

	@Nullable
	@Override
	protected MvpPresenter initPresenter() {
		return null;
	}

	@Override
	public void init(@Nullable Bundle savedInstanceState) {
		initActionBarBackground();
		initPrintSet();
	}

	/**
	 * Shows the up arrow without the home icon and colors the bar with the status-bar color. Any
	 * failure, such as a missing action bar, is caught and logged so the screen still opens.
	 */
	protected void initActionBarBackground() {
		try {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.common_color_status_bar));
			getSupportActionBar().setBackgroundDrawable(colorDrawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_blue_print_connect;
	}

	private void initPrintSet() {
		rlPrintEquipment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PrintEquipmentSetActivity.start(BluePrintConnectActivity.this);
			}
		});
		rlPrintModel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PrintModelSetActivity.start(BluePrintConnectActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Looks the device up again from the default adapter by the stored device's address and
		// shows its name. When no device has been chosen, the label is cleared.
		if (PrintEquipmentSetActivity.mBluetoothDeviceVo != null) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice blueDevice = mBluetoothAdapter.getRemoteDevice(PrintEquipmentSetActivity.mBluetoothDeviceVo.getDevice().getAddress());
			if (blueDevice != null) {
				tvEquipmentName.setText(blueDevice.getName());
			}
		} else {
			tvEquipmentName.setText("");
		}
		String printModeName = MMKVHelper.getString("printModelName", null);
		// A null or empty value means no template was saved, so a fixed default-template label is
		// shown.
		if (TextUtils.isEmpty(printModeName)) {
			tvModelName.setText("默认模板(系统)");
		} else {
			tvModelName.setText(printModeName);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		onMenuInflater(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The up arrow closes this screen.
			case android.R.id.home:
				finish();
				return false;
			case R.id.action_save:
				onSelectedSave();
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onMenuInflater(Menu menu) {
		getMenuInflater().inflate(R.menu.menus, menu);
		// The save item is shown and enabled only when isSaveEnable returns true, which it never
		// does in this class.
		initMenuItem(menu, R.id.action_save, isSaveEnable());
	}

	private void initMenuItem(Menu menu, int id, boolean defaultVal) {
		MenuItem saveItem = menu.findItem(id);
		saveItem.setVisible(defaultVal);
		saveItem.setEnabled(defaultVal);
	}

	/**
	 * Subclasses can override this together with onSelectedSave to offer a save action.
	 */
	protected boolean isSaveEnable() {
		return false;
	}

	protected void onSelectedSave() {
	}

}
