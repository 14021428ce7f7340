/*
 * Callback contract for a list row's switch, passing the shield of that row and the switch's new
 * state.
 */
package com.welredex.android.listener;

import com.welredex.android.entity.ShieldEntity;

/**
 * Reports a row's switch turned on or off by the user, with the shield of that row.
 */
public interface OnListItemSwitchChangeListener {

	void onSwitchChange(ShieldEntity shieldEntity, boolean isChecked);

}
