package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Stand-in for OkGo's PostRequest: form fields, or a JSON body when upJson is used, and headers.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private final FormBody.Builder form = new FormBody.Builder();
    private String json;

    public PostRequest(String url) {
        super(url);
    }

    /**
     * Like OkGo, a null value leaves the field out.
     */
    public PostRequest<T> params(String key, String value) {
        if (value != null) {
            form.add(key, value);
        }
        return this;
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    /**
     * A repeated name adds a second header here; OkGo keeps only the last value.
     */
    public PostRequest<T> headers(String name, String value) {
        builder.addHeader(name, value);
        return this;
    }

    @Override
    protected void prepare(okhttp3.Request.Builder builder) {
        builder.post(json != null
                ? RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
                : form.build());
    }
}
