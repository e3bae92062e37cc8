package com.dornenor.client.postbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornenor.client.postbank.activities.LoginActivity;
import com.dornenor.client.postbank.activities.MainActivity;
import com.dornenor.client.postbank.androidext.ChenApplication;

import java.lang.reflect.Field;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import shopserver.ShopServer;

/**
 * Base of the app's tests: a fresh shop server per test, the app pointed at it, and helpers that
 * wait for the app's background requests and log the seeded shop in through LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopAppTest {

	protected ShopServer server;

	/** Requests handed to the app's executor and not yet finished. */
	private final AtomicInteger pending = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		// the app's statics outlive one test's application
		ChenApplication.goodsTab = 0;
		ChenApplication.saleoutFragmentNum = 0;
		countRequests();
		server = new ShopServer(0);
		server.start();
		System.setProperty("weidu.base.url", server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected ChenApplication app() {
		return (ChenApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until every request handed to the app's executor has finished and the UI has handled it. */
	protected void waitForRequests() {
		try {
			for (int i = 0; i < 1000; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (pending.get() == 0) {
					shadowOf(Looper.getMainLooper()).idle();
					if (pending.get() == 0) {
						return;
					}
				}
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		fail("requests still running");
	}

	/** Counts the requests handed to the app's executor: a pool thread not yet running shows as idle. */
	private void countRequests() throws Exception {
		Object invoke = field(app(), ChenApplication.class, "asynchronizedInvoke");
		Field executor = invoke.getClass().getDeclaredField("executor");
		executor.setAccessible(true);
		executor.set(invoke, new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>()) {
			@Override
			public void execute(Runnable task) {
				pending.incrementAndGet();
				super.execute(task);
			}

			@Override
			protected void afterExecute(Runnable task, Throwable thrown) {
				pending.decrementAndGet();
			}
		});
	}

	private static Object field(Object target, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/** Adds goods with ids from..to to the seeded shop, shown (isShow 1) or in the storehouse (0), each with that stock. */
	protected void addGoods(int from, int to, int isShow, int stockNum) {
		synchronized (server) {
			for (int id = from; id <= to; id++) {
				ShopServer.Good g = new ShopServer.Good();
				g.id = id;
				g.name = "新品" + id;
				g.catId = 2;
				g.shopId = 1;
				g.isShow = isShow;
				g.stockNum = stockNum;
				g.unit = "个";
				server.goods.add(g);
			}
		}
	}

	/** Runs a step while the server refuses the app's password, waits for its requests, then lets it in again. */
	protected void refused(Runnable step) {
		String psw = server.shop.psw;
		synchronized (server) {
			server.shop.psw = "changed";
		}
		step.run();
		waitForRequests();
		synchronized (server) {
			server.shop.psw = psw;
		}
	}

	/** Runs a step while the app's base URL is one the server does not serve, waits for its requests, then points it back. */
	protected void unreachable(Runnable step) {
		System.setProperty("weidu.base.url", server.baseUrl() + "gone/");
		step.run();
		waitForRequests();
		System.setProperty("weidu.base.url", server.baseUrl());
	}

	/** Types an account and password into the login screen and taps login. */
	protected void logIn(LoginActivity login, String account, String psw) {
		type(login, R.id.login_account, account);
		type(login, R.id.login_psw, psw);
		login.findViewById(R.id.btn_login).performClick();
		waitForRequests();
	}

	/** Starts the app at its launcher, logs the seeded shop in and opens the main screen it starts. */
	protected MainActivity openMain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, server.shop.userName, server.shop.psw);
		Intent started = shadowOf(login).getNextStartedActivity();
		assertNotNull("login opened nothing", started);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
		waitForRequests();
		return main;
	}

	/** Types into a field of a screen. */
	protected static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** Taps a view of a screen and waits for the requests it sends. */
	protected void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		waitForRequests();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The screen comes back to the front, as when a screen it opened closes. */
	protected void resume(Activity screen) {
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnResume(screen);
		waitForRequests();
	}

	/** Starts the activity named by an intent the app started. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		assertNotNull("nothing was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		waitForRequests();
		return activity;
	}
}
