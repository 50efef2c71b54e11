/*
 * Keeps the parsed RSS items in the order they were added; only code in the same package, such as
 * the parser, can append to them.
 */
package com.belronor.android.framework.app.rss;

import java.util.LinkedList;
import java.util.List;

public class RSSFeed extends RSSBase {

    
    private final List<RSSItem> items = new LinkedList<RSSItem>(); 

	public List<RSSItem> getItems() {
		return items;
	}
	
	void addItem(RSSItem item) {
	    items.add(item);
	}	
}
