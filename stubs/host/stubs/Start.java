/*
 * The start: launches the app under Robolectric as the launcher does, with the media store
 * stand-in filled from the MP3 folder named by the system property "music" and the web services'
 * stand-in on localhost, then prints the screen that shows and each album row. Run by stubs/run.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.eldavik.android.coverart.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		WebServices web = new WebServices(0);
		web.point();
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		MediaScanner.scan(context, new File(System.getProperty("music")));
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		String screen = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity().getComponent().getClassName()
				: activity.getClass().getName();
		System.out.println("Screen: " + screen.substring(screen.lastIndexOf('.') + 1));
		if (!activity.isFinishing()) {
			ListAdapter albums = ((ListActivity) activity).getListAdapter();
			for (int i = 0; i < albums.getCount(); i++) {
				View row = albums.getView(i, null, null);
				boolean placeholder = shadowOf(((ImageView) row.findViewById(R.id.ImageView01)).getDrawable())
						.getCreatedFromResId() == R.drawable.albumart_mp_unknown;
				System.out.println(((TextView) row.findViewById(R.id.TextView01)).getText() + " | "
						+ ((TextView) row.findViewById(R.id.TextView02)).getText() + " | "
						+ (placeholder ? "no cover" : "cover"));
			}
		}
		web.stop();
	}
}
