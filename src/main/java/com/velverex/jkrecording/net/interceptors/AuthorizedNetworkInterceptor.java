/*
 * An OkHttp interceptor that puts the token stored under "token" in App.getSp() into the
 * Authorization header of each request, then lets the chain proceed.
 */
package com.velverex.jkrecording.net.interceptors;

import com.velverex.jkrecording.App;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthorizedNetworkInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Response response = null;
		if (chain != null) {
			Request request = chain.request();
			String token = App.getSp().getString("token", "");

			// header() replaces any Authorization value already on the request instead of adding a
			// second one.
			response = chain.proceed(request.newBuilder().header("Authorization", token)
					.method(request.method(), request.body()).build());
		}
		return response;

	}
}
