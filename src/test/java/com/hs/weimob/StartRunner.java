package com.hs.weimob;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the host would: WeimobEntryActivity inside the manifest's Application, against
 * the backend at -Dweimob.server. It follows every activity the app starts, answers an optional
 * update dialog with its cancel button, and with -Dweimob.login/-Dweimob.password goes through the
 * guide, the login screen and the account picker. It prints the texts of the screen it reaches and
 * writes a PNG of it (-Dweimob.png, default target/app-start.png). Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	@Test
	public void start() throws Exception {
		allowEmbeddedActivities();
		Activity screen = follow(build(WeimobEntryActivity.class, null));
		String login = System.getProperty("weimob.login");
		for (int i = 0; login != null && i < 5 && !(screen instanceof WeimobMainGroupActivity); i++) {
			if (screen instanceof WeimobGuideActivity) {
				enterFromGuide(screen);
			} else if (screen instanceof WeimobLoginActivity) {
				((EditText) screen.findViewById(R.id.login_username)).setText(login);
				((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("weimob.password", ""));
				screen.findViewById(R.id.login_submit).performClick();
			} else if (screen instanceof WeimobUserSelectActivity) {
				screen.findViewById(R.id.common_toplayout_right).performClick();
			}
			screen = follow(screen);
		}
		System.out.println("screen: " + screen.getClass().getName());
		for (String text : texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		String png = System.getProperty("weimob.png", "target/app-start.png");
		screenshot(screen, png);
		System.out.println("picture: " + png);
	}

	/**
	 * Robolectric's ActivityThread has no system context, which the sandbox-activity check of
	 * LocalActivityManager (used by the main screen for its tabs) needs: that check is turned off.
	 */
	static void allowEmbeddedActivities() {
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
				Proxy.newProxyInstance(StartRunner.class.getClassLoader(),
						new Class<?>[] { com.android.sdksandbox.flags.FeatureFlags.class }, (proxy, method, args) -> false));
	}

	/** Runs the main looper, its delayed posts and HTTP answers until done holds or 10 s pass. */
	static boolean await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The next activity the app starts (created and resumed), or null when none starts in time. */
	static Activity started() throws Exception {
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null || alert() != null);
		if (next[0] == null) {
			return null;
		}
		if (next[0].getComponent() == null) { // an outside app (the installer): the host's part
			System.out.println("outside app: " + next[0].getAction() + " " + next[0].getData());
			return null;
		}
		return build(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
	}

	static final List<ActivityController<? extends Activity>> built = new ArrayList<ActivityController<? extends Activity>>();

	/**
	 * Creates, starts and resumes an activity. Robolectric's getParent() answers only what its shadow
	 * was told, so the activities a group embeds (LocalActivityManager) are told their group.
	 */
	static <T extends Activity> T build(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		if (controller.get() instanceof ActivityGroup) {
			for (Object record : (List<?>) ReflectionHelpers.getField(((ActivityGroup) controller.get()).getLocalActivityManager(), "mActivityArray")) {
				shadowOf((Activity) ReflectionHelpers.getField(record, "activity")).setParent(controller.get());
			}
		}
		built.add(controller.start().postCreate(null).resume().visible());
		return controller.get();
	}

	/** The shown alert (an update offer, an error), if any. */
	static AlertDialog alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	/** Follows the started activities until none starts; an alert is answered with its cancel button. */
	static Activity follow(Activity screen) throws Exception {
		while (true) {
			Activity next = started();
			AlertDialog alert = alert();
			if (next != null) {
				screen = next;
			} else if (alert != null) {
				System.out.println("dialog: " + texts(alert.getWindow().getDecorView()) + " -> cancel");
				alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				alert.dismiss();
			} else {
				return screen;
			}
		}
	}

	/** The guide's last page and its enter button. */
	static void enterFromGuide(Activity guide) throws Exception {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		await(() -> true);
		for (View view : views(pager)) {
			if (view instanceof Button) {
				view.performClick();
			}
		}
	}

	static List<View> views(View view) {
		List<View> all = new ArrayList<View>();
		all.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.addAll(views(((ViewGroup) view).getChildAt(i)));
		}
		return all;
	}

	/** The texts of the shown TextViews (buttons and fields included), in view-tree order. */
	static List<String> texts(View root) {
		return texts(root, true);
	}

	static List<String> texts(View root, boolean shownOnly) {
		List<String> texts = new ArrayList<String>();
		for (View view : views(root)) {
			if (view instanceof TextView && (view.isShown() || !shownOnly) && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	static void screenshot(Activity screen, String file) throws Exception {
		View root = screen.getWindow().getDecorView();
		int width = screen.getResources().getDisplayMetrics().widthPixels;
		int height = screen.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
