package com.cylavo.loader;

/**
 * The new-message loader; the other loaders of this package name it only for their log tag
 * (LogUtils.makeLogTag(NewMessageLoader.class)). The new messages themselves load in FragmentNewMessage.
 */
public class NewMessageLoader {
}
