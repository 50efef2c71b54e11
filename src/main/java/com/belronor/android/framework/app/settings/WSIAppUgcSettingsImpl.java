/*
 * Holds the settings for uploading user-generated content, read from an XML settings document, and
 * serves them to callers under a read/write lock. The inner SAX parser gathers the text of each
 * child of the UGCSettings element into its own fields. At the end of that element it publishes
 * all of them into the outer fields in one write-locked step, and substitutes the default form
 * values into the URLs. Getters take the read lock, except the two extension-string getters, which
 * take the write lock because they may fill a cached string. Supported file types are kept as maps
 * from extension to MIME type, resolved through the platform MimeTypeMap.
 */
package com.belronor.android.framework.app.settings;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.ugc.WSIAppUgcSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.utils.ParserUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;

import org.xml.sax.Attributes;

class WSIAppUgcSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppUgcSettings {

    /**
     * Splits on a comma together with any whitespace around it, so "jpg , png" yields "jpg" and
     * "png".
     */
    private static final String FILE_TYPES_SEPARATOR_REG_EX = "(\\s*,\\s*)";

    private String mUploadPhotoUrl;
    private String mUploadVideoUrl;
    private String mGetCategoriesUrl;
    private String mSuccessResponse;
    private String mTermsOfServiceFileName;

    /**
     * Comma-joined extension lists cached by the getters; while one is empty, its getter rebuilds
     * it from the matching MIME type map.
     */
    private String mSupportedImageFileExtensionsStr;
    private String mSupportedVideoFileExtensionsStr;

    /**
     * Maps each configured extension to its MIME type; null when no types were configured, which
     * makes any non-empty MIME type count as supported.
     */
    private Map<String, String> mSupportedImageMimeTypes;
    private Map<String, String> mSupportedVideoMimeTypes;

    /**
     * Stored in bytes, converted from the configured megabytes; 0 until a positive limit is
     * parsed.
     */
    private long mFileSizeLimit;
    private Map<String, PostFormField> mPostFormFields;
    private Map<String, String> mDefaultPostFormFields;

    /**
     * Guards every outer field; the parser writes them only under the write lock, at element end.
     */
    private final ReadWriteLock mInstanceStateLock = new ReentrantReadWriteLock();

    WSIAppUgcSettingsImpl(final WSIApp wsiApp, final WSIAppSettingsManager settingsManager) {
        super(wsiApp, settingsManager);
        // Empty maps rather than null, so form-field lookups made before the first parse return
        // null or false instead of throwing.
        mFileSizeLimit = 0;
        mPostFormFields = new HashMap<String, PostFormField>(3);
        mDefaultPostFormFields = new HashMap<String, String>(3);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new WSIUGCSettingsParser();
    }

