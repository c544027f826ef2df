/*
 * Settings screen that lets the user choose between the 58 and 80 receipt widths and stores the
 * choice with MMKVHelper under the "printModelSize" key. The two width rows act as a pair by
 * toggling their check images. The stored value is read from which check is visible, and only when
 * the save menu item is pressed, so leaving through the home button keeps the old value. A list
 * adapter with single selection by id is also defined; it shows a check on the selected
 * PrintModelItemVo.
 */
package com.elnora.ydp.print;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.util.MMKVHelper;
import com.elnora.ydp.AppActivity;
import com.elnora.ydp.R;

import java.util.ArrayList;
import java.util.List;

public class PrintModelSetActivity extends AppActivity {
    private PrintModelAdapter printModelAdapter;
    private View rlPrint58,rlPrint80;
    private ImageView ivSelected58,ivSelected80;
    private ListViewForScrollView lfsModel;
    private ArrayList<PrintModelItemVo> listModels;


    /**
     * Opens the screen with no extras; its state comes from MMKVHelper.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, PrintModelSetActivity.class);
        context.startActivity(starter);
    }

    @Nullable
    @Override
    protected MvpPresenter initPresenter() {
        // No presenter; the screen works directly with its views and MMKVHelper.
        return null;
    }

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        initActionBarBackground();
        initPrintModel();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_print_model_set;
    }

    protected void initActionBarBackground() {
        try {
            // A missing action bar throws inside the try and is only logged, so the screen still
            // opens.
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            ColorDrawable drawable = new ColorDrawable(ContextCompat.getColor(this, R.color.common_color_status_bar));
            getSupportActionBar().setBackgroundDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPrintModel() {
        rlPrint58=findViewById(R.id.rlPrint58);
        rlPrint80=findViewById(R.id.rlPrint80);
        ivSelected58 = findViewById(R.id.ivSelected58);
        ivSelected80 = findViewById(R.id.ivSelected80);
        lfsModel = findViewById(R.id.lfsModel);
        printModelAdapter = new PrintModelAdapter();
        listModels = new ArrayList<>();
        // A tap marks the tapped model by id through modifySelected.
        lfsModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrintModelItemVo item = printModelAdapter.getItem(position);
                modifySelected(item);
            }
        });
        // The saved size is marked when the screen opens, 58 when none was saved.
        int printModelSize = MMKVHelper.getInt("printModelSize", 58);
        // Any saved value other than 58 marks the 80 row.
        if(printModelSize==58){
            ivSelected58.setVisibility(View.VISIBLE);
            ivSelected80.setVisibility(View.GONE);
        }else{
            ivSelected58.setVisibility(View.GONE);
            ivSelected80.setVisibility(View.VISIBLE);
        }
        rlPrint58.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already checked does nothing; otherwise the checks
                // swap, so one of the two checks is visible at any time.
                if(ivSelected58.getVisibility()==View.GONE){
                    ivSelected58.setVisibility(View.VISIBLE);
                    ivSelected80.setVisibility(View.GONE);
                }
            }
        });
        rlPrint80.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ivSelected80.getVisibility()==View.GONE){
                    ivSelected80.setVisibility(View.VISIBLE);
                    ivSelected58.setVisibility(View.GONE);
                }
            }
        });
    }



    /**
     * Marks the list item whose id equals the given item's id and clears every other one, then
     * redraws. A null id clears all of them, and nothing happens when the adapter has no data.
     */
    public void modifySelected(PrintModelItemVo item) {
        List<PrintModelItemVo> listData = printModelAdapter.getListData();
        if (listData != null && listData.size() > 0) {
            for (PrintModelItemVo itemTemp : listData) {
                Long id = item.getId();
                Long newId = itemTemp.getId();
                if (id != null && id.equals(newId))
                    itemTemp.setSelected(true);
                else
                    itemTemp.setSelected(false);
            }
            printModelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The check images are the only state kept: 58 is saved when its check shows, 80 otherwise,
     * and the screen then closes.
     */
    private void toSavePrintModel() {
        if(ivSelected58.getVisibility()==View.VISIBLE){
            MMKVHelper.putInt("printModelSize", 58);
        }else{
            MMKVHelper.putInt("printModelSize", 80);
        }
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        onMenuInflater(menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Home closes the screen without saving and returns false.
            case android.R.id.home:
                finish();
                return false;
            case R.id.action_save:
                onSelectedSave();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The save item's visibility and enabled state both follow isSaveEnable, which subclasses can
     * override.
     */
    protected void onMenuInflater(Menu menu) {
        getMenuInflater().inflate(R.menu.menus, menu);
        boolean saveEnable = isSaveEnable();
        initMenuItem(menu, R.id.action_save, saveEnable);
    }

    private void initMenuItem(Menu menu, int menuId, boolean visibile) {
        MenuItem menuItem = menu.findItem(menuId);
        menuItem.setVisible(visibile);
        menuItem.setEnabled(visibile);
    }

    /**
     * Always true here, so the save item is always shown.
     */
    protected boolean isSaveEnable() {
        return true;
    }

    protected void onSelectedSave() {
        toSavePrintModel();
    }


    class PrintModelAdapter extends BaseObjAdapter<PrintModelItemVo> {
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(PrintModelSetActivity.this.getContext()).inflate(R.layout.item_print_equipment, null);
                viewHolder.tvEquipment = convertView.findViewById(R.id.tvEquipment);
                viewHolder.ivConnected = convertView.findViewById(R.id.ivConnected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PrintModelItemVo item = getItem(i);
            viewHolder.tvEquipment.setText(item.getName());
            if(item.isSelected())
                viewHolder.ivConnected.setVisibility(View.VISIBLE);
            else
                viewHolder.ivConnected.setVisibility(View.GONE);
            return convertView;
        }
    }

    class ViewHolder {
        TextView tvEquipment;
        ImageView ivConnected;
    }
}
