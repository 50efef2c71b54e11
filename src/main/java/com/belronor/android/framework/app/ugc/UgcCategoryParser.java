/*
 * Builds an android.sax element tree that turns an ArrayOfCategory XML document into a list of
 * UgcCategory objects. The caller passes getContentHandler() to a SAX parser and reads
 * getParsedCategories() once parsing ends. The root element's start creates the list. Each
 * Category element fills one UgcCategory through a holder shared by its listeners, and the
 * category is appended to the list when the element ends. Elements outside the namespace in
 * SND_NAMESPACE do not match, so they are ignored.
 */
package com.belronor.android.framework.app.ugc;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

public class UgcCategoryParser {

    private static final String SND_NAMESPACE = "http://schemas.datacontract.org/2004/07/SocialNewsDesk.RestService.Models";
    private static final String E_ARRAY_OF_CATEGORY = "ArrayOfCategory";
    private static final String E_CATEGORY = "Category";
    private static final String E_ID = "id";
    private static final String E_NAME = "name";

    private RootElement mRootElement;
    private List<UgcCategory> mParsedCategories;

    public UgcCategoryParser() {
        mRootElement = new RootElement(SND_NAMESPACE, E_ARRAY_OF_CATEGORY);

        mRootElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                // A new list is made each time a root element starts, so parsing another document
                // with the same parser replaces the earlier result instead of adding to it.
                // UgcCategory.NONE is always the first entry, so a document with two categories
                // gives a list of three.
                mParsedCategories = new ArrayList<UgcCategory>();
                mParsedCategories.add(UgcCategory.NONE);
            }
        });

        Element categoryElement = mRootElement.getChild(SND_NAMESPACE, E_CATEGORY);

        // The holder is shared by all four listeners and holds the category being built between
        // the start and end of one Category element. The id and name listeners are registered only
        // as children of Category, so they run only while the holder is set.
        final TypedWrapper<UgcCategory> ugcCategoryWrapper = new TypedWrapper<UgcCategory>();

        categoryElement.setElementListener(new ElementListener() {

            @Override
            public void end() {
                mParsedCategories.add(ugcCategoryWrapper.v);
                // Clearing the holder makes sure the object already in the list is not changed
                // later, because every Category start builds a new object.
                ugcCategoryWrapper.v = null;
            }

            @Override
            public void start(Attributes attributes) {
                ugcCategoryWrapper.v = new UgcCategory();
            }
        });

        categoryElement.getChild(SND_NAMESPACE, E_ID).setEndTextElementListener(
                new EndTextElementListener() {

                    @Override
                    public void end(String body) {
                        ugcCategoryWrapper.v.setId(ParserUtils.intValue(body, 0));
                    }
                });

        categoryElement.getChild(SND_NAMESPACE, E_NAME).setEndTextElementListener(
                new EndTextElementListener() {

                    @Override
                    public void end(String body) {
                        ugcCategoryWrapper.v.setName(body);
                    }
                });

    }

    public ContentHandler getContentHandler() {
        return mRootElement.getContentHandler();
    }

    /**
     * Returns null until a root element has been parsed. The list returned is the parser's own
     * instance, not a copy.
     */
    public List<UgcCategory> getParsedCategories() {
        return mParsedCategories;
    }
}
