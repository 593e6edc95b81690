/*
 * Downloads ad images with Universal Image Loader into a hidden .tmp/.imgs folder on external
 * storage and reads them back as bitmaps. When the named file is absent, preloadImage and
 * loadImage start an asynchronous download at 200x200, retry once on failure and hand the result
 * to saveBitmap. saveBitmap drops names that resolve outside the folder. loadImage then decodes
 * the local file synchronously, so on a first call the file it reads may not exist yet. A
 * day-difference helper sits alongside.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.app.ads.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHelper {

    /**
     * mkdirs also creates missing parent folders; its boolean result is not checked.
     */
    public static void ensureCacheDir() {
	File imagePath = new File(Environment.getExternalStorageDirectory() + File.separator + ".tmp"
		+ File.separator + ".imgs" + File.separator);
	if (!imagePath.exists()) {
	    imagePath.mkdirs();

	}
    }

    private static void saveBitmap(Bitmap loadedImage, String fname) {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	// The format follows the name suffix: only ".jpg" gives JPEG, and anything else, including
	// ".jpeg", is written as PNG. Quality 100 has no effect for PNG.
	if (fname.endsWith(".jpg")) {
	    loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	} else {
	    loadedImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
	}
	File imagePath = new File(Environment.getExternalStorageDirectory() + File.separator + ".tmp"
		+ File.separator + ".imgs" + File.separator);
	// The name is derived from a URL, so a value such as "../x.png" would resolve outside the
	// folder; such names are dropped without writing anything.
	if (!isInsideDir(imagePath, fname)) {
	    return;
	}
	File f = new File(imagePath, fname);

	try {
	    // FileOutputStream truncates an existing file, so the result of createNewFile does not
	    // matter. An IOException is only printed.
	    f.createNewFile();
	    FileOutputStream fo = new FileOutputStream(f);
	    fo.write(bytes.toByteArray());
	    fo.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    private static boolean isInsideDir(File dir, String fname) {
	try {
	    // Appending the separator stops a sibling such as ".imgs2" from passing the prefix test.
	    // Canonical paths resolve ".." segments before the comparison.
	    String base = dir.getCanonicalPath() + File.separator;
	    return new File(dir, fname).getCanonicalPath().startsWith(base);
	} catch (IOException e) {
	    return false;
	}
    }

    public static void preloadImage(final String url, final String fname,
	    Context ctx) {

	File imagePath = new File(Environment.getExternalStorageDirectory() + File.separator + ".tmp"
		+ File.separator + ".imgs" + File.separator);

	// The shared loader singleton is configured only once here; later calls reuse whatever
	// configuration it already has.
	if (!ImageLoader.getInstance().isInited()) {
	    ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
		    ctx);

	    // Uses three download threads, keeps one decoded size per URI in memory, and puts an
	    // unlimited disk cache in the same folder saveBitmap writes to.
	    config.threadPoolSize(3)
		    .denyCacheImageMultipleSizesInMemory()
		    .discCache(new UnlimitedDiskCache(imagePath));

	    // Above API 10 the loader runs its tasks on the shared AsyncTask thread pool.
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
		config.taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    }

	    ImageLoader.getInstance().init(config.build());
	}

	DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon)
		.showImageForEmptyUri(R.drawable.icon)
		.showImageOnFail(R.drawable.icon).bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();

	// Existence is checked by name only, so a file saved once is never downloaded again.
	if (!new File(imagePath.getPath(), fname).exists()) {
	    // The loader decodes to about 200x200, so the saved file is that downsized bitmap, not the
	    // original bytes.
	    final ImageSize targetSize = new ImageSize(200, 200);

	    ImageLoader.getInstance().loadImage(url, targetSize,
		    options, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			    saveBitmap(loadedImage, fname);

			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			    super.onLoadingStarted(imageUri, view);

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			    // The nested listener's failure handler does nothing further, so each call makes
			    // at most two download attempts.
			    super.onLoadingFailed(imageUri, view, failReason);
			    // retry the download once
			    ImageLoader.getInstance().loadImage(url,
				    targetSize, options,
				    new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(
						String retryUri, View retryView,
						Bitmap loadedImage) {
					    saveBitmap(loadedImage, fname);

					}

					@Override
					public void onLoadingStarted(
						String imageUri, View view) {
					    super.onLoadingStarted(imageUri,
						    view);

					}

					@Override
					public void onLoadingFailed(
						String imageUri, View view,
						FailReason failReason) {
					    super.onLoadingFailed(imageUri,
						    view, failReason);

					}

				    });

			}

		    });

	}
    }

    /**
     * Unlike preloadImage, this calls init unconditionally and then returns a bitmap decoded from
     * the local file.
     */
    @SuppressLint("NewApi")
    public static Bitmap loadImage(final String url, final String fname,
	    Context ctx) {

	File imagePath = new File(Environment.getExternalStorageDirectory() + File.separator + ".tmp"
		+ File.separator + ".imgs" + File.separator);

	ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
		ctx);

	config.threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
		.discCache(new UnlimitedDiskCache(imagePath));

	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
	    config.taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	ImageLoader.getInstance().init(config.build());

	DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon)
		.showImageForEmptyUri(R.drawable.icon)
		.showImageOnFail(R.drawable.icon).bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();

	if (!new File(imagePath.getPath(), fname).exists()) {
	    final ImageSize targetSize = new ImageSize(200, 200);

	    ImageLoader.getInstance().loadImage(url, targetSize,
		    options, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			    saveBitmap(loadedImage, fname);

			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			    super.onLoadingStarted(imageUri, view);

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			    super.onLoadingFailed(imageUri, view, failReason);
			    // retry the download once
			    ImageLoader.getInstance().loadImage(url,
				    targetSize, options,
				    new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(
						String retryUri, View retryView,
						Bitmap loadedImage) {
					    saveBitmap(loadedImage, fname);

					}

					@Override
					public void onLoadingStarted(
						String imageUri, View view) {
					    super.onLoadingStarted(imageUri,
						    view);

					}

					@Override
					public void onLoadingFailed(
						String imageUri, View view,
						FailReason failReason) {
					    super.onLoadingFailed(imageUri,
						    view, failReason);

					}

				    });

			}

		    });

	}
	// loadImageSync blocks the calling thread until the file URI has been decoded with the same
	// options.
	return ImageLoader.getInstance().loadImageSync(
		"file:///" + new File(imagePath.getPath(), fname).getPath(),
		options);

    }

    public static int daysBetween(long d1, long d2) {

	int days = -1;
	long differences;
	try {

	    Logger.log("startDate : " + d1);
	    Logger.log("endDate : " + d2);

	    differences = d2 - d1;

	    Logger.log("different : " + differences);

	    // Truncates toward zero: a difference of 36 hours gives 1, and minus 36 hours gives -1.
	    days = (int) (differences / (1000 * 60 * 60 * 24));

	} catch (Exception e) {
	    e.printStackTrace();
	}

	return days;

    }

}
