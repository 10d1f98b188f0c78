package com.seldelio.intercomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() {
		AppHarness.registerSounds();
	}

	@Test
	public void phoneThenSmsCodeOpensLoading() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		((EditText) start.findViewById(R.id.etPhoneNamber)).setText("0521234567");
		((Button) start.findViewById(R.id.btnConfirm)).performClick();
		AppHarness.until(() -> start.findViewById(R.id.llSmsPassword).getVisibility() == View.VISIBLE);
		((EditText) start.findViewById(R.id.etSmsmPassword)).setText(AppHarness.backend.getAuthCode("0521234567"));
		((Button) start.findViewById(R.id.btnConfirmSms)).performClick();
		assertNotNull(AppHarness.startNext(LoadingActivity.class));
	}
}
