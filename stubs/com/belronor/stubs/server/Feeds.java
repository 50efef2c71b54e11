// Part of the local replacement server that stands in for the weather, alert, push registration,
// news and video servers the app talks to (see README.md, "Local replacement server"): the news feed (RSS 2.0),
// the video feed (media RSS) with its thumbnails, and the web pages of the Links and Help tabs and
// of each news item, from data/rss.txt and data/videos.txt. Links name the host the request was
// sent to, so they lead back to this server whatever its port.
package com.belronor.stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Feeds {

	private static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss/";
	private static final int THUMBNAIL_WIDTH = 160;
	private static final int THUMBNAIL_HEIGHT = 90;

	/** A line of data/rss.txt or data/videos.txt. */
	static final class Item {
		final String slug;
		final long ageMs;
		final String title;
		final String description;
		/** Videos only. */
		String color;
		int bitrate;
		String keywords;

		Item(String slug, String ageHours, String title, String description) {
			this.slug = slug;
			ageMs = Long.parseLong(ageHours) * WeatherModel.HOUR_MS;
			this.title = title;
			this.description = description;
		}
	}

	private final List<Item> mNews = new ArrayList<Item>();
	private final List<Item> mVideos = new ArrayList<Item>();

	Feeds() {
		for (String[] r : DataFile.read("rss.txt", 4)) {
			mNews.add(new Item(r[0], r[1], r[2], r[3]));
		}
		for (String[] r : DataFile.read("videos.txt", 7)) {
			final Item video = new Item(r[0], r[1], r[4], r[6]);
			video.color = r[2];
			video.bitrate = Integer.parseInt(r[3]);
			video.keywords = r[5];
			mVideos.add(video);
		}
		final Comparator<Item> newestFirst = new Comparator<Item>() {
			@Override
			public int compare(Item a, Item b) {
				return Long.compare(a.ageMs, b.ageMs);
			}
		};
		Collections.sort(mNews, newestFirst);
		Collections.sort(mVideos, newestFirst);
	}

	String rss(String base, long nowMs) {
		final Xml xml = new Xml().open("rss").attr("version", "2.0").open("channel");
		xml.element("title", "Boating News").element("link", base + "/web")
				.element("description", "News and safety tips for boaters").element("pubDate", rfc822(nowMs));
		for (Item item : mNews) {
			xml.open("item").element("title", item.title).element("link", base + "/web/news/" + item.slug)
					.element("description", item.description).element("pubDate", rfc822(nowMs - item.ageMs))
					.element("guid", base + "/web/news/" + item.slug).close("item");
		}
		return xml.close("channel").close("rss").toString();
	}

	String mrss(String base, long nowMs) {
		final Xml xml = new Xml().open("rss").attr("version", "2.0").attr("xmlns:media", MEDIA_NAMESPACE)
				.open("channel");
		xml.element("title", "Boating Videos").element("link", base + "/web")
				.element("description", "Marine forecast videos").element("pubDate", rfc822(nowMs));
		for (Item video : mVideos) {
			xml.open("item").element("title", video.title).element("link", base + "/web")
					.element("description", video.description).element("pubDate", rfc822(nowMs - video.ageMs));
			xml.open("media:content").attr("url", base + "/mrss/videos/" + video.slug + ".mp4")
					.attr("type", "video/mp4").attr("bitrate", video.bitrate).close("media:content");
			xml.open("media:thumbnail").attr("url", base + "/mrss/thumbnails/" + video.slug + ".png")
					.attr("width", THUMBNAIL_WIDTH).attr("height", THUMBNAIL_HEIGHT).close("media:thumbnail");
			xml.element("media:keywords", video.keywords).close("item");
		}
		return xml.close("channel").close("rss").toString();
	}

	/**
	 * @return the PNG of the video's thumbnail, or null if no video has the slug
	 */
	byte[] thumbnail(String slug) {
		for (Item video : mVideos) {
			if (video.slug.equals(slug)) {
				return solidPng(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, Integer.parseInt(video.color, 16));
			}
		}
		return null;
	}

	/** The page of the Links tab. */
	String linksPage() {
		final StringBuilder body = new StringBuilder("<ul>\n");
		for (Item item : mNews) {
			body.append("<li><a href=\"/web/news/").append(item.slug).append("\">").append(Xml.escape(item.title))
					.append("</a></li>\n");
		}
		body.append("<li><a href=\"/web/help\">Help</a></li>\n</ul>\n");
		return page("Marine Links", body.toString());
	}

	String helpPage() {
		return page("Help", "<p>Pull down to refresh a screen. Add places on the Locations screen; the first one is"
				+ " your home location and gets alerts.</p>\n<p><a href=\"/web\">Marine links</a> | <a href=\"/rss\">"
				+ "News feed</a></p>\n");
	}

	/**
	 * @return the page of the news item, or null if no item has the slug
	 */
	String newsPage(String slug) {
		for (Item item : mNews) {
			if (item.slug.equals(slug)) {
				return page(item.title, "<p>" + Xml.escape(item.description) + "</p>\n<p><a href=\"/web\">More links</a>"
						+ "</p>\n");
			}
		}
		return null;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + Xml.escape(title)
				+ "</title></head>\n<body>\n<h1>" + Xml.escape(title) + "</h1>\n" + body + "</body></html>\n";
	}

	private static String rfc822(long ms) {
		final DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(ms));
	}

	/** A PNG of one colour: 8 bit RGB, no filtering. */
	static byte[] solidPng(int width, int height, int rgb) {
		final byte[] raw = new byte[height * (1 + 3 * width)];
		for (int y = 0, i = 0; y < height; y++) {
			raw[i++] = 0;
			for (int x = 0; x < width; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		final Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		final ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		final byte[] header = new byte[13];
		putInt(header, 0, width);
		putInt(header, 4, height);
		header[8] = 8; // bits per sample
		header[9] = 2; // RGB
		chunk(png, "IHDR", header);
		chunk(png, "IDAT", compressed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		final byte[] length = new byte[4];
		putInt(length, 0, data.length);
		out.write(length, 0, 4);
		final byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes, 0, 4);
		out.write(data, 0, data.length);
		final CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		final byte[] sum = new byte[4];
		putInt(sum, 0, (int) crc.getValue());
		out.write(sum, 0, 4);
	}

	private static void putInt(byte[] bytes, int at, int value) {
		bytes[at] = (byte) (value >>> 24);
		bytes[at + 1] = (byte) (value >>> 16);
		bytes[at + 2] = (byte) (value >>> 8);
		bytes[at + 3] = (byte) value;
	}
}
