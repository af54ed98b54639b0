package ir.telvara.rayatabbas.help;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * One bitmap cache, keyed by image URL, shared by the whole process.
 */
public class ImagesCache {

	private static ImagesCache cache;
	private LruCache<String, Bitmap> imagesWarehouse;

	public static synchronized ImagesCache getInstance() {
		if (cache == null) {
			cache = new ImagesCache();
		}
		return cache;
	}

	/**
	 * Makes the store on first call, sized to an eighth of the heap; later calls keep it.
	 */
	public synchronized void initializeCache() {
		if (imagesWarehouse != null) {
			return;
		}
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		imagesWarehouse = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public synchronized Bitmap getImageFromWarehouse(String key) {
		return imagesWarehouse.get(key);
	}

	public synchronized void addImageToWarehouse(String key, Bitmap value) {
		imagesWarehouse.put(key, value);
	}
}
