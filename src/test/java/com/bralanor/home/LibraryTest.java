/*
 * Calls the timeline services and the utility libraries directly, with the server from StandIn
 * started before each test and stopped after it. One test signs in, takes TimelineService and
 * EventService from the RoboGuice injector, and reads the first page of each through PageIterator.
 * Another runs the logging, jcommon, factory, XML, contact-card, device-id, display, string and
 * thread-pool helpers and checks each result. The last binds an image through MainImagesLoader and
 * checks the view, the loading indicator and the file left on external storage.
 */
package com.bralanor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;

import com.bralanor.EventService;
import com.bralanor.TimelineService;
import com.bralanor.common.DeviceInfomation;
import com.bralanor.messagebase.helpers.XMLBuilderNode;
import com.bralanor.mobile.core.PageIterator;
import com.bralanor.mobile.util.MECARD;
import com.bralanor.mobile.util.MainImagesLoader;
import com.bralanor.mobile.util.Mecard_Parser;
import com.bralanor.mobile.util.ServiceUtils;
import com.bralanor.utils.StringUtils;
import com.bralanor.utils.ThreadPoolUtil;
import com.cylavo.dto.v3.TimelineResponseData;
import com.google.gson.Gson;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import roboguice.RoboGuice;
import unnamed.Log4jAdapterLogger;
import unnamed.Slf4jAdapterLogger;
import ww.factory.FactoryBase;
import ww.jcommon.collect.MapBuilder;
import ww.jcommon.datatype.JCDate;
import ww.jcommon.datatype.JCString;
import ww.logging.LogWrapper;
import ww.logging.LoggerFactory;
import ww.logging.adk.AdkLoggerFactory;
import ww.logging.log4j.Log4jConfig;
import ww.logging.slf4j.Slf4jLoggerFactory;

