/*
 * Contract for everything a UGC upload needs: the photo, video and category endpoints, and the
 * reply that marks success. It also covers the terms file, the size limit, the post form fields
 * with their defaults, and the accepted image and video types. isUgcSettingsInitialized tells
 * whether the section was configured.
 */
package com.belronor.android.framework.app.settings.ugc;

import com.belronor.android.framework.app.settings.PostFormField;
import com.belronor.android.framework.app.settings.WSIAppSettings;

import java.util.Map;

/**
 * Settings of user generated content uploads (<UGCSettings> section).
 */
public interface WSIAppUgcSettings extends WSIAppSettings {

	String getUgcUploadPhotoUrl();

	String getUgcUploadVideoUrl();

	String getGetUgcCetegoriesUrl();

	boolean areUgcCategoriesSupported();

	String getUgcUploadSuccessResponse();

	String getUgcTermsOfServiceFileName();

	long getUgcFileSizeLimit();

	PostFormField getUgcPostFormField(String postFormFieldKey);

	boolean isUgcPostFormFieldDefined(String postFormFieldKey);

	Map<String, String> getDefaultUgcPostFormFields();

	String getDefaultUgcPostFormFieldValue(String name);

	String getSupportedUgcImageFileExtensionsStr();

	String getSupportedUgcVideoFileExtensionsStr();

	boolean isUgcImageMimeTypeSupported(String mimeTypeStr);

	boolean isUgcVideoMimeTypeSupported(String mimeTypeStr);

	boolean isUgcSettingsInitialized();
}
