/*
 * Holds one process-wide Volley request queue and an image loader backed by BitmapLruCache. Both
 * are created on the first getInstance call.
 */
package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {

	private static RequestManager instance = null;

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;


	private RequestManager(Context context) {

		requestQueue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());

	}

	/**
	 * Only the first caller's context is used to build the queue; contexts passed on later calls
	 * are ignored.
	 */
	public static RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager(context);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
