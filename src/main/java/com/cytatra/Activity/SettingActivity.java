/*
 * Shows the settings screen by placing SettingMainFragment into the container that getContainerId
 * names for BaseFragmentActivity.
 */
package com.cytatra.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cytatra.Fragment.SettingMainFragment;
import com.cytatra.R;

public class SettingActivity extends BaseFragmentActivity {
	@Override
	protected int getContainerId() {
		return R.id.setting;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start: after recreation the fragment manager restores the existing
		// fragment, so adding again would stack a duplicate. The fragment is tagged and
		// back-stacked under its simple class name.
		if (savedInstanceState == null) {
			SettingMainFragment settingMainFragment = new SettingMainFragment();
			getSupportFragmentManager().beginTransaction().add(getContainerId(),
					settingMainFragment, settingMainFragment.getClass().getSimpleName()).addToBackStack
					(settingMainFragment.getClass()
					.getSimpleName())
					.commit();
		}
	}
}
