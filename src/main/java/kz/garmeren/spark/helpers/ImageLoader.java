/*
 * Supplies image bytes for Universal Image Loader URIs that its base downloader does not handle,
 * reading them from the app's static or dynamic database. The part of the URI after a recognized
 * prefix is the record key, and the bytes are returned as an in-memory stream. Any URI with no
 * matching prefix goes back to the base class.
 */
package kz.garmeren.spark.helpers;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import kz.garmeren.spark.App;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.database.StaticDataBase;

public class ImageLoader extends BaseImageDownloader
{
	private static final String SCHEME_DB = "db";
	private static final String DB_URI_PREFIX = SCHEME_DB + "://";
	public ImageLoader(Context context) {
		super(context);
	}
	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		InputStream imageStream = null;
			// Prefixes are tested in this order and the first match wins, so a URI that starts
			// with more than one prefix is handled by the earliest branch.
			if (imageUri.startsWith(DB_URI_PREFIX)) {
						String id = imageUri.substring(DB_URI_PREFIX.length());
						StaticDataBase myDbHelper = App.getStaticDataBase();
						// Integer.valueOf throws NumberFormatException when the text after the
						// prefix is not a decimal integer.
						byte[] blob = myDbHelper.getBlobForId(Integer.valueOf(id));
						imageStream = new ByteArrayInputStream(blob);
			}else if (imageUri.startsWith(Constants.LOAD_CATEGORY_IMAGE)){
				String id = imageUri.substring(Constants.LOAD_CATEGORY_IMAGE.length());
				// Unlike the other branches, the category key is passed on as text and never
				// parsed.
				byte[] blob = App.getDynamicDataBase().getCategoryImage(id);
				imageStream = new ByteArrayInputStream(blob);
			}
			 else if (imageUri.startsWith(Constants.LOAD_ACTSII)){
				String id = imageUri.substring(Constants.LOAD_ACTSII.length());
				StaticDataBase myDbHelper = App.getStaticDataBase();
				// The digit 1 is appended to the key text before parsing, so a URI ending in "12"
				// looks up picture 121.
				byte[] blob = myDbHelper.getActsiiPicture(Integer.valueOf(id + "1"));
				imageStream = new ByteArrayInputStream(blob);
			 }else if (imageUri.startsWith(Constants.LOAD_BANNER)){
					String id = imageUri.substring(Constants.LOAD_BANNER.length());
					StaticDataBase myDbHelper = App.getStaticDataBase();
					// The parsed number is the key handed to get on the banner collection, so "3"
					// fetches entry 3.
					byte[] blob = myDbHelper.getBanners().get(Integer.parseInt(id));
					imageStream = new ByteArrayInputStream(blob);
				 }else {
				// Unrecognized schemes fall back to the library's default handling.
				return super.getStreamFromOtherSource(imageUri, extra);
			}
			return imageStream;
	}
}
