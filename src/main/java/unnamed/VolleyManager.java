package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

public class VolleyManager {
    private static VolleyManager instance = null;

    private RequestQueue requestQueue;

    private ImageLoader2 imageLoader;

    private VolleyManager(Context context) {
	requestQueue = RequestQueueFactory.newRequestQueue(context);
	imageLoader = new ImageLoader2(requestQueue, new ImageLoader2.ImageCache() {

	    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10);

	    @Override
	    public void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	    }

	    @Override
	    public Bitmap get(String key) {
		return cache.get(key);
	    }
	});
    }

    public static VolleyManager getInstance(Context context) {
	if (instance == null) {
	    instance = new VolleyManager(context);
	}
	return instance;
    }

    public RequestQueue getRequestQueue() {
	return requestQueue;
    }

    public ImageLoader2 getImageLoader() {
	return imageLoader;
    }
}
