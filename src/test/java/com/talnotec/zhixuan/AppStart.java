package com.talnotec.zhixuan;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talnotec.zhixuan.activity.GuideActivity;
import com.talnotec.zhixuan.main.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the app the way Android does (README: "Start"): the server replacement on this machine,
 * the Application from the manifest, the launcher GuideActivity, its splash handing over to
 * MainActivity; then prints the home screen and saves a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = AppTestBase.server;
		GuideActivity splash = Robolectric.buildActivity(GuideActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		TextView rate = main.findViewById(R.id.tv_finrate01);
		TextView term = main.findViewById(R.id.tv_temai_date);
		AppTestBase.waitFor(() -> term.getText().length() > 0);
		System.out.println("server: " + server.url());
		System.out.println("home: " + AppTestBase.text(main, R.id.title_text) + " | 预期年化 "
				+ rate.getText() + AppTestBase.text(main, R.id.tv_finrate02) + " | "
				+ AppTestBase.text(main, R.id.tv_temai_date));
		// the first launch shows the guide; paging to its last image lets it close by itself
		((ViewPager) main.findViewById(R.id.vp_guid)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View root = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		File out = new File("target/home.png");
		try (FileOutputStream f = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}
}
