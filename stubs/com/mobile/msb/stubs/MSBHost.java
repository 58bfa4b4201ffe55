/*
 * Stand-in for the host app that starts this plugin, and for the user in front of the device: it
 * starts MSBPluginActivity under Robolectric as the README's start command asks, taps through the
 * screens as -Dsteps says and prints each screen that shows. Not part of the default test run.
 *
 * -Dmode=document|signature|drawn  -Dsource=camera|gallery  -Dimage=<jpeg>  -Drefuse=camera,storage
 * -Dsteps=a,b,...  each step one of: <view id> (tap it, or the dialog button with that text),
 * back, type:<view id>=<text>, pick:<popover item>, row:<n>, check:<n>, drag:<from>:<to>, draw[:<1..3>],
 * seek:<position>, menu:<item id>, pref:<key>=<value>, wait:<ms>
 */
package com.mobile.msb.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobile.msb.activity.MSBPluginActivity;
import com.mobile.msb.camera.cameracontroller.CameraController;
import com.mobile.msb.constant.ScanConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * run builds a Device whose lens and gallery show the same image, launches the plugin and, for
 * each comma-separated step, calls perform, lets 500 ms pass and prints describe. perform splits a
 * step at its first two ':' or '=' signs, acts on the top activity and ends with settle, so the
 * activities, results and dialogs the step sets off have run before the next step. describe prints
 * the ended plugin's result, or walks only shown views whose ids lie above 0x7f000000, then the
 * visible preferences, dialog, popover, camera flash and the last intent no app activity answered.
 */
@RunWith(RobolectricTestRunner.class)
public class MSBHost {

