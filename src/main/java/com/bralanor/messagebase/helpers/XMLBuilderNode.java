/*
 * Fluent builder over an XmlPull XmlSerializer in which every node writes its start tag as soon as
 * it is created. All nodes of one tree share the root's serializer, so output follows call order.
 * Attributes on a node must come before its text or children, and each child must be ended,
 * usually by up(), before its parent. up() closes the node and returns the parent, which is null
 * for a root.
 */
package com.bralanor.messagebase.helpers;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class XMLBuilderNode {

	String tagName;
	XMLBuilderNode parent;
	XmlSerializer serializer;

	public XMLBuilderNode(XMLBuilderNode parent, String tagName)
			throws IllegalArgumentException, IllegalStateException, IOException {
		this.tagName = tagName;
		this.parent = parent;
		// Sharing the parent's serializer puts the child's tags inside the parent's open element.
		this.serializer = parent.serializer;
		writeStartTag();
	}

	public XMLBuilderNode(XmlSerializer serializer, String tagName)
			throws IllegalArgumentException, IllegalStateException, IOException {
		this.tagName = tagName;
		this.serializer = serializer;
		writeStartTag();
	}

	private void writeStartTag() throws IllegalArgumentException,
			IllegalStateException, IOException {
		// A null namespace writes the tag without a prefix.
		serializer.startTag(null, tagName);
	}

	public XMLBuilderNode attr(String name, float val)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Float.toString gives, for example, "1.5" for 1.5f.
		serializer.attribute(null, name, Float.toString(val));
		return this;
	}

	public XMLBuilderNode attr(String name, int val)
			throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.attribute(null, name, Integer.toString(val));
		return this;
	}

	public XMLBuilderNode attr(String name, String val)
			throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.attribute(null, name, val);
		return this;
	}

	public XMLBuilderNode attr(String name, boolean val)
			throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.attribute(null, name, Boolean.toString(val));
		return this;
	}

	public XMLBuilderNode child(String tag) throws IllegalArgumentException,
			IllegalStateException, IOException {
		XMLBuilderNode node = new XMLBuilderNode(this, tag);
		return node;
	}

	public void end() throws IllegalArgumentException, IllegalStateException,
			IOException {
		serializer.endTag(null, tagName);
	}

	public XMLBuilderNode text(String text) throws IllegalArgumentException,
			IllegalStateException, IOException {
		serializer.text(text);
		return this;
	}

	public XMLBuilderNode textChild(String tagName, String text)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Writes a complete element without creating a node object, so nothing needs to be ended
		// afterwards.
		serializer.startTag(null, tagName).text(text).endTag(null, tagName);
		return this;
	}

	public XMLBuilderNode up() throws IllegalArgumentException,
			IllegalStateException, IOException {
		end();
		return parent;
	}
}
