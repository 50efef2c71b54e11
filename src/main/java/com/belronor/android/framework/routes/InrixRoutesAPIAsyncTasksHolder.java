/*
 * Holds the running route downloads in one static map shared by all providers, and defines the
 * background task that fetches and parses a routes response. The task's doInBackground builds the
 * request URL and streams the XML into the task's own parser. onPostExecute then either hands the
 * routes or the error to the attached provider and removes the task from the shared map, or, with
 * no provider attached, keeps the outcome. The kept outcome waits until setRoutesProvider attaches
 * a provider that reads getSavedError and getSavedRoutes.
 */
package com.belronor.android.framework.routes;

import android.os.AsyncTask;
import android.util.Log;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class InrixRoutesAPIAsyncTasksHolder {
	/**
	 * Shared by every provider; a task removes its own entry, keyed by its vendor id, in
	 * onPostExecute.
	 */
	static final ObtainRoutesTasks ACTIVE_OBTAIN_ROUTES_TASKS = 
			                                          new ObtainRoutesTasks();
	
	/**
	 * Map that forwards each operation unchanged to one HashMap.
	 */
	static class ObtainRoutesTasks 
	                        implements Map<String, ObtainRoutesTask> {

		/**
		 * HashMap accepts a null key, which matters because the vendor id is null when the
		 * provider comes from the one-argument factory.
		 */
		private Map<String, ObtainRoutesTask> mObtainRoutesTasks =
				new HashMap<String, InrixRoutesAPIAsyncTasksHolder.ObtainRoutesTask>();

		public void clear() {
			mObtainRoutesTasks.clear();
		}

		public boolean containsKey(Object key) {
			return mObtainRoutesTasks.containsKey(key);
		}

		public boolean containsValue(Object value) {
			return mObtainRoutesTasks.containsValue(value);
		}

		public Set<Entry<String, ObtainRoutesTask>> entrySet() {
			return mObtainRoutesTasks.entrySet();
		}

		public ObtainRoutesTask get(Object key) {
			return mObtainRoutesTasks.get(key);
		}

		public boolean isEmpty() {
			return mObtainRoutesTasks.isEmpty();
		}

		public Set<String> keySet() {
			return mObtainRoutesTasks.keySet();
		}

		public ObtainRoutesTask put(String key, ObtainRoutesTask value) {
			return mObtainRoutesTasks.put(key, value);
		}

		public void putAll(
				Map<? extends String, ? extends ObtainRoutesTask> map) {
			mObtainRoutesTasks.putAll(map);
		}

		public ObtainRoutesTask remove(Object key) {
			return mObtainRoutesTasks.remove(key);
		}

		public int size() {
			return mObtainRoutesTasks.size();
		}

		public Collection<ObtainRoutesTask> values() {
			return mObtainRoutesTasks.values();
		}

		
		@Override
		public String toString() {
			return "ObtainRoutesTasks [mObtainRoutesTasks="
					+ mObtainRoutesTasks + "]";
		}

		/**
		 * Hash and equality follow the wrapped map's entries, so they change whenever tasks are
		 * added or removed.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ ((mObtainRoutesTasks == null) ? 0 : mObtainRoutesTasks
							.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// Exact class check, so this is equal only to another ObtainRoutesTasks holding equal
			// entries.
			if (getClass() != obj.getClass()) {
				return false;
			}
			ObtainRoutesTasks other = (ObtainRoutesTasks) obj;
			if (mObtainRoutesTasks == null) {
				if (other.mObtainRoutesTasks != null) {
					return false;
				}
			} else if (!mObtainRoutesTasks.equals(other.mObtainRoutesTasks)) {
				return false;
			}
			return true;
		}
		
	}
	
	/**
	 * Takes the routes settings as input and returns the failure reason, with null meaning
	 * success.
	 */
	static class ObtainRoutesTask extends AsyncTask<InrixRoutesSettings, Void, InrixRoutesAPIError> {
		private static final String TAG = InrixRoutesSettingsImpl.class.getSimpleName();
		
		private InrixRoutesProviderImpl mProvider;
		private InrixRoutesRequestImpl mRequest;
		/**
		 * Key under which this task removes itself from the shared map.
		 */
		private final String mVendorId;
		/**
		 * One parser per task, so two tasks never collect routes into the same list.
		 */
		private InrixRoutesParser mParser;
		
		// Results kept while no provider is attached.
		private InrixRoutesAPIError mSavedError;
		private List<InrixRoute> mSavedRoutes;
		
		ObtainRoutesTask(final InrixRoutesProviderImpl provider, final String inrixVendorId, final InrixRoutesRequestImpl request) {
			mVendorId = inrixVendorId;
			mProvider = provider;
			mRequest = request;
			mParser = new InrixRoutesParserImpl(request);
		}
		
		@Override
		protected InrixRoutesAPIError doInBackground(InrixRoutesSettings... params) {
							
			InrixRoutesAPIError inrixObtainRoutesError = null;
			String url = null;
			
			try {
				// execute must receive at least one settings object; only the first is used.
				url = InrixRoutesServerConnector.getFindRoutesRequestUrl(mRequest, params[0]);
				
                // The parsed routes accumulate inside mParser, which is why onPostExecute reads
                // them from there rather than from this method's result.
                ServerConnectivityUtils.loadAndParseXml(url, mParser.getContentHandler(), false);
            } catch (XmlParseException xpe) {
            	if (RoutesConfigInfo.DEBUG) {
            		Log.e(TAG, "Failed to parse inrix routes response using URL [" + url +"]", xpe);
            	}
            	
        		inrixObtainRoutesError = InrixRoutesAPIError.FAILED_TO_GET_DATA_FROM_SERVER;
            } catch (ConnectionException ce) {
            	if (RoutesConfigInfo.DEBUG) {
            		Log.e(TAG, "Failed to open connection using URL [" + url +"]", ce);
            	}
        		
            	inrixObtainRoutesError = InrixRoutesAPIError.FAILED_TO_GET_DATA_FROM_SERVER;
            }
			
			// Stays null when loading and parsing finish without either exception.
			return inrixObtainRoutesError;
		}
		
		 @Override
		 protected void onPostExecute(InrixRoutesAPIError error) {
			 super.onPostExecute(error);
			 
			 if (mProvider != null) {
				 if (error == null) {
					 mProvider.notifyInrixRoutesDataObtained(mParser.getParsedRoutes());
				 } else {
					 mProvider.notifyInrixRoutesObtainFailed(error);
				 }
				 
				 // The entry is removed only when a provider was notified; a detached task stays
				 // in the map with its saved outcome.
				 ACTIVE_OBTAIN_ROUTES_TASKS.remove(mVendorId);
			 } else {
				 mSavedError = error;
				 // Saved even when an error occurred; the list is null if the response never
				 // reached the Inrix start tag.
				 mSavedRoutes = mParser.getParsedRoutes();
			 }
		 }	
		 
		 /**
		  * Passing null detaches the task, so a later onPostExecute stores its outcome instead of
		  * notifying.
		  */
		 void setRoutesProvider(final InrixRoutesProviderImpl provider) {
			 mProvider = provider;
		 }
		 
		 /**
		  * Both saved values stay null until onPostExecute has run with no provider attached.
		  */
		 InrixRoutesAPIError getSavedError() {
			 return mSavedError;
		 }
		 
		 List<InrixRoute> getSavedRoutes() {
			 return mSavedRoutes;
		 }
	}
}
