/*
 * Unchecked, so code that reads or uses configuration can throw it without declaring it.
 */
package ww.configuration.exception;

/**
 * 配置文件读取或使用出错时抛出
 */
public class ConfigurationErrorsException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ConfigurationErrorsException(String message) {
		super(message);
	}
}