    @Override
    public String getUgcUploadPhotoUrl() {
        try {
            mInstanceStateLock.readLock().lock();
            return mUploadPhotoUrl;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public String getUgcUploadVideoUrl() {
        try {
            mInstanceStateLock.readLock().lock();
            return mUploadVideoUrl;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public String getGetUgcCetegoriesUrl() {
        try {
            mInstanceStateLock.readLock().lock();
            return mGetCategoriesUrl;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public boolean areUgcCategoriesSupported() {
        try {
            mInstanceStateLock.readLock().lock();
            // Categories count as supported only when the resolved categories URL is non-null and
            // non-empty.
            return !TextUtils.isEmpty(mGetCategoriesUrl);
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public String getUgcUploadSuccessResponse() {
        try {
            mInstanceStateLock.readLock().lock();
            return mSuccessResponse;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public String getUgcTermsOfServiceFileName() {
        try {
            mInstanceStateLock.readLock().lock();
            return mTermsOfServiceFileName;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public long getUgcFileSizeLimit() {
        try {
            mInstanceStateLock.readLock().lock();
            return mFileSizeLimit;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    /**
     * Reads the post form field maps under the read lock. The parser fills new maps and publishes
     * them under the write lock at element end, so a read never sees them partly filled.
     */
    @Override
    public PostFormField getUgcPostFormField(final String postFormFieldKey) {
        try {
            mInstanceStateLock.readLock().lock();
            return mPostFormFields.get(postFormFieldKey);
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public boolean isUgcPostFormFieldDefined(final String postFormFieldKey) {
        try {
            mInstanceStateLock.readLock().lock();
            // True for any key the parser stored, even when the value stored for it is null.
            return mPostFormFields.keySet().contains(postFormFieldKey);
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public Map<String, String> getDefaultUgcPostFormFields() {
        // Returns a copy of the internal map, so later parses and caller changes do not affect
        // each other.
        try {
            mInstanceStateLock.readLock().lock();
            return new HashMap<String, String>(mDefaultPostFormFields);
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public String getDefaultUgcPostFormFieldValue(final String name) {
        try {
            mInstanceStateLock.readLock().lock();
            return mDefaultPostFormFields.get(name);
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }

    @Override
    public String getSupportedUgcImageFileExtensionsStr() {
        try {
            // Takes the write lock because it may assign the cache; a ReentrantReadWriteLock
            // cannot upgrade a held read lock to a write lock.
            mInstanceStateLock.writeLock().lock();
            if (TextUtils.isEmpty(mSupportedImageFileExtensionsStr)) {
                // For a map with keys jpg and png this gives "jpg, png", in HashMap iteration
                // order; with no map it stays null, so every call tries again.
                mSupportedImageFileExtensionsStr = buildSupportedFileExtensionsString(mSupportedImageMimeTypes);
            }
            return mSupportedImageFileExtensionsStr;
        } finally {
            mInstanceStateLock.writeLock().unlock();
        }
    }

    @Override
    public String getSupportedUgcVideoFileExtensionsStr() {
        try {
            mInstanceStateLock.writeLock().lock();
            if (TextUtils.isEmpty(mSupportedVideoFileExtensionsStr)) {
                mSupportedVideoFileExtensionsStr = buildSupportedFileExtensionsString(mSupportedVideoMimeTypes);
            }
            return mSupportedVideoFileExtensionsStr;
        } finally {
            mInstanceStateLock.writeLock().unlock();
        }
    }

    @Override
    public boolean isUgcImageMimeTypeSupported(final String mimeTypeStr) {
        Map<String, String> supportedImageMimeTypes;
        try {
            mInstanceStateLock.readLock().lock();
            // Only the map reference is copied under the lock and the check runs outside it; each
            // parse publishes a newly built map and does not change the old one, so the copied map
            // stays whole.
            supportedImageMimeTypes = mSupportedImageMimeTypes;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
        return isMimeTypeSupported(supportedImageMimeTypes, mimeTypeStr);
    }

    @Override
    public boolean isUgcVideoMimeTypeSupported(final String mimeTypeStr) {
        Map<String, String> supportedVideoMimeTypes;
        try {
            mInstanceStateLock.readLock().lock();
            supportedVideoMimeTypes = mSupportedVideoMimeTypes;
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
        return isMimeTypeSupported(supportedVideoMimeTypes, mimeTypeStr);
    }

    @Override
    public boolean isUgcSettingsInitialized() {
        try {
            mInstanceStateLock.readLock().lock();
            // Requires both upload URLs to be non-empty after substitution; the categories URL and
            // the other values are not needed.
            return !TextUtils.isEmpty(mUploadPhotoUrl) && !TextUtils.isEmpty(mUploadVideoUrl);
        } finally {
            mInstanceStateLock.readLock().unlock();
        }
    }


    // No configured MIME types means any non-empty MIME type is accepted.
    private static boolean isMimeTypeSupported(final Map<String, String> supportedMimeTypes, final String mimeTypeStr) {
        // With a map holding png to image/png, "image/png" gives true and "video/mp4" gives false;
        // a null or empty map gives true; a null or empty MIME type gives false.
        return !TextUtils.isEmpty(mimeTypeStr)
                ? supportedMimeTypes != null && !supportedMimeTypes.isEmpty() ? supportedMimeTypes.values().contains(mimeTypeStr) : true
                : false;
    }

    private static Map<String, String> getMimeTypesFromExtensionsString(final String fileExtensionsStr) {
        Map<String, String> fileMimeTypes = null;
        if (!TextUtils.isEmpty(fileExtensionsStr)) {
            // Only whitespace next to commas is removed, so a leading space on the first token or
            // a trailing one on the last stays in it.
            String[] fileExtensions = fileExtensionsStr.split(FILE_TYPES_SEPARATOR_REG_EX);
            if (fileExtensions != null && fileExtensions.length > 0) {
                fileMimeTypes = new HashMap<String, String>();
                String fileMimeType;
                for (String fileExtension : fileExtensions) {
                    // The lookup uses the trimmed token, while the map key stored below is the
                    // token as split.
                    fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.trim());
                    // Extensions unknown to MimeTypeMap are dropped; if none is known, the result
                    // is an empty map, which isMimeTypeSupported treats like null.
                    if (!TextUtils.isEmpty(fileMimeType)) {
                        fileMimeTypes.put(fileExtension, fileMimeType);
                    }
                }
            }
        }
        return fileMimeTypes;
    }

    private static String buildSupportedFileExtensionsString(final Map<String, String> supportedMimeTypes) {
        String fileExtensionsStr = null;
        if (supportedMimeTypes != null && !supportedMimeTypes.isEmpty()) {
            String fileExtensionStr;
            StringBuilder sb = new StringBuilder();
            // The hasNext check puts the separator only between items, so no trailing ", "
            // appears.
            for (final Iterator<String> fileExtensionsIterator = supportedMimeTypes.keySet().iterator(); fileExtensionsIterator.hasNext();) {
                fileExtensionStr = fileExtensionsIterator.next();
                sb.append(fileExtensionStr);
                if (fileExtensionsIterator.hasNext()) {
                    sb.append(", ");
                }
            }
            fileExtensionsStr = sb.toString();
        }
        return fileExtensionsStr;
    }

    /**
     * Each parsed value lives in these parser fields until onParseElementEnd copies it to the
     * outer fields, so readers never see a half-parsed element.
     */
    private class WSIUGCSettingsParser extends AbstractWSIAppSettingsParser<String> {

        private static final String E_UGC_SETTINGS = "UGCSettings";
        private static final String E_UPLOAD_PHOTO_URL = "UploadPhotoURL";
        private static final String E_UPLOAD_VIDEO_URL = "UploadVideoURL";
        private static final String E_GET_CATEGORIES_URL = "CategoriesURL";
        private static final String E_TERMS_OF_SERVICE = "TermsOfService";
        private static final String E_FILE_SIZE_LIMIT = "FileSizeLimit";
        private static final String E_SUCCESS_RESPONSE = "SuccessResponse";
        private static final String E_SUPPORTED_IMAGE_TYPES = "SupportedImageTypes";
        private static final String E_SUPPORTED_VIDEO_TYPES = "SupportedVideoTypes";
        private static final String E_POST_KEY_MAPPING = "POSTKeyMapping";
        private static final String E_POST_DEFAULT_VALUES = "POSTDefaultValues";

        private long mParsedFileSizeLimit;
        private String mParsedUploadPhotoUrl;
        private String mParsedUploadVideoUrl;
        private String mParsedGetCategoriesUrl;
        private String mParsedSuccessResponse;
        private String mParsedTermsOfServiceFileName;

        private String mParsedSupportedImageFileExtensionsStr;
        private String mParsedSupportedVideoFileExtensionsStr;

        private Map<String, String> mParsedSupportedImageMimeTypes;
        private Map<String, String> mParsedSupportedVideoMimeTypes;

        private Map<String, PostFormField> mParsedPostFormFields;
        private Map<String, String> mParsedDefaultPostFormFields;

        @Override
        protected void initSettingsElement(Element elementRoot) {
            initUGC(elementRoot);
        }

        @Override
        protected String getTargetElementName() {
            return E_UGC_SETTINGS;
        }

        /**
         * Resets per-parse state at the start of each UGCSettings element so values from an
         * earlier parse do not leak in. The form-field maps are replaced by new parser-local maps,
         * which are published at element end.
         */
        @Override
        protected void onParseElementStart(Attributes attributes) {
            mParsedUploadPhotoUrl = null;
            mParsedUploadVideoUrl = null;
            mParsedGetCategoriesUrl = null;
            mParsedSuccessResponse = null;
            mParsedTermsOfServiceFileName = null;

            setUgcFileSizeLimit(0);
            mParsedSupportedImageMimeTypes = null;
            mParsedSupportedVideoMimeTypes = null;

            clearUgcPostFormFields();
            clearDefaultgcUgcPostFormFields();
        }

        @Override
        protected void onParseElementEnd(final String result) {
            try {
                mInstanceStateLock.writeLock().lock();

                // The maps are published before substitution because
                // substituteDefaultPostFormFieldValues reads mDefaultPostFormFields; in the
                // reverse order, the URLs would get the previous parse's defaults.
                mPostFormFields = mParsedPostFormFields;
                mDefaultPostFormFields = mParsedDefaultPostFormFields;

                substituteDefaultUgcPostFormFieldValuesInUrls();

                mTermsOfServiceFileName = mParsedTermsOfServiceFileName;
                mFileSizeLimit = mParsedFileSizeLimit;
                mSuccessResponse = mParsedSuccessResponse;
                // Whenever a published string is empty, its getter rebuilds it from the MIME type
                // map published on the next lines.
                mSupportedImageFileExtensionsStr = mParsedSupportedImageFileExtensionsStr;
                mSupportedVideoFileExtensionsStr = mParsedSupportedVideoFileExtensionsStr;
                mSupportedImageMimeTypes = mParsedSupportedImageMimeTypes;
                mSupportedVideoMimeTypes = mParsedSupportedVideoMimeTypes;
            } finally {
                mInstanceStateLock.writeLock().unlock();
            }
        }

        private void initUGC(final Element ugcSettingsElem) {
            // Each text listener only stores the element text in a parser field; outer state is
            // untouched until the UGCSettings element ends.
            ugcSettingsElem.getChild(E_UPLOAD_PHOTO_URL).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String uploadPhotoUrl) {
                    mParsedUploadPhotoUrl = uploadPhotoUrl;
                }
            });

            ugcSettingsElem.getChild(E_UPLOAD_VIDEO_URL).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String uploadVideoUrl) {
                    mParsedUploadVideoUrl = uploadVideoUrl;
                }
            });

            ugcSettingsElem.getChild(E_GET_CATEGORIES_URL).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String getCategoriesUrl) {
                    mParsedGetCategoriesUrl = getCategoriesUrl;
                }
            });

            ugcSettingsElem.getChild(E_TERMS_OF_SERVICE).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String termsOfServiceFileName) {
                    mParsedTermsOfServiceFileName = termsOfServiceFileName;
                }
            });

            ugcSettingsElem.getChild(E_FILE_SIZE_LIMIT).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String fileSizeLimitStr) {
                    // Passes 0 as the default; a resulting value of 0 or below leaves the parsed
                    // limit as it was.
                    setUgcFileSizeLimit(ParserUtils.intValue(fileSizeLimitStr, 0));
                }
            });

            ugcSettingsElem.getChild(E_SUCCESS_RESPONSE).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String successResponse) {
                    mParsedSuccessResponse = successResponse;
                }
            });

            ugcSettingsElem.getChild(E_SUPPORTED_IMAGE_TYPES).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String supportedImageTypes) {
                    setSupportedUgcImageMimeTypes(supportedImageTypes);
                }
            });

            ugcSettingsElem.getChild(E_SUPPORTED_VIDEO_TYPES).setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String supportedVideoTypes) {
                    setSupportedUgcVideoMimeTypes(supportedVideoTypes);
                }
            });

