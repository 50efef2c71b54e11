/*
 * Gives a SAX content handler to feed response XML, and the routes collected from it.
 */
package com.belronor.android.framework.routes;

import java.util.List;

import org.xml.sax.ContentHandler;

 interface InrixRoutesParser {
	
	List<InrixRoute> getParsedRoutes();
	
	ContentHandler getContentHandler();
}
