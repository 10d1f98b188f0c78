package com.seldelio.intercomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quickblox.chat.QBChatService;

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
		AppHarness.prepare();
	}

	@Test
	public void phoneThenSmsCodeOpensLoading() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		((EditText) start.findViewById(R.id.etPhoneNamber)).setText(AppHarness.PHONE);
		((Button) start.findViewById(R.id.btnConfirm)).performClick();
		AppHarness.until(() -> start.findViewById(R.id.llSmsPassword).getVisibility() == View.VISIBLE);
		((EditText) start.findViewById(R.id.etSmsmPassword)).setText(AppHarness.backend.getAuthCode(AppHarness.PHONE));
		((Button) start.findViewById(R.id.btnConfirmSms)).performClick();
		assertNotNull(AppHarness.startNext(LoadingActivity.class));
	}

	@Test
	public void loadReachesMainScreen() {
		MainActivity main = AppHarness.mainScreen();
		AppHarness.until(() -> QBChatService.getInstance().isLoggedIn());
		assertNotNull(main);
	}
}