            // For each Parameter under POSTKeyMapping, start reads the name and type attributes
            // and end stores the body under that name; a repeated name replaces the earlier entry.
            ugcSettingsElem.getChild(E_POST_KEY_MAPPING).getChild("Parameter").setTextElementListener(new TextElementListener() {

                private String name;
                private PostFormField.Type type;

                @Override
                public void start(Attributes attributes) {
                    // The empty namespace URI matches attributes without a namespace; SAX
                    // Attributes.getValue returns null when the attribute is absent.
                    name = attributes.getValue("", "name");
                    type = PostFormField.Type.getTypeFromString(attributes.getValue("", "type"));
                }
                @Override
                public void end(String body) {
                    addUgcPostFormField(name, new PostFormField(body, type));
                    // Cleared after each Parameter so that a name or type cannot carry over to the
                    // next one.
                    name = null;
                    type = null;
                }
            });

            // Each Parameter under POSTDefaultValues maps its name attribute to its text body;
            // these defaults feed the URL placeholder substitution.
            ugcSettingsElem.getChild(E_POST_DEFAULT_VALUES).getChild("Parameter").setTextElementListener(new TextElementListener() {

                private String name;

                @Override
                public void start(Attributes attributes) {
                    name = attributes.getValue("", "name");
                }

                @Override
                public void end(String body) {
                    addDefaultUgcPostFormField(name, body);
                    name = null;
                }
            });
        }

        // The configured limit is given in megabytes.
        private void setUgcFileSizeLimit(int fileSizeLimit) {
            if (fileSizeLimit > 0) {
                // For example, 5 becomes 5 * 1024 * 1024 = 5,242,880 bytes; the long literals keep
                // 4096 MB, which is 4,294,967,296 bytes, from wrapping in int arithmetic.
                mParsedFileSizeLimit = fileSizeLimit * 1024L * 1024L;
            }
        }

        private void addUgcPostFormField(final String postFormFieldKey, final PostFormField postFormField) {
            mParsedPostFormFields.put(postFormFieldKey, postFormField);
        }

        private void clearUgcPostFormFields() {
            // A new map, not clear(): after a publish the outer field refers to this same map
            // object, and clearing it would empty the live settings while readers use them.
            mParsedPostFormFields = new HashMap<String, PostFormField>(3);
        }

        private void addDefaultUgcPostFormField(final String name, final String value) {
            mParsedDefaultPostFormFields.put(name, value);
        }

        private void clearDefaultgcUgcPostFormFields() {
            // Also replaced with a new map for the same reason, since mDefaultPostFormFields
            // refers to the previous parser map after publishing.
            mParsedDefaultPostFormFields = new HashMap<String, String>(3);
        }

        private void setSupportedUgcImageMimeTypes(final String fileExtensionsStr) {
            mParsedSupportedImageMimeTypes = getMimeTypesFromExtensionsString(fileExtensionsStr);
        }

        private void setSupportedUgcVideoMimeTypes(final String fileExtensionsStr) {
            mParsedSupportedVideoMimeTypes = getMimeTypesFromExtensionsString(fileExtensionsStr);
        }

        private void substituteDefaultUgcPostFormFieldValuesInUrls() {
            // Writes the outer URL fields directly, so it relies on the write lock held by
            // onParseElementEnd and must run after the default values are published.
            mUploadPhotoUrl = substituteDefaultPostFormFieldValues(mParsedUploadPhotoUrl);
            mUploadVideoUrl = substituteDefaultPostFormFieldValues(mParsedUploadVideoUrl);
            mGetCategoriesUrl = substituteDefaultPostFormFieldValues(mParsedGetCategoriesUrl);
        }

        // Replaces every "{name}" placeholder with the default value of that post form field,
        // taken literally.
        private String substituteDefaultPostFormFieldValues(final String strToAlter) {
            String alteredStr = strToAlter;
            if (!TextUtils.isEmpty(alteredStr)) {
                String postQueryParamName;
                // Iterates the published defaults, which onParseElementEnd has just set to this
                // parse's map.
                for (final Map.Entry<String, String> defaultFormFieldEntry : mDefaultPostFormFields.entrySet()) {
                    postQueryParamName = defaultFormFieldEntry.getKey();
                    // For "upload/{appId}" with appId mapped to 42, every occurrence becomes
                    // "upload/42"; placeholders with no default stay as they are, and a null URL
                    // stays null.
                    alteredStr = alteredStr.replaceAll("\\{" + postQueryParamName + "\\}",
                            Matcher.quoteReplacement(defaultFormFieldEntry.getValue()));
                }
            }
            return alteredStr;
        }
    }

}
