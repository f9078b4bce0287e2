/*
 * Runs a five-page guide pager that advances on its own and offers a way to log in. onCreate wires
 * the login button, builds two fade animations and the pager, and starts one background thread
 * that runs ScrollTask. The first run comes after 2 seconds and then every 10 seconds. ScrollTask
 * bumps currentItem with wraparound and posts to a UI-thread handler, which moves the pager and
 * the dot indicator. Swipes update currentItem through the page listener, and both paths lock on
 * viewPager. A successful return from LoginActivity opens HomeActivity and closes this screen, and
 * onDestroy stops the thread and drops pending messages.
 */
package com.bralanor.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bralanor.home.R;
import com.bralanor.mobile.util.ViewUtils;
import com.bralanor.ui.adapters.WelcomePagerAdapter;
import com.bralanor.ui.views.DotPagerView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WelcomSplashActivity extends SherlockFragmentActivity {
	private static final String startMainFeedAction = "startMainFeed";

	static final int REGISTER_RESULT_OK = 2;

	static final int REGISTER = 2;

	static final int LOGIN_REQUEST_RESULT_OK = 1;

	static final int LOGIN_REQUEST = 0;
	public static final int WELCOME_STEP_0 = 0;
	public static final int WELCOME_STEP_1 = 1;
	public static final int WELCOME_STEP_2 = 2;
	public static final int WELCOME_STEP_3 = 3;
	public static final int WELCOME_STEP_4 = 4;
	public static final int WELCOME_STEP_5 = 5;
	private int baseAnimDuration = 1 * 1000;
	private int screenWidth;
	private int screenHeight;
	private LayoutInflater layoutInflater;
	private Animation fadeOutAnimation;
	private Animation fadeInAnimation;
	private boolean autoScrollStarted = false;
	private long startDelayMillis = 0;
	private long scrollPeriodMillis = 2 * 1000;
	private long pageDurationMillis = 4 * 1000;
	private ScheduledExecutorService scheduledExecutorService;
	private int currentItem = 0;
	private Handler handler = null;
	DotPagerView dotPagerView;
	private WelcomePagerAdapter pagerAdapter;
	private MyAdapter mAdapter;
	ViewPager viewPager;
	private int pendingPosition = 0;
	private CountDownTimer myCounter;
	Button loginButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nux_welcome_splash_activity);
		dotPagerView = (DotPagerView) findViewById(R.id.nux_welcome_dots);
		loginButton = (Button) findViewById(R.id.nux_welcome_login_button);
		
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomSplashActivity.this, LoginActivity.class);
				startActivityForResult(intent, LOGIN_REQUEST);
			}
		});

		screenWidth = ViewUtils.getScreenWidthPixels(this);
		screenHeight = ViewUtils.getScreenHeightPixels(this);
		layoutInflater = this.getLayoutInflater();

		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setInterpolator(new AccelerateInterpolator());
		// 0.8 × (1000 / 2) gives a 400 ms fade-in; the fade-out below takes 1000 / 2 = 500 ms.
		fadeInAnimation.setDuration((int) (0.8f
				* (baseAnimDuration / 2)));
		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		fadeOutAnimation.setDuration(baseAnimDuration / 2);

		currentItem = 0;
		mAdapter = new MyAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.nux_welcome_view_pager);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Locks on the same object as ScrollTask so that a swipe and a timer tick cannot
				// interleave their updates of currentItem.
				synchronized (viewPager) {
					currentItem = position;
				}
				setdotPageView(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		setdotPageView(currentItem);
		// Created on the main thread, so handleMessage runs there. The pager and the dots may only
		// be changed on that thread, which is why the background task posts here instead of
		// touching them itself.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				viewPager.setCurrentItem(currentItem);
				setdotPageView(currentItem);
			}

		};
		// The first tick comes 2 s after creation and then one every 10 s. The executor's thread
		// keeps running until onDestroy shuts it down.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2l, 10l, TimeUnit.SECONDS);
	}

	class ScrollTask implements Runnable {

		private ScrollTask() {
		}

		@Override
		public void run() {
			synchronized (viewPager) {
				// Wraps past the last page: with 5 pages, 4 becomes (4 + 1) % 5 = 0. The message
				// carries no data because the handler reads currentItem directly.
				currentItem = (currentItem + 1) % mAdapter.getCount();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 设置小白点
	 */
	private void setdotPageView(int currentPage) {
		dotPagerView.setSelectedDot(currentPage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the login and the register request codes lead to HomeActivity on RESULT_OK. Any
		// other result leaves the guide showing.
		if (requestCode == LOGIN_REQUEST) {
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(WelcomSplashActivity.this, HomeActivity.class));  
	            finish();
			}
		} else if (requestCode == REGISTER) {
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(WelcomSplashActivity.this, HomeActivity.class));  
	            finish();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// shutdownNow stops further ticks. Clearing the handler queue drops a tick that is already
		// posted, so it cannot move a pager that is being torn down.
		scheduledExecutorService.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}

	/**
	 * One guide page whose image is chosen by its num argument, which is the page position the
	 * adapter passes in.
	 */
	public static class GuidleFragment extends SherlockFragment {
		int mNum;

		/**
		 * Create a new instance of GuidleFragment, providing "num" as an
		 * argument.
		 */
		static GuidleFragment newInstance(int num) {
			GuidleFragment f = new GuidleFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		/**
		 * When creating, retrieve this instance's number from its arguments.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Read from the arguments rather than set in a constructor, so the number survives
			// when the system recreates the fragment. Missing arguments mean page 0.
			mNum = getArguments() != null ? getArguments().getInt("num") : 0;
		}

		/**
		 * Shows the guide image for this instance's page number.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.guidle_pager_fragment, container, false);
			ImageView welcomeImage = (ImageView) v.findViewById(R.id.welcome_iv);
			// Positions 0 to 3 get an image. The adapter's fifth position, 4, falls to the default
			// branch and sets no image.
			switch (mNum) {
			case WELCOME_STEP_0:
				welcomeImage.setImageResource(R.drawable.start_action1);
				break;
			case WELCOME_STEP_1:
				welcomeImage.setImageResource(R.drawable.start_action2);
				break;
			case WELCOME_STEP_2:
				welcomeImage.setImageResource(R.drawable.start_action3);
				break;
			case WELCOME_STEP_3:
				welcomeImage.setImageResource(R.drawable.start_action5);
				// Only page 3 reacts to taps: it starts LoginActivity from the host activity and
				// finishes that activity at once.
				welcomeImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class),LOGIN_REQUEST);
						getActivity().finish();
					}

				});
				break;

			default:
				break;
			}
			return v;
		}
	}

	public static class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Fixed at five pages, positions 0 to 4; ScrollTask's modulo wraps on this count.
			return 5;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it has no fragment for the position yet,
			// so each page is built once per fragment manager.
			return GuidleFragment.newInstance(position);
		}
	}

}
