/*
 * Volley request that decodes the response body into a Bitmap, optionally fitted inside maxWidth
 * by maxHeight while keeping the aspect ratio. Decoding runs under one static lock, and an
 * OutOfMemoryError becomes a ParseError. First the bounds are read, then a power-of-two sample
 * size decodes a smaller bitmap, and a final scale brings it to the exact target. Requests run at
 * low priority with their own retry policy.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

public class ImageRequest extends Request<Bitmap> {

    private final Response.Listener<Bitmap> listener;

    private final int maxWidth;

    private final int maxHeight;

    private final Bitmap.Config decodeConfig;

    /**
     * Shared by every instance, so decodes from concurrent network threads run one at a time,
     * which limits peak memory.
     */
    private static final Object LOCK = new Object();

    /**
	 * Creates a new image request, decoding to a maximum specified width and
	 * height.
	 * 
	 * @param url
	 *            URL of the image
	 * @param listener
	 *            Listener to receive the decoded bitmap
	 * @param errorListener
	 *            Error listener
	 * @param maxWidth
	 *            Maximum width to decode this bitmap to, or zero for none
	 * @param maxHeight
	 *            Maximum height to decode this bitmap to, or zero for none
	 * @param decodeConfig
	 *            Format to decode the bitmap to
	 */
    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
	super(Method.GET, url, errorListener);
	// Uses a 1000 ms initial timeout and two retries, with the timeout doubled on each retry.
	setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2f));
	this.listener = listener;
	this.decodeConfig = decodeConfig;
	this.maxWidth = maxWidth;
	this.maxHeight = maxHeight;
    }

    @Override
    public Priority getPriority() {
	return Priority.LOW;
    }

    /**
     * Returns the size along the primary axis. If both maxima are 0, the actual size is kept. If
     * only the primary maximum is 0, the size follows the aspect ratio. With both set, the primary
     * maximum is used unless the aspect ratio would push the secondary axis past its maximum. For
     * a 400x200 image with maxima 100x100, width stays 100; for height, the ratio is 2, so 200
     * exceeds 100 and 100/2 = 50 is used.
     */
    private static int resolveDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {
	int resized = maxPrimary;
	if (maxPrimary == 0 && maxSecondary == 0) {
	    resized = actualPrimary;
	} else if (maxPrimary == 0) {
	    resized = (int) ((double) maxSecondary / actualSecondary * actualPrimary);
	} else if (maxSecondary != 0) {
	    double ratio = (double) actualSecondary / (double) actualPrimary;
	    double scaledSecondary = ratio * (double) maxPrimary;
	    if (scaledSecondary > maxSecondary) {
		resized = (int) (maxSecondary / ratio);
	    }
	}
	return resized;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
	synchronized (LOCK) {
	    try {
		return decodeBitmap(response);
	    } catch (OutOfMemoryError e) {
		VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
		return Response.error(new ParseError(e));
	    }
	}
    }

    private Response<Bitmap> decodeBitmap(NetworkResponse response) {
	byte[] data = response.data;
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	Bitmap bitmap = null;
	if (maxWidth == 0 && maxHeight == 0) {
	    decodeOptions.inPreferredConfig = decodeConfig;
	    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
	} else {
	    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
	    // allocated.
	    decodeOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
	    int actualWidth = decodeOptions.outWidth;
	    int actualHeight = decodeOptions.outHeight;
	    int desiredWidth = resolveDimension(maxWidth, maxHeight, actualWidth, actualHeight);
	    int desiredHeight = resolveDimension(maxHeight, maxWidth, actualHeight, actualWidth);
	    decodeOptions.inJustDecodeBounds = false;
	    // A 1000x800 image fitted to 100x80 has a ratio of 10, giving a sample size of 8. The
	    // 125x100 decode is then scaled to exactly 100x80 below. decodeConfig is not applied on
	    // this path.
	    decodeOptions.inSampleSize = findSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
	    Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
	    if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth || tempBitmap.getHeight() > desiredHeight)) {
		bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
		// The intermediate bitmap is recycled once the scaled copy exists, freeing its pixels
		// right away.
		tempBitmap.recycle();
	    } else {
		bitmap = tempBitmap;
	    }
	}
	// The decoder returns null for data it cannot read, which is reported as a ParseError.
	if (bitmap == null) {
	    return Response.error(new ParseError(response));
	} else {
	    return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
	}
    }

    @Override
    protected void deliverResponse(Bitmap response) {
	listener.onResponse(response);
    }

    /**
	 * Returns the sample size per round factor of two.
	 */
    static int findSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
	// Takes the largest power of two not above the smaller ratio. For example, ratios 3.0 and 5.0
	// give 2, and any ratio below 2 gives 1.
	double wr = (double) actualWidth / desiredWidth;
	double hr = (double) actualHeight / desiredHeight;
	double ratio = Math.min(wr, hr);
	float n = 1.0f;
	while ((n * 2) <= ratio) {
	    n *= 2;
	}
	return (int) n;
    }
}
