package jp.co.braralio.app.soulgauge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game as the Android host would: resolves the launcher activity from the manifest's
 * MAIN/LAUNCHER intent, takes it through create, start, resume and visible, and calls the game
 * surface's renderer once as the GL thread would. Then prints the activity, its view tree and the
 * engine's log lines. Run it with `mvn test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	private static GLSurfaceView surface;

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		System.out.println("Started " + activity);
		print(activity.getWindow().getDecorView(), "");
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(surface, "mRenderer");
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> null);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 1280, 720);
		renderer.onDrawFrame(gl);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
			System.out.println("engine: " + item.msg);
		}
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " visibility=" + view.getVisibility());
		if (view instanceof GLSurfaceView) {
			surface = (GLSurfaceView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
