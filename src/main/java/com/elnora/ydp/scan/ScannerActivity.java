/*
 * Hosts the scan screen and returns the first barcode it receives to the caller. start opens it
 * with startActivityForResult, and updateBarcode, called by whatever holds this activity as its
 * OnBarcodeListener, puts the text under BARCODE with RESULT_OK and finishes. The action bar gets
 * a back arrow and a colour. The save menu item stays hidden while isSaveEnable returns false.
 */
package com.elnora.ydp.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.soldevel.common.PermissionActivity;
import com.elnora.ydp.R;

public class ScannerActivity extends PermissionActivity implements OnBarcodeListener {
    public static final String BARCODE = "barcode";
    /**
     * Request code that callers may pass to start and compare in onActivityResult.
     */
    public static final int REQUESTCODE = 0x4f;

    public static void start(Activity context, int requestCode) {
        Intent starter = new Intent(context, ScannerActivity.class);
        context.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        initActionBarBackground();
    }

    protected void initActionBarBackground() {
        // getSupportActionBar returns null when the theme has no action bar; the resulting
        // exception is caught and printed, leaving the default look.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);//显示返回按钮
            actionBar.setDisplayShowHomeEnabled(false);
            //设置标题栏背景色
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.common_color_status_bar));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateBarcode(String barCode) {
        Intent intent = new Intent();
        intent.putExtra(BARCODE, barCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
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
            case android.R.id.home:
                finish();
                // Home closes the screen without setting a result, so the caller receives
                // RESULT_CANCELED.
                return false;
            case R.id.action_save:
                // Save is consumed without doing anything.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onMenuInflater(Menu menu) {
        getMenuInflater().inflate(R.menu.menus, menu);
        // The save item is both hidden and disabled while isSaveEnable returns false; a subclass
        // can override isSaveEnable to show it.
        initMenuItem(menu, R.id.action_save, isSaveEnable());
    }

    private void initMenuItem(Menu menu, int resId, boolean isEnable) {
        MenuItem menuItem = menu.findItem(resId);
        menuItem.setVisible(isEnable);
        menuItem.setEnabled(isEnable);
    }

    protected boolean isSaveEnable() {
        return false;
    }
}
