/*
 * Callback handed the Response of a finished remote request.
 */
package com.dornenor.client.postbank.activities.common;

import com.dornenor.client.postbank.remote.Response;

public interface ThreadListener {

	public void onPostExecute(Response response);

}
