/*
 * Tests two dialog behaviours on a plain Activity. The first is how BaseDialog's cancelable-type
 * constants map onto the dialog's cancel flags. The second is that a ListDialog row marked as
 * cancel only closes the dialog, while an ordinary row closes it and reaches the click listener
 * with its own item.
 */
package com.soldevel.common.dialog;

import android.app.Activity;
import android.view.ViewGroup;

import com.soldevel.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void cancelableTypes() {
        // NO_CANCELED is expected to leave the dialog not cancelable at all.
        // IS_CANCELED_ON_TOUCH_OUTSIDE makes it cancelable and also cancelable by a touch outside.
        PrintTipsDialog fixed = new PrintTipsDialog.Builder(activity).setCancelableType(BaseDialog.NO_CANCELED).build();
        assertFalse(shadowOf(fixed).isCancelable());
        PrintTipsDialog outside = new PrintTipsDialog.Builder(activity)
                .setCancelableType(BaseDialog.IS_CANCELED_ON_TOUCH_OUTSIDE).build();
        assertTrue(shadowOf(outside).isCancelable());
        assertTrue(shadowOf(outside).isCancelableOnTouchOutside());
    }

    @Test
    public void listDialogCancelItemOnlyDismisses() throws CloneNotSupportedException {
        ListDialog.ListItem item = new ListDialog.ListItem();
        item.setContent("today");
        // The cancel row is a clone of the first item, so the two differ only after setContent and
        // setCancel. assertSame later shows the listener gets the original object, not a copy.
        ListDialog.ListItem cancel = (ListDialog.ListItem) item.clone();
        cancel.setContent("cancel");
        cancel.setCancel(true);
        List<ListDialog.ListItem> data = new ArrayList<>();
        data.add(item);
        data.add(cancel);
        final List<ListDialog.ListItem> clicked = new ArrayList<>();
        ListDialog dialog = new ListDialog.Builder(activity).setData(data)
                .setOnListItemClickListener(new ListDialog.OnListItemClickListener<ListDialog.ListItem>() {
                    @Override
                    public void onItemClick(ListDialog.ListItem listItem) {
                        clicked.add(listItem);
                    }
                }).build();
        // Rows are taken by child index in listContainer, in data order: index 1 is the cancel row
        // and index 0 the ordinary one. The container is looked up before show, so it must already
        // exist once build returns.
        ViewGroup rows = dialog.findViewById(R.id.listContainer);

        // The same dialog is shown again for the second click, so one ListDialog can be reopened
        // after a row has dismissed it.
        dialog.show();
        rows.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(clicked.isEmpty());

        dialog.show();
        rows.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, clicked.size());
        assertSame(item, clicked.get(0));
    }
}
