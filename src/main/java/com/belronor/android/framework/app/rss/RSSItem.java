/*
 * One RSS entry; it adds nothing beyond what it inherits from RSSBase.
 */
package com.belronor.android.framework.app.rss;

public class RSSItem extends RSSBase {

	public RSSItem() {
		super();
	}
}
