/*
 * Stand-in for the xUtils3 library's org.xutils.http.RequestParams, which is not on the class path.
 * Only the members that the app calls are here: the address, form fields for a post, and the file
 * a download is saved to.
 */
package org.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    final String uri;
    final Map<String, String> bodyParams = new LinkedHashMap<>();
    String saveFilePath;
    boolean autoResume = true;

    public RequestParams() {
        this(null);
    }

    public RequestParams(String uri) {
        this.uri = uri;
    }

    /** A form field sent url-encoded in the body of a post. */
    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    /** With a save path the response body goes to this file and the result is the File. */
    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    /** When on, a download continues an existing partial file with a Range request. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }
}