	@Test
	public void run() {
		File image = new File(System.getProperty("image", "stubs/page.jpg"));
		Device device = new Device(image, image);
		// Only camera and storage are understood, and storage refuses the write permission alone,
		// so the read permission is still granted at launch.
		for (String refused : System.getProperty("refuse", "").split(",")) {
			if (refused.equals("camera")) {
				device.refused.add(Manifest.permission.CAMERA);
			} else if (refused.equals("storage")) {
				device.refused.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
		device.launch(startIntent(System.getProperty("mode", "document"), System.getProperty("source", "camera")));
		System.out.println(describe(device));
		String steps = System.getProperty("steps", "");
		for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
			System.out.println("> " + step);
			perform(device, step);
			device.idle(500);
			System.out.println(describe(device));
		}
	}

	static Intent startIntent(String mode, String source) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MSBPluginActivity.class);
		if (!mode.equals("drawn")) {
			intent.putExtra(ScanConstants.OPEN_INTENT_PREFERENCE,
					source.equals("gallery") ? ScanConstants.OPEN_MEDIA : ScanConstants.OPEN_CAMERA);
		}
		if (!mode.equals("document")) {
			intent.putExtra(ScanConstants.REQUEST_CODE, ScanConstants.SIGNATURE_REQUEST_CODE);
		}
		return intent;
	}

	public static void perform(Device device, String step) {
		Activity top = device.top();
		String[] parts = step.split("[:=]", 3);
		switch (parts[0]) {
		case "back":
			top.onBackPressed();
			break;
		case "type":
			((TextView) find(top, parts[1])).setText(parts[2]);
			break;
		case "pick":
			ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			items.getChildAt(Integer.parseInt(parts[1])).performClick();
			break;
		case "row":
			row(top, Integer.parseInt(parts[1])).findViewById(com.mobile.msb.R.id.image).performClick();
			break;
		case "check":
			row(top, Integer.parseInt(parts[1])).findViewById(com.mobile.msb.R.id.checkBox).performClick();
			break;
		case "drag":
			ListView list = (ListView) find(top, "list");
			View from = row(top, Integer.parseInt(parts[1]));
			View to = row(top, Integer.parseInt(parts[2]));
			swipe(list, from.getLeft() + 10, from.getTop() + from.getHeight() / 2, to.getTop() + to.getHeight() / 2);
			break;
		case "draw":
			View pad = find(top, "signature_pad");
			int column = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
			// Unlike a hand, each draw is one short stroke from a third to two thirds down the
			// pad, starting at the given quarter of its width and drifting 30 px right.
			swipe(pad, pad.getWidth() * column / 4, pad.getHeight() / 3, pad.getHeight() * 2 / 3);
			break;
		case "seek":
			View bar = find(top, "seekBar");
			float x = 24 + (bar.getWidth() - 48f) * (Integer.parseInt(parts[1]) - 1) / 8;
			touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
			touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
			break;
		case "menu":
			shadowOf(top).clickMenuItem(top.getResources().getIdentifier(parts[1], "id", top.getPackageName()));
			break;
		case "pref":
			choose(top, parts[1], parts[2]);
			break;
		case "wait":
			device.idle(Long.parseLong(parts[1]));
			break;
		default:
			tap(top, step);
			break;
		}
		device.settle();
	}

	/** Chooses a value of a shown preference, as its list or tick box would. */
	private static void choose(Activity top, String key, String value) {
		PreferenceFragment settings = (PreferenceFragment) top.getFragmentManager().findFragmentById(android.R.id.content);
		Preference preference = settings.findPreference(key);
		Object newValue = preference instanceof CheckBoxPreference ? (Object) Boolean.valueOf(value) : value;
		Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
		if (listener == null || listener.onPreferenceChange(preference, newValue)) {
			if (preference instanceof CheckBoxPreference) {
				((CheckBoxPreference) preference).setChecked((Boolean) newValue);
			} else {
				((ListPreference) preference).setValue(value);
			}
		}
	}

	private static void tap(Activity top, String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			// A dialog's positive or negative button whose text equals the step wins over a view
			// with that id; the neutral button is never tried.
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && name.contentEquals(button.getText())) {
					button.performClick();
					return;
				}
			}
		}
		find(top, name).performClick();
	}

	public static View find(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View view = activity.getWindow().getDecorView().findViewById(id);
		if (view == null) {
			throw new IllegalStateException("No view " + idName + " on " + activity.getClass().getSimpleName());
		}
		return view;
	}

	private static View row(Activity activity, int position) {
		ListView list = (ListView) find(activity, "list");
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger pressed at (x, fromY), moved down or up to toY in steps, and lifted. */
	private static void swipe(View view, float x, float fromY, float toY) {
		touch(view, MotionEvent.ACTION_DOWN, x, fromY);
		for (int i = 1; i <= 10; i++) {
			touch(view, MotionEvent.ACTION_MOVE, x + i * 3, fromY + (toY - fromY) * i / 10);
		}
		touch(view, MotionEvent.ACTION_UP, x + 30, toY);
	}

	/** The screen as a user sees it: activity, fragment, dialog, popover, and the shown views. */
	public static String describe(Device device) {
		Activity top = device.top();
		StringBuilder out = new StringBuilder();
		if (top == null) {
			out.append("plugin ended: result ").append(device.lastResultCode == Activity.RESULT_OK ? "OK" : "CANCELED");
			if (device.lastResult != null && device.lastResult.getExtras() != null) {
				for (String key : device.lastResult.getExtras().keySet()) {
					String value = String.valueOf(device.lastResult.getExtras().get(key));
					out.append(", ").append(key).append('=').append(value.length() > 120 ? value.substring(0, 120) + "..." : value);
				}
			}
			return out.toString();
		}
		out.append("screen: ").append(top.getClass().getSimpleName());
		View shown = top.getWindow().getDecorView();
		List<Fragment> fragments = top.getFragmentManager().getFragments();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			if (fragments.get(i).getView() != null) {
				out.append(" / ").append(fragments.get(i).getClass().getSimpleName());
				shown = fragments.get(i).getView();
				break;
			}
		}
		out.append('\n');
		if (shown != top.getWindow().getDecorView() && top.getActionBar() != null && top.getActionBar().getCustomView() != null) {
			views(top.getActionBar().getCustomView(), out);
		}
		views(shown, out);
		for (Fragment fragment : fragments) {
			if (fragment instanceof PreferenceFragment && fragment.isVisible()) {
				PreferenceScreen screen = ((PreferenceFragment) fragment).getPreferenceScreen();
				for (int i = 0; i < screen.getPreferenceCount(); i++) {
					Preference preference = screen.getPreference(i);
					out.append("  setting ").append(preference.getKey()).append(" \"").append(preference.getTitle())
							.append("\" ").append(preference.getSummary() == null ? "" : preference.getSummary()).append('\n');
				}
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			out.append("  dialog: ").append(shadowOf((AlertDialog) dialog).getMessage());
			for (int which : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					out.append(" [").append(button.getText()).append(']');
				}
			}
			out.append('\n');
		}
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			ViewGroup items = (ViewGroup) popup.getContentView();
			out.append("  popover:");
			for (int i = 0; i < items.getChildCount(); i++) {
				View item = items.getChildAt(i);
				out.append(" [").append(i).append(": ").append(item instanceof TextView ? ((TextView) item).getText() : "icon").append(']');
			}
			out.append('\n');
		}
		// What the device itself shows: its flash and whether it keeps the screen on.
		if (CameraController.camera != null) {
			out.append("  device: flash ").append(CameraController.camera.getParameters().getFlashMode());
			boolean keptOn = (top.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
			out.append(keptOn ? ", screen kept on" : "").append('\n');
		}
		if (!device.opened.isEmpty()) {
			out.append("  opened: ").append(device.opened.get(device.opened.size() - 1)).append('\n');
		}
		return out.toString();
	}

	private static void views(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			out.append("  ").append(view.getResources().getResourceEntryName(view.getId()));
			if (view instanceof TextView) {
				out.append(" \"").append(((TextView) view).getText()).append('"');
			}
			if (!view.isEnabled()) {
				out.append(" (disabled)");
			}
			if (view instanceof ListView) {
				out.append(" (").append(((ListView) view).getCount()).append(" rows)");
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				views(group.getChildAt(i), out);
			}
		}
	}
}
