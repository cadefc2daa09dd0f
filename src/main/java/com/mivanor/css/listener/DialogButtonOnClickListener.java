/*
 * Contract for a click callback: a single onClick method that receives the tapped View.
 */
package com.mivanor.css.listener;

import android.view.View;

public interface DialogButtonOnClickListener {
	public void onClick(View v);
}
