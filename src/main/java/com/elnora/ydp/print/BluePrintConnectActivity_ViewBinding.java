/*
 * Wires BluePrintConnectActivity's four view fields to views in its layout by id, and clears them
 * again on unbind. The one-argument constructor searches the activity's whole window. If a view is
 * missing or has the wrong type, the Butter Knife lookup throws instead of leaving the field null.
 */
package com.elnora.ydp.print;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnora.ydp.R;

public class BluePrintConnectActivity_ViewBinding implements Unbinder {
	private BluePrintConnectActivity target;

	@UiThread
	public BluePrintConnectActivity_ViewBinding(BluePrintConnectActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public BluePrintConnectActivity_ViewBinding(BluePrintConnectActivity target, View source) {
		this.target = target;

		target.rlPrintEquipment = Utils.findRequiredView(source, R.id.rlPrintEquipment, "field 'rlPrintEquipment'");
		target.rlPrintModel = Utils.findRequiredView(source, R.id.rlPrintModel, "field 'rlPrintModel'");
		target.tvEquipmentName = Utils.findRequiredViewAsType(source, R.id.tvEquipmentName, "field 'tvEquipmentName'", TextView.class);
		target.tvModelName = Utils.findRequiredViewAsType(source, R.id.tvModelName, "field 'tvModelName'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		BluePrintConnectActivity target = this.target;
		// A second call to unbind fails here because the first call already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.rlPrintEquipment = null;
		target.rlPrintModel = null;
		target.tvEquipmentName = null;
		target.tvModelName = null;
	}
}
