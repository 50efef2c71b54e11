/*
 * Runs the location search against a local stub server, handing it a settings manager built from
 * two dynamic proxies. The proxies answer only the services URL, the service id and the
 * getSettings call that returns them. The provider builds its request from those answers, and the
 * test reads id, descriptions, zip and coordinates from the parsed result. Stopping the server
 * before a search turns the request into a ConnectionException.
 */
package com.belronor.android.framework.app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.stubs.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * The search asks the location service of the local server and gives locations whose ids the
 * weather report is asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class LocationSearchProviderTest {

    private LocalServer mServer;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server that is stopped afterwards, and the URLs are always built
        // from getBaseUrl() rather than from a fixed address.
        mServer = new LocalServer(0);
        mServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void findsAPlaceByNameOrZipAndNothingForAnUnknownText() throws Exception {
        final LocationSearchProvider provider = new LocationSearchProvider();

        final List<Location> found = provider.searchLocation("key west", settings(mServer.getBaseUrl()));
        assertEquals(1, found.size());
        final Location keyWest = found.get(0);
        assertEquals("key-west-fl", keyWest.getId());
        assertEquals("Key West, FL, USA", keyWest.getLongDescription(false));
        assertEquals("33040", keyWest.getZipCode());
        // Coordinates are compared with a tolerance of 1e-6 because they are doubles parsed from
        // the response.
        assertEquals(24.5551, keyWest.getGeoPoint().latitude, 1e-6);

        // A text made of digits is searched as well as a name, and the first match for "7755" is
        // the Galveston entry.
        assertEquals("galveston-tx", provider.searchLocation("7755", settings(mServer.getBaseUrl())).get(0).getId());
        // An unknown text yields an empty list rather than null or an exception.
        assertTrue(provider.searchLocation("Atlantis", settings(mServer.getBaseUrl())).isEmpty());
    }

    @Test(expected = ConnectionException.class)
    public void aServerThatDoesNotAnswerIsAConnectionFailure() throws Exception {
        // The base URL is read before stopping, so the search goes to the address the server no
        // longer answers on.
        final String baseUrl = mServer.getBaseUrl();
        mServer.stop();
        new LocationSearchProvider().searchLocation("Boston", settings(baseUrl));
    }

    /** Settings naming the services of the server as the shipped configuration does. */
    private static WSIAppSettingsManager settings(final String baseUrl) {
        final WSIMapServicesSettings services = (WSIMapServicesSettings) Proxy.newProxyInstance(
                WSIMapServicesSettings.class.getClassLoader(), new Class<?>[] { WSIMapServicesSettings.class },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // The URL ends with a slash and carries the service path, so the provider
                        // can append its own parts to it directly.
                        if ("getServicesUrl".equals(method.getName())) {
                            return baseUrl + "/services/200904-01/";
                        }
                        // Any method other than these two gives null, which also covers methods
                        // the provider does not use here.
                        return "getServiceId".equals(method.getName()) ? "boating" : null;
                    }
                });
        return (WSIAppSettingsManager) Proxy.newProxyInstance(WSIAppSettingsManager.class.getClassLoader(),
                new Class<?>[] { WSIAppSettingsManager.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Only WSIMapServicesSettings is answered; asking for any other settings
                        // class gives null.
                        return "getSettings".equals(method.getName()) && args[0] == WSIMapServicesSettings.class
                                ? services : null;
                    }
                });
    }
}