/** The paged timeline services and the utility libraries, through the public calls no screen makes. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Before
	public void startServer() throws Exception {
		StandIn.start();
	}

	@After
	public void stopServer() {
		StandIn.stop();
	}

	private static List<String> contents(PageIterator<TimelineResponseData> pages) {
		List<String> texts = new ArrayList<String>();
		// Reads only the first page through nextData and keeps each moment's content text.
		for (TimelineResponseData moment : pages.nextData()) {
			texts.add(moment.getObject().getContent());
		}
		return texts;
	}

	@Test
	public void timelineServicesPageTheCircleAndTheUsersMoments() throws Exception {
		// The sign-in stores the access token that the services and the hand-built iterator use.
		StandIn.signIn("parent01", "123456");
		Context app = RuntimeEnvironment.getApplication();
		TimelineService timelines = RoboGuice.getInjector(app).getInstance(TimelineService.class);
		// Asks for the first page of 20 for one circle. The parent's own circle holds one of the
		// two texts but not the other.
		List<String> ofClass = contents(timelines.createTimelinesPageIterator("201", "", 20));
		assertTrue(ofClass.contains("今天大一班的小朋友们学习了折纸。"));
		assertFalse(ofClass.contains("中二班今天去公园春游。"));
		// the class of another family: not the parent's to see
		try {
			// A circle the parent may not see fails only when its first page is read, with a
			// RuntimeException carrying the server's message.
			timelines.createTimelinesPageIterator("202", "", 20).nextData();
			fail();
		} catch (RuntimeException e) {
			assertEquals("没有权限查看该动态", e.getMessage());
		}
		EventService events = RoboGuice.getInjector(app).getInstance(EventService.class);
		// The moment request is paged by building a PageIterator by hand, with the app's access
		// token and a Gson to parse each page.
		PageIterator<TimelineResponseData> own = new PageIterator<TimelineResponseData>(
				events.getMomentRequest("", 20), EyeApplication.getInstance().getAccessToken(), new Gson());
		List<String> mine = contents(own);
		assertTrue(mine.contains("小明在家里帮妈妈浇花。"));
		assertTrue(mine.contains("春季运动会圆满结束，感谢各位家长的支持！"));
	}

	@Test
	public void librariesWorkThroughTheirPublicCalls() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// ww.logging: log4j when present, slf4j, or Android's log; Log4jConfig writes a log file
		assertEquals(Log4jAdapterLogger.class, LoggerFactory.getLogger("home").getClass());
		assertEquals(Slf4jAdapterLogger.class, new Slf4jLoggerFactory().newInstance("p", "home").getClass());
		// Placeholders {0} and {1} are filled from the arguments in order.
		new AdkLoggerFactory().newInstance("home").info("{0}登录了{1}次", "parent01", 2);
		assertEquals("parent01登录了2次", ShadowLog.getLogsForTag("home").get(0).msg);
		// Log4jConfig sends ERROR and above to home_logs/home.log under external storage, so the
		// error logged next must appear in that file.
		new Log4jConfig("home_logs", "home.log", Level.ERROR);
		new LogWrapper().error("上传失败", new IllegalStateException("没有网络"));
		File log = new File(Environment.getExternalStorageDirectory(), "home_logs/home.log");
		assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8").contains("上传失败"));
		// Resetting log4j removes that file appender, so later logging does not go on writing to
		// it.
		LogManager.resetConfiguration();
		// ww.jcommon and ww.factory
		assertEquals("读取asserts/config.properties文件时异常", JCString.format("读取asserts/{0}文件时异常", "config.properties"));
		// The named placeholders are filled in the order they appear, by argument position.
		assertEquals("小明今天画画", JCString.formatByName("{name}今天{what}", "小明", "画画"));
		assertTrue(JCString.isTelephone("010-62345678") && !JCString.isQQ("0123"));
		assertEquals("2015-06-01", JCDate.dateFormat.format(JCDate.toDate("2015-06-01")));
		assertEquals("小明", MapBuilder.<String, String>newMapBuilder().put("301", "小明").map().get("301"));
		FactoryBase<List<String>> lists = new FactoryBase<List<String>>() {
			@Override
			public FactoryBase instance() {
				return this;
			}
		};
		// createObject keeps one instance per class name, so two calls give the same object, and
		// an unknown class gives null rather than an exception.
		assertSame(lists.createObject("java.util.ArrayList"), lists.createObject("java.util.ArrayList"));
		assertNull(lists.createObject("java.util.NoSuchList"));
		// the XML builder, the QR contact card, the installation id, the display, strings, the thread pool
		XmlSerializer serializer = Xml.newSerializer();
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		serializer.setOutput(xml, "UTF-8");
		// up() steps back from the class element to kid before end(), and the empty class element
		// is written self-closed.
		new XMLBuilderNode(serializer, "kid").attr("id", 301).textChild("name", "小明").child("class").attr("vip", true)
				.up().end();
		serializer.flush();
		assertEquals("<kid id=\"301\"><name>小明</name><class vip=\"true\" /></kid>", xml.toString("UTF-8"));
		MECARD card = Mecard_Parser.parseMeCard("MECARD:N:李芳;TEL:13900000001;URL:http://school.example;;");
		assertEquals("李芳 13900000001 http://school.example", card.getN() + " " + card.getTEL() + " " + card.getURL());
		String id = DeviceInfomation.id(context);
		// The id is 36 characters long and is also written to the INSTALLATION file in the app's
		// files directory.
		assertEquals(36, id.length());
		assertEquals(id, new String(java.nio.file.Files.readAllBytes(new File(context.getFilesDir(), "INSTALLATION")
				.toPath()), "UTF-8"));
		assertEquals(context.getResources().getDisplayMetrics().widthPixels, ServiceUtils.getDisplayWidth(context));
		assertEquals("1,2,3", StringUtils.join(new Object[] { 1, 2, 3 }, ","));
		assertEquals("http://media.example/", StringUtils.fixLastSlash("http://media.example"));
		// convertToInt takes the digits out of the text, 12 here. A text with no digit throws
		// NumberFormatException, which the block below expects.
		assertEquals(12, StringUtils.convertToInt("第12课"));
		// 3723000 ms is 1 h, 2 min and 3 s, formatted as 01:02:03.
		assertEquals("01:02:03", StringUtils.generateTime(3723000));
		try {
			StringUtils.convertToInt("第一课");
			fail();
		} catch (NumberFormatException e) {
			// no digit
		}
		final CountDownLatch ran = new CountDownLatch(1);
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				ran.countDown();
			}
		});
		// The latch proves the pool ran the task on its own thread within five seconds.
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void mainImagesLoaderFetchesAnImageAndKeepsIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ImageView image = new ImageView(context);
		View loading = new View(context);
		// The loading view is passed along with the image and must be GONE once the image has
		// arrived.
		new MainImagesLoader(context).bind(image, "http://school.example/pics/class201.png", loading);
		StandIn.settle();
		assertEquals(View.GONE, loading.getVisibility());
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		// Besides being shown, the fetched image must be stored on external storage at this path
		// with a non-empty length.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "dd/files.example/class201.png").length() > 0);
	}
}
