package com.galnovik.android.melridex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The app's start in its host here (README): IpApplication and the launcher SplashScreenActivity
 * under Robolectric, against the server replacement already running at the app's default address
 * (app_server), printing what each screen shows. Not a test of CI: run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		// the host hands MyService's own binder to bindService, as the platform does
		MyService service = Robolectric.buildService(MyService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MyService.class),
				service.onBind(new Intent(RuntimeEnvironment.getApplication(), MyService.class)));
		final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		show(splash);
		final Intent[] next = new Intent[1];
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		});
		System.out.println("server " + MelridexContext.mServerInfo.getUrl() + " answered: registration "
				+ (MelridexContext.mServerInfo.getEnableReg() == 1 ? "open" : "closed") + ", contacts "
				+ MelridexContext.mServerInfo.getEnableContacts());
		show(Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class),
				next[0]).setup().get());
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			TextView t = (TextView) v;
			String hint = t.getHint() == null ? "" : " (" + t.getHint() + ")";
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + t.getText() + hint);
		} else if (v instanceof TextView && ((TextView) v).getHint() != null) {
			System.out.println("  [" + v.getClass().getSimpleName() + "] (" + ((TextView) v).getHint() + ")");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
