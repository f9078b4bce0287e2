/*
 * Loads key/value settings from the app's assets file into one shared instance and serves lookups
 * by key. init(Context) must run before AppSettings, which throws a ConfigurationErrorsException
 * until a context has been set.
 */
package cylavo.adkcore;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import ww.configuration.exception.ConfigurationErrorsException;
import ww.jcommon.datatype.JCString;
import ww.logging.LogWrapper;

public final class SystemConfigManager
{

	private static final LogWrapper logger = new LogWrapper();
	private final static String configFileName = "config.properties";
	private Context context;
	private Properties properties = new Properties();

	/**
	 * Created eagerly; init fills this object's context and properties in place rather than
	 * building a new instance.
	 */
	private static SystemConfigManager instance = new SystemConfigManager();

	private SystemConfigManager()
	{

	}

	public static SystemConfigManager getInstance()
	{
		return instance;
	}

	public static void init(Context context)
	{
		instance.context = context;
		InputStream in = null;
		try
		{
			in = instance.context.getResources().getAssets()
					.open(configFileName);
			// An IOException from opening or loading becomes a ConfigurationErrorsException, while
			// a failure when closing is only logged.
			instance.properties.load(in);
		} catch (IOException ex)
		{
			throw new ConfigurationErrorsException(JCString.format(
					"读取asserts/{0}文件时异常", configFileName));
		} finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				} catch (IOException ex)
				{
					logger.error("关闭流异常", ex);
				}
			}
		}
	}

	public String AppSettings(String key)
	{
		// The context is set before loading, so this check passes even if init later failed.
		if (instance.context == null)
		{
			throw new ConfigurationErrorsException(
					"android.context.Context对象不能为空。请调用init(Context)初始化。");
		}
		// Returns null when the key is absent.
		return properties.getProperty(key);
	}
}
