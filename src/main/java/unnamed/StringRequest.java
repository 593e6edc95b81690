package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {

    private final Response.Listener<String> listener;

    /**
	 * Creates a new request with the given method.
	 * 
	 * @param method
	 *            the request {@link Method} to use
	 * @param url
	 *            URL to fetch the string at
	 * @param listener
	 *            Listener to receive the String response
	 * @param errorListener
	 *            Error listener
	 */
    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
	super(method, AppConfig.outsideHost(url), errorListener);
	this.listener = listener;
    }

    /**
	 * Passes the parsed string to the listener.
	 * 
	 * @param response
	 *            the parsed String response
	 */
    protected void notifyListener(String response) {
	listener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
	String parsed;
	try {
	    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
	} catch (UnsupportedEncodingException e) {
	    parsed = new String(response.data);
	}
	return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

	@Override
	protected void deliverResponse(String response) {
		notifyListener(response);
	}
}
