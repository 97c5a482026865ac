/*
 * Gives each item a section name, whose first letter the section index uses to file the item.
 */
package com.yixia.videoeditor.ui.widget.stickylistheader;

/**
 * An item of a sticky-header list that names its section; the section index files it under the
 * section whose title starts with the first letter of this name.
 */
public interface StickyItem {
	String getSectionName();
}
