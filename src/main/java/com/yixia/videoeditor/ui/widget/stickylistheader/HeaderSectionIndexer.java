/*
 * Builds a section table for fast scrolling: each adapter item's section name is matched by its
 * first letter to a section, and the first list position of each section is stored for the
 * SectionIndexer lookups.
 */
package com.yixia.videoeditor.ui.widget.stickylistheader;

import android.content.Context;
import android.widget.SectionIndexer;

import java.util.Arrays;
import java.util.List;

class HeaderSectionIndexer extends StickyBaseAdapter implements SectionIndexer {

	private static String headerSymbol = "#";
	public static String[] sections = { headerSymbol, "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };
	private static int defaultSection = 0;
	private int[] sectionPositions;
	private int itemCount;

	public HeaderSectionIndexer(Context context, StickyHeaderAdapter adapter) {
		super(context, adapter);
		List<?> FriendItem = adapter.getItems();
		this.itemCount = FriendItem.size();

		// sections is static, so these titles replace the alphabet for every instance.
		if (adapter.getSectionTitles() != null)
			sections = adapter.getSectionTitles();

		buildIndex(FriendItem);
	}

	/**
	 * Matches the upper-cased first character against each section by equality or prefix; null,
	 * blank or unmatched input, such as "7up", gives section 0.
	 */
	public int indexForLetter(String letter) {
		int index = defaultSection;
		if (letter == null)
			return index;
		letter = letter.trim();
		String symbol = headerSymbol;
		if (letter.length() != 0) {
			letter = String.valueOf(letter.charAt(0)).toUpperCase();
			for (int i = 0; i < sections.length; i++)
				if (sections[i].equals(letter) || sections[i].startsWith(letter))
					return i;
		} else {
			index = defaultSection;
		}
		return index;
	}

	public void buildIndex(List<?> FriendItem) {
		int size = sections.length;
		sectionPositions = new int[size];
		Arrays.fill(sectionPositions, -1);
		int position = 0;
		// keep only the first position of every section
		for (Object item : FriendItem) {
			int index = indexForLetter(item instanceof StickyItem ? ((StickyItem) item)
					.getSectionName() : item.toString());
			if (sectionPositions[index] == -1)
				sectionPositions[index] = position;
			position++;
		}

		// Empty sections take the previous section's start, and those before any used section stay
		// -1.
		int lastPosition = -1;
		for (int i = 0; i < size; i++) {
			if (sectionPositions[i] == -1)
				sectionPositions[i] = lastPosition;
			lastPosition = sectionPositions[i];
		}
	}

	@Override
	public int getPositionForSection(int index) {
		if (index < 0 || index >= sections.length)
			return -1;
		else
			return sectionPositions[index];
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= itemCount)
			position = -1;
		else if ((position = Arrays.binarySearch(sectionPositions, position)) < 0)
			position = -position - 2;
		return position;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
}
