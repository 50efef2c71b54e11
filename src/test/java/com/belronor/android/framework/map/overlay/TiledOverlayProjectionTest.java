package com.belronor.android.framework.map.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.graphics.PointF;

import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTile;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tile grid a tiled overlay draws on: the tiles the projection lays out for the visible region
 * must be the ones the map asks a tile provider for, at the places the map shows them, also when
 * the view crosses the 180th meridian; a tile draws the items that reach into it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class TiledOverlayProjectionTest {

	private static final int VIEW_WIDTH = 768;
	private static final int VIEW_HEIGHT = 768;
	private static final int ZOOM = 3;

	private MapView mMapView;
	private GoogleMap mMap;
	private TiledOverlayMercatorWSIMapProjection mProjection;

	@Before
	public void setUp() {
		mMapView = new MapView(RuntimeEnvironment.getApplication());
		mMapView.onCreate(null);
		mMapView.layout(0, 0, VIEW_WIDTH, VIEW_HEIGHT);
		mMap = mMapView.getMap();
		// 768 px at zoom 3 (a 2048 px world) show 135 degrees: from 122.5 east across the 180th
		// meridian to 102.5 west.
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(40d, -170d), ZOOM, 0f, 0f)));
		mProjection = TiledOverlayMercatorWSIMapProjection.TILED_OVERLAY_MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL.takeInstance();
		mProjection.initialize(VIEW_WIDTH, mMap.getProjection().getVisibleRegion().latLngBounds, ZOOM);
		mProjection.initializeOnScreenTiles();
	}

	@After
	public void tearDown() {
		mProjection.release();
		mMapView.onDestroy();
	}

	@Test
	public void onScreenTilesAreTheMapsTilesAtTheMapsPlacesAcrossTheAntimeridian() throws Exception {
		final LatLngBounds visible = mMap.getProjection().getVisibleRegion().latLngBounds;
		assertTrue(visible.southwest.longitude > visible.northeast.longitude);

		final Set<String> laidOut = new HashSet<>();
		for (WSIMapTile tile : mProjection.getOnScreenTilesAsSet()) {
			laidOut.add(tile.getX() + "/" + tile.getY() + "/" + tile.getZoom());
		}
		// Columns 6, 7, 0, 1 wrap round the globe; rows 1 to 4 cover 40 degrees north +- 384 px.
		assertEquals(16, laidOut.size());
		assertEquals(laidOut, tilesTheMapAsksFor(laidOut.size()));

		final WSIMapTile[][] grid = mProjection.getOnScreenTilesAsGrid();
		assertEquals(4, grid.length);
		assertEquals(4, grid[0].length);
		assertEquals(6, grid[0][0].getX());
		assertEquals(0, grid[0][2].getX());
		final Projection mapProjection = mMap.getProjection();
		for (WSIMapTile[] row : grid) {
			for (WSIMapTile tile : row) {
				assertEquals(256, tile.getTileSize());
				// The tile's north-west corner is where the map draws it.
				final LatLngBounds bounds = tile.getTileGeoBounds();
				final Point expected = mapProjection.toScreenLocation(
						new LatLng(bounds.northeast.latitude, bounds.southwest.longitude));
				final PointF topLeft = tile.getTopLeftOnScreenPoint();
				assertEquals("x of " + tile, expected.x, topLeft.x, 1.5f);
				assertEquals("y of " + tile, expected.y, topLeft.y, 1.5f);
			}
		}
	}

	@Test
	public void tilesOfTheProjectionsZoomAreLaidOutOnceAndOthersNot() {
		final WSIMapTile onScreen = mProjection.getOnScreenTilesAsGrid()[1][1];
		assertSame(onScreen, mProjection.getTile(onScreen.getX(), onScreen.getY(), ZOOM));
		assertNull(mProjection.getTile(onScreen.getX(), onScreen.getY(), ZOOM + 1));

		// An off-screen tile gets the bounds of its place in the 8 x 8 grid: column 3 spans 45 to
		// 0 degrees west, row 4 starts at the equator.
		final WSIMapTile offScreen = mProjection.getTile(3, 4, ZOOM);
		assertNotNull(offScreen);
		final LatLngBounds bounds = offScreen.getTileGeoBounds();
		assertEquals(-45d, bounds.southwest.longitude, 1e-6);
		assertEquals(0d, bounds.northeast.longitude, 1e-6);
		assertEquals(0d, bounds.northeast.latitude, 1e-6);
		assertEquals(Math.toDegrees(Math.atan(Math.sinh(-Math.PI / 4d))), bounds.southwest.latitude, 1e-6);
		assertSame(offScreen, mProjection.getTile(3, 4, ZOOM));
	}

	@Test
	public void aTileDrawsTheStormCellWhoseArrowReachesIntoIt() {
		final LatLngBounds tile = mProjection.getOnScreenTilesAsGrid()[1][1].getTileGeoBounds();
		// 5 degrees (28 px at zoom 3) west of the tile: the 24 px icon stays outside, the 40 px
		// arrow of a cell moving east reaches in.
		final LatLng west = new LatLng((tile.southwest.latitude + tile.northeast.latitude) / 2d,
				tile.southwest.longitude - 5d);
		assertTrue(stormCell(west, 90f).isInRegion(tile, mProjection, ZOOM, RuntimeEnvironment.getApplication().getResources()));
		assertFalse(stormCell(west, 270f).isInRegion(tile, mProjection, ZOOM, RuntimeEnvironment.getApplication().getResources()));
	}

	private static GeoOverlayItem stormCell(final LatLng position, final float direction) {
		return GeoDataItemsFactory.createStormCellBuilder().setPosition(position)
				.setDirection(direction).setSpeed(20f).build().getOverlayItem();
	}

	/**
	 * The tiles of the projection's zoom that the map asks a provider for once it shows a tile
	 * overlay; waits for the map's workers until the expected number arrived.
	 */
	private Set<String> tilesTheMapAsksFor(final int expectedCount) throws InterruptedException {
		final Set<String> asked = ConcurrentHashMap.newKeySet();
		mMap.addTileOverlay(new TileOverlayOptions().tileProvider(new TileProvider() {
			@Override
			public Tile getTile(final int x, final int y, final int zoom) {
				asked.add(x + "/" + y + "/" + zoom);
				return null;
			}
		}));
		final long deadline = System.currentTimeMillis() + 5000L;
		while (asked.size() < expectedCount && System.currentTimeMillis() < deadline) {
			Thread.sleep(10L);
		}
		return new HashSet<>(asked);
	}
}
